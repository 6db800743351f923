/*
 * Shows the book's table of contents and opens the chosen entry. Entries marked "0" go straight to
 * BookMainActivity, and the others open BookSubChapterActivity. The list and its adapter are built
 * in onResume rather than onCreate, so every return to the screen reloads chapters from the
 * database and reapplies any search text. A tap checks the entry's id with PaidUtil and sends
 * users without a purchase to PaidActivity, and an interstitial from PopUpAdsClick is requested
 * after every tap. The search button swaps the title bar for the search box and opens the
 * keyboard, while onStart and onPause hide the keyboard again.
 */
package com.pelmefen.godnames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.BookChapterAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.example.util.PaidUtil;
import com.example.util.PopUpAdsClick;

import java.util.ArrayList;
import java.util.Locale;

public class BookChapterActivity extends AppCompatActivity {

    LinearLayout lyt_bookmark;
    RelativeLayout lyt_search;
    LinearLayout slider;
    ListView lsv_chapter;
    ImageButton imbtn_back, btn_Search;

    EditText searchEdit;
    ArrayList<ItemChapter> arrayofChapter;
    BookChapterAdapter adapter;
    DataBaseHelper db;
    TextView title;
    protected BiblePreferences preferences;
    ItemChapter objBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        // The layout follows the night mode setting restored just above.
        setContentView(preferences.isNightMode() ? R.layout.activity_chapter_n
                : R.layout.activity_chapter);
        PopUpAdsClick.LoadInterstitialAds(getApplicationContext());
        searchEdit = (EditText) findViewById(R.id.bookmarks_page_search_text);
        imbtn_back = (ImageButton) findViewById(R.id.bookmarks_page_back_btn);
        btn_Search = (ImageButton) findViewById(R.id.bookmarks_page_search_btn);
        slider = (LinearLayout) findViewById(R.id.bookmarks_search_slider);
        lyt_bookmark = (LinearLayout) findViewById(R.id.bookmarks_page_title);
        lyt_search = (RelativeLayout) findViewById(R.id.lyt_search);
        lsv_chapter = (ListView) findViewById(R.id.lsv_chapter);
        title = (TextView) findViewById(R.id.bookmarks_page_title_text);
        title.setText("Table of Content");
        // Only a placeholder until onResume replaces it; no adapter is set here, so adapter stays
        // null until then, which is why the search watcher checks for null.
        arrayofChapter = new ArrayList<ItemChapter>();
        db = new DataBaseHelper(getApplicationContext());

        lsv_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stores the tapped entry in the field that nextActivity reads, so nextActivity
                // must only run after this assignment.
                objBean = arrayofChapter.get(position);

                // Unlike the bookmark screen, the entry's own id is checked here for every entry,
                // whatever its getisSubChapter value.
                String checkPaidPosition = objBean.getId();

                boolean isPaidContent = PaidUtil
                        .isChapterIsPaid(checkPaidPosition);

                if (isPaidContent) {
                    if (preferences.isBookPurchased()) {
                        nextActivity();
                    } else {
                        Intent in = new Intent(BookChapterActivity.this,
                                PaidActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                    }
                } else {
                    nextActivity();
                }

                // Runs after either branch, so the ad follows every tap, including those that lead
                // to PaidActivity; it is given the activity rather than the application context.
                PopUpAdsClick.ShowInterstitialAds(BookChapterActivity.this);

            }

        });

        btn_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hide slider and bookpage title
                slider.setVisibility(LinearLayout.GONE);
                lyt_bookmark.setVisibility(LinearLayout.GONE);
                lyt_search.setVisibility(LinearLayout.VISIBLE);
                // Open Keyboard
                searchEdit.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) BookChapterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(searchEdit, 0);
            }

        });

        imbtn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }

        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String text = searchEdit.getText().toString()
                        .toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(text);
                }
            }
        });
    }

    private void nextActivity() {

        // "0" sends the entry straight to BookMainActivity with its id as the position; a
        // non-numeric id makes parseInt throw NumberFormatException.
        if (objBean.getisSubChapter().equals("0")) {
            Intent in = new Intent(
                    BookChapterActivity.this,
                    BookMainActivity.class);
            in.putExtra("subchapter", "no");
            in.putExtra("position",
                    (Integer.parseInt(objBean.getId())));
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        } else {
            // Any other entry opens BookSubChapterActivity, which receives the entry's id and
            // title as the chapterid and chaptername extras.
            Intent in = new Intent(BookChapterActivity.this,
                    BookSubChapterActivity.class);

            in.putExtra("chapterid", objBean.getId());
            in.putExtra("chaptername", objBean.getTitle());
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
    }

    @Override
    public void onPause() {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the search keyboard when the screen is paused; onStart repeats this before the
        // screen becomes visible again.
        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onStart() {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Only the default back handling runs here; unlike the bookmark and backup screens, no
        // interstitial is shown on leaving.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the old list before the field points to a fresh database result. A new adapter is
        // then bound, so the view shows the reloaded chapters.
        arrayofChapter.clear();
        arrayofChapter = db.getBookChapter();
        adapter = new BookChapterAdapter(BookChapterActivity.this,
                R.layout.row_chapter, arrayofChapter);
        lsv_chapter.setAdapter(adapter);
        // Text still in the search box keeps filtering the new adapter.
        adapter.filter(searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
    }
}
