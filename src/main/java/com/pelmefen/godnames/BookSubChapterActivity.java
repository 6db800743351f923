/*
 * Lists the sub-chapters of the chapter whose id and name arrive as the intent extras "chapterid"
 * and "chaptername", and opens the chosen one in BookMainActivity. The search button swaps the
 * title bar for a search field, and each change of text passes the lowercased field contents to
 * the adapter's filter. The soft keyboard is hidden whenever the screen starts or pauses, and an
 * interstitial ad is loaded on create and shown when leaving with back.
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

import com.example.adapter.BookSubChapterAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.example.util.PopUpAds;

import java.util.ArrayList;
import java.util.Locale;

public class BookSubChapterActivity extends AppCompatActivity {

    TextView titleTx;
    EditText searchEdit;
    BookSubChapterAdapter adapter;
    ImageButton imbtn_back, btn_Search;
    DataBaseHelper db;
    ArrayList<ItemChapter> arrayofChapter;
    ItemChapter objBean;
    ListView lsv_chapter;
    LinearLayout slider;
    String id, title;
    LinearLayout lyt_bookmark;
    RelativeLayout lyt_search;
    protected BiblePreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = BiblePreferences.getInstance();
        // Restored before setContentView because the night-mode flag selects the layout.
        preferences.restore();
        setContentView(preferences.isNightMode() ? R.layout.activity_chapter_n : R.layout.activity_chapter);

        PopUpAds.LoadInterstitialAds(getApplicationContext());

        searchEdit = (EditText) findViewById(R.id.bookmarks_page_search_text);
        imbtn_back = (ImageButton) findViewById(R.id.bookmarks_page_back_btn);
        btn_Search = (ImageButton) findViewById(R.id.bookmarks_page_search_btn);

        slider = (LinearLayout) findViewById(R.id.bookmarks_search_slider);
        lyt_bookmark = (LinearLayout) findViewById(R.id.bookmarks_page_title);
        lyt_search = (RelativeLayout) findViewById(R.id.lyt_search);

        lsv_chapter = (ListView) findViewById(R.id.lsv_chapter);
        titleTx = (TextView) findViewById(R.id.bookmarks_page_title_text);
        Intent intent = getIntent();
        id = intent.getStringExtra("chapterid");
        title = intent.getStringExtra("chaptername");
        titleTx.setText(title);

        db = new DataBaseHelper(getApplicationContext());
        // The list is read from the database once, on the UI thread, for the id from the intent.
        arrayofChapter = db.getBookSubChapter(id);
        adapter = new BookSubChapterAdapter(BookSubChapterActivity.this,
                R.layout.row_chapter, arrayofChapter);
        lsv_chapter.setAdapter(adapter);


        lsv_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View convertView,
                                    int pos, long arg3) {
                objBean = arrayofChapter.get(pos);
                // Builds the same position key as BookSearchActivity, "SB_" plus getisSubChapter
                // plus id, e.g. "2" and "5" give "SB_25".
                String id = objBean.getisSubChapter() + objBean.getId();

                int position = db.getPositionByChapter("SB_" + id);

                Intent main = new Intent(BookSubChapterActivity.this, BookMainActivity.class);
                // "yes" together with the looked-up position tells BookMainActivity which entry to
                // open.
                main.putExtra("subchapter", "yes");
                main.putExtra("position", position);
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);

            }
        });


        btn_Search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The slider and title bar are hidden and the search layout shown; focus is
                // requested before showSoftInput so the keyboard opens for this field.
                slider.setVisibility(View.GONE);
                lyt_bookmark.setVisibility(View.GONE);
                lyt_search.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);

            }
        });
        imbtn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // Reads the whole field rather than the changed part and lowercases it with the
                // device's default locale before filtering.
                String text = searchEdit.getText().toString()
                        .toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the activity pauses so it does not stay open over the next
        // screen.
        imm.hideSoftInputFromWindow(
                searchEdit.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Makes sure the keyboard starts hidden each time the screen becomes visible, until the
        // search button opens it.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                searchEdit.getWindowToken(), 0);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first, then the interstitial ad is shown using the
        // application context.
        PopUpAds.ShowInterstitialAds(getApplicationContext());
    }

}
