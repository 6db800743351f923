/*
 * Lists the user's notes, loaded from the database on a background task, with a day or night
 * layout chosen from stored preferences. A search bar, opened from the title bar, filters the list
 * adapter by the lowercased text on every keystroke. Tapping a note opens MainActivity at that
 * note's chapter, subchapter and verse. The adapter exists only after loading finishes and at
 * least one note came back, which is why the text watcher checks it for null. An interstitial ad
 * is loaded at creation and shown when leaving with back.
 */
package com.pelmefen.godnames;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.example.adapter.NoteAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.BookMarkItem;
import com.example.util.BiblePreferences;
import com.example.util.PopUpAds;

import java.util.ArrayList;
import java.util.Locale;

public class NoteActivity extends AppCompatActivity {



    ListView lsv ;
    ImageButton btn_Search,imbtn_back;
    EditText searchEdit;
    RelativeLayout lyt_search;
    LinearLayout lyt_bookmark;

    ArrayList<BookMarkItem> arrayListNote = null;
    LinearLayout lyt_no_text , slider;

    BookMarkItem objBean;
    NoteAdapter adapter;
    TextView title;
    DataBaseHelper dbHelper;
    protected BiblePreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set night mode
        preferences = BiblePreferences.getInstance();
        // restore loads stored settings so that isNightMode below reflects the saved choice rather
        // than a default.
        preferences.restore();
        setContentView(preferences.isNightMode()?R.layout.activity_bookmarks_n:R.layout.activity_bookmarks);

        PopUpAds.LoadInterstitialAds(getApplicationContext());
        dbHelper = new DataBaseHelper(getApplicationContext());
        title =(TextView)findViewById(R.id.bookmarks_page_title_text);
        title.setText(getResources().getString(R.string.notes));

        lsv = (ListView) findViewById(R.id.lv_bookmarks_result);
        lyt_no_text = (LinearLayout) findViewById(R.id.no_entries_bookmarks);
        // Starts empty. GetNotes later replaces it with the list returned by the database.
        arrayListNote = new ArrayList<>();
        searchEdit = (EditText) findViewById(R.id.bookmarks_page_search_text);
        imbtn_back = (ImageButton) findViewById(R.id.bookmarks_page_back_btn);
        btn_Search = (ImageButton) findViewById(R.id.bookmarks_page_search_btn);
        slider = (LinearLayout) findViewById(R.id.bookmarks_search_slider);
        lyt_bookmark = (LinearLayout) findViewById(R.id.bookmarks_page_title);
        lyt_search = (RelativeLayout) findViewById(R.id.lyt_search);

        // The query runs off the UI thread. The list stays without an adapter until onPostExecute
        // calls setAdapterToListview.
        new GetNotes().execute();

        btn_Search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swaps the title bar and slider for the search bar. The edit field is focused
                // before showSoftInput so the keyboard has a view to attach to.
                slider.setVisibility(View.GONE);
                lyt_bookmark.setVisibility(View.GONE);
                lyt_search.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);
            }
        });

        imbtn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The tapped row's position indexes straight into arrayListNote to pick the note
                // to open.
                objBean = arrayListNote.get(position);
                Intent intent = new Intent(NoteActivity.this, MainActivity.class);
                intent.putExtra("chapter_id", objBean.getCategoryId());
                intent.putExtra("subchapter_id", objBean.getSubcategoryId());
                // The stored position is reduced by one before being sent as rank, so a note at
                // position 5 opens with rank 4.
                intent.putExtra("rank", objBean.getPosition() - 1);
                // This boolean extra is sent only from this screen. The verse path in
                // MainContentActivity sends the same three ids without it.
                intent.putExtra("note",true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The whole field is re-read and lowercased with the default locale on every
                // change, not just the changed characters.
                String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                // adapter is null while notes are loading and stays null when none were found, so
                // typing then changes nothing.
                if (adapter != null) {
                    adapter.filter(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    public void setAdapterToListview() {
        // With one or more notes, builds the adapter with the night or day row layout. With zero
        // notes, it hides the list and shows the empty-state view instead.
        if(arrayListNote.size() > 0) {
            adapter = new NoteAdapter(NoteActivity.this, preferences.isNightMode()?R.layout.bookmarks_item_layout_n:R.layout.bookmarks_item_layout,arrayListNote);
            lsv.setAdapter(adapter);
        } else {
            lsv.setVisibility(View.GONE);
            lyt_no_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, fetches notes in doInBackground, then dismisses the
     * dialog and fills the list on the UI thread.
     */
    private class GetNotes extends AsyncTask<Void, Void, ArrayList<BookMarkItem>> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(NoteActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<BookMarkItem> doInBackground(Void... arg0) {
            return dbHelper.getNotes();
        }

        @Override
        protected void onPostExecute(final ArrayList<BookMarkItem> notes) {
            super.onPostExecute(notes);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The loaded list replaces the initial empty one before the adapter is built from it.
            arrayListNote=notes;
            setAdapterToListview();
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard opened by the search button before the screen loses focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                0);
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Also hides the keyboard when the screen becomes visible again, for example on return
        // from MainActivity.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                0);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // The ad is requested after the default back handling has started.
        super.onBackPressed();
        PopUpAds.ShowInterstitialAds(getApplicationContext());
    }

}
