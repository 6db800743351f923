/*
 * Lists the user's highlighted entries, filtered by an icon picked in a spinner, and opens
 * MainActivity at the entry the user taps. Each spinner selection clears the list and starts a
 * GetHighlight background task that queries DataBaseHelper with the selected index. When the task
 * finishes it replaces arrayListHighlight and calls setAdapterToListview, which either binds a new
 * HighlightAdapter or shows the empty-state layout. The search button swaps the title bar for a
 * text field whose lowercased text is passed to the current adapter's filter. arrayListHighlight
 * and adapter are shared by the task, the tap handler and the search watcher.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.example.adapter.HighlightAdapter;
import com.example.adapter.HighlightSpinnerAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.BookMarkItem;
import com.example.util.BiblePreferences;
import com.example.util.PopUpAds;

import java.util.ArrayList;
import java.util.Locale;

public class HighlightActivity extends AppCompatActivity {
    DataBaseHelper dbHelper;
    ArrayList<BookMarkItem> arrayListHighlight;
    ImageButton btn_Search,imbtn_back;
    LinearLayout slider;
    LinearLayout lyt_bookmark,lyt_no_text;
    RelativeLayout lyt_search;
    EditText searchEdit;
    BookMarkItem objBean;
    TextView title;
    ListView lsv;
    HighlightAdapter adapter;
    GetHighlight getHighlight;

    protected BiblePreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        preferences = BiblePreferences.getInstance();
        // restore() runs before isNightMode() so the layout choice reflects the stored preference
        // rather than a default.
        preferences.restore();
        setContentView(preferences.isNightMode() ? R.layout.activity_highlights_n : R.layout.activity_highlights);

        PopUpAds.LoadInterstitialAds(getApplicationContext());

        dbHelper = new DataBaseHelper(getApplicationContext());

        title = (TextView) findViewById(R.id.bookmarks_page_title_text);
        title.setText(getResources().getString(R.string.highlights));

        lsv = (ListView) findViewById(R.id.lv_highlights_result);
        lyt_no_text=(LinearLayout)findViewById(R.id.no_entries_highlights);

        arrayListHighlight = new ArrayList<>();

        imbtn_back = (ImageButton) findViewById(R.id.bookmarks_page_back_btn);

        searchEdit = (EditText) findViewById(R.id.bookmarks_page_search_text);
        btn_Search = (ImageButton) findViewById(R.id.bookmarks_page_search_btn);
        slider = (LinearLayout) findViewById(R.id.bookmarks_search_slider);
        lyt_bookmark = (LinearLayout) findViewById(R.id.bookmarks_page_title);
        lyt_search = (RelativeLayout) findViewById(R.id.lyt_search);
        // Spinner positions follow this array's order: 0 is all_button, 1 to 7 are the rainbow
        // icons from violet to red, and 8 is uline_button.
        Integer[] colourIcons ={ R.drawable.all_button,
                R.drawable.rainbow_violet_small,
                R.drawable.rainbow_indigo_small,
                R.drawable.rainbow_blue_small,
                R.drawable.rainbow_green_small,
                R.drawable.rainbow_yellow_small,
                R.drawable.rainbow_orange_small,
                R.drawable.rainbow_red_small,
                R.drawable.uline_button,

        };
        Spinner spinner = findViewById(R.id.highlight_spinner);
        spinner.setAdapter(HighlightSpinnerAdapter.getModeAdapter(getApplicationContext(),preferences.isNightMode(),colourIcons));
        // Nothing else in onCreate starts a load, so the first query comes from the spinner
        // reporting its initial selection.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                arrayListHighlight.clear();
                getHighlight = new GetHighlight();
                // The position travels as a string and is parsed back in doInBackground; picking
                // the indigo icon, for example, sends "2".
                getHighlight.execute(String.valueOf(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slider.setVisibility(View.GONE);
                lyt_bookmark.setVisibility(View.GONE);
                lyt_search.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();

                // show keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);
            }
        });


        imbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is looked up by its index in arrayListHighlight, the list field
                // that onPostExecute last assigned.
                objBean = arrayListHighlight.get(position);
                Intent intent = new Intent(HighlightActivity.this, MainActivity.class);
                intent.putExtra("chapter_id", objBean.getCategoryId());
                intent.putExtra("subchapter_id", objBean.getSubcategoryId());
                // The rank extra is the item's stored position minus one, so a stored 5 arrives as
                // 4.
                intent.putExtra("rank", objBean.getPosition()-1);
                // With CLEAR_TOP, if MainActivity is already in the back stack, the activities
                // above it, including this one, are finished and it receives the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // When user changed the Text

                String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                // adapter stays null until the first load returns a non-empty list, so typing
                // before then filters nothing.
                if (adapter != null) {
                    adapter.filter(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    public void setAdapterToListview() {
        // A new adapter is built for every non-empty result, which discards any filter applied to
        // the previous one.
        if (arrayListHighlight.size() > 0) {
            lsv.setVisibility(View.VISIBLE);
            lyt_no_text.setVisibility(View.INVISIBLE);

            adapter = new HighlightAdapter(HighlightActivity.this, preferences.isNightMode() ? R.layout.highlights_item_layout_n:R.layout.highlight_item_layout, arrayListHighlight);
            lsv.setAdapter(adapter);
        } else {
            // An empty result hides the list and shows the no-entries layout, and the old adapter
            // is left in place.
            lsv.setVisibility(View.GONE);
            lyt_no_text.setVisibility(View.VISIBLE);
        }

    }

    private class GetHighlight extends
            AsyncTask<String, Void, ArrayList<BookMarkItem>> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(HighlightActivity.this);
            pDialog.setMessage("Loading...");
            // Without this, the back key could close the dialog while the query is still running.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<BookMarkItem> doInBackground(String... params) {
            // The number this index maps to in the database query is decided by
            // DataBaseHelper.getHighlights.
            return dbHelper.getHighlights(Integer.parseInt(params[0]));
        }

        @Override
        protected void onPostExecute(ArrayList<BookMarkItem> result) {
            super.onPostExecute(result);
            // The isShowing check avoids dismissing a dialog that has already closed.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The field is pointed at the returned list rather than filling the list cleared in
            // onItemSelected, so later taps and setAdapterToListview read the new results.
            arrayListHighlight = result;
            setAdapterToListview();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled, so onPostExecute does not run, and its dialog closes
        // with the screen.
        if (getHighlight != null) {
            getHighlight.cancel(false);
            getHighlight.pDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back arrow also calls onBackPressed, so both ways of leaving this screen reach this
        // interstitial call.
        PopUpAds.ShowInterstitialAds(getApplicationContext());
    }
}
