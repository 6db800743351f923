/*
 * Searches the book's text, either across every chapter or only within chapters picked in a
 * multi-choice dialog, and opens the chosen result in BookMainActivity. onCreate loads the
 * chapters from DataBaseHelper into arrayofCategory and copies their titles into items in the same
 * order, so a dialog index maps back to a chapter id. Both the radio group and the keyboard Done
 * action branch on the checked button's index: 0 runs SearchAllChapter, and 1 opens the chapter
 * dialog, which runs SearchOnly. Each search clears the three result lists, runs two queries on a
 * background thread and appends both results into arrayofSearch, which the list shows and item
 * clicks index into. Opening a result stores the query in AdsConstant and shows an interstitial
 * ad.
 */
package com.pelmefen.godnames;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.BookSearchAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.ItemChapter;
import com.example.util.AdsConstant;
import com.example.util.BiblePreferences;
import com.example.util.PaidUtil;
import com.example.util.PopUpAds;
import com.example.util.PopUpAdsBookSearch;

import java.util.ArrayList;
import java.util.List;

public class BookSearchActivity extends AppCompatActivity {

    TextView titleText;
    ImageButton imageBack;
    ListView lsv_search;
    BookSearchAdapter adapter;
    DataBaseHelper db;
    /**
     * arrayofSearch is the list handed to the adapter; arrayofSearch1 and arrayofSearch2 receive
     * the two query results of each search before being appended to it in that order.
     */
    List<ItemChapter> arrayofSearch = null;
    List<ItemChapter> arrayofSearch1 = null;
    List<ItemChapter> arrayofSearch2 = null;
    /**
     * Index i here matches index i in items, itemsChecked and clicked, which is how a checked
     * dialog row is turned back into a chapter id.
     */
    List<ItemChapter> arrayofCategory = null;
    /**
     * Set by the item-click listener before nextActivity reads it, so nextActivity depends on that
     * call order.
     */
    ItemChapter objBean;
    RadioGroup rSearchGroup;
    EditText edt_search;
    /**
     * Query text captured when a search starts; it is passed to the adapter and stored in
     * AdsConstant.SEARCH when a result is opened.
     */
    String search;
    ArrayList<String> itemList;
    String[] items;
    /**
     * itemsChecked records each dialog row's checked state by index; clicked is given to the
     * dialog as the rows' initial checked states.
     */
    boolean[] itemsChecked;
    boolean[] clicked;
    /**
     * Ids of the chapters chosen in the dialog; SearchOnly reads this field in its background step
     * and stores it in AdsConstant.SINGLEIDS on success.
     */
    String[] ids;
    BiblePreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = BiblePreferences.getInstance();
        // Preferences are restored before setContentView because the night-mode flag picks which
        // layout is inflated.
        preferences.restore();
        setContentView(preferences.isNightMode() ? R.layout.activity_search_book_n : R.layout.activity_search_book);

        // PopUpAds is shown when leaving with back, PopUpAdsBookSearch after opening a result.
        PopUpAds.LoadInterstitialAds(getApplicationContext());
        PopUpAdsBookSearch.LoadInterstitialAds(getApplicationContext());

        titleText = (TextView) findViewById(R.id.title_text);
        imageBack = (ImageButton) findViewById(R.id.back_btn);
        titleText.setText(getResources().getString(R.string.search));
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lsv_search = (ListView) findViewById(R.id.lsv_chapter);
        rSearchGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        edt_search = (EditText) findViewById(R.id.edt_search);

        arrayofSearch = new ArrayList<ItemChapter>();
        arrayofSearch1 = new ArrayList<ItemChapter>();
        arrayofSearch2 = new ArrayList<ItemChapter>();
        arrayofCategory = new ArrayList<ItemChapter>();
        db = new DataBaseHelper(getApplicationContext());
        itemList = new ArrayList<String>();
        // items starts at length zero; each toArray call below gets an array too small for the
        // grown list and so returns a new one, leaving items with every title in chapter order,
        // e.g. 3 chapters give a 3-element array.
        items=new String[itemList.size()];

        arrayofCategory = db.getBookChapter();

        for (int i = 0; i < arrayofCategory.size(); i++) {
            objBean = arrayofCategory.get(i);
            itemList.add(objBean.getTitle());
            items = itemList.toArray(items);
        }

        // Both arrays take their size from items, so any dialog index and the loop index in the
        // Search handler stay in range; with no chapters they are empty.
        itemsChecked =new boolean[items.length];
        clicked = new boolean[items.length];

        rSearchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // indexOfChild gives the checked button's position within the group; when no
                // button is checked, findViewById finds no view, indexOfChild returns -1 and the
                // default case does nothing.
                switch (rSearchGroup.indexOfChild(findViewById(checkedId))) {
                    case 0:
                        search = edt_search.getText().toString();
                        if (search.length() > 0) {
                            // The lists must be emptied first because onPostExecute appends with
                            // addAll; otherwise results of earlier searches would pile up.
                            arrayofSearch.clear();
                            arrayofSearch1.clear();
                            arrayofSearch2.clear();
                            SearchAllChapter();
                        } else {
                            Toast.makeText(BookSearchActivity.this, "Please Enter Search", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        // A new dialog is built every time the second button becomes checked.
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookSearchActivity.this);
                        builder.setTitle("Select Chapter");

                        builder.setMultiChoiceItems(items, clicked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                itemsChecked[which] = isChecked;
                            }
                        });

                        builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ids are collected in chapter order by reading arrayofCategory at
                                // each checked index.
                                List<String> selectIdList = new ArrayList<String>();
                                ids = new String[selectIdList.size()];
                                for (int i = 0; i < items.length; i++) {
                                    if (itemsChecked[i]) {
                                        selectIdList.add(arrayofCategory.get(i).getId());
                                    }
                                }
                                for (int j = 0; j < selectIdList.size(); j++) {
                                    // Example: rows 0 and 2 checked gives ids holding the ids of
                                    // chapters 0 and 2, in that order.
                                    ids = selectIdList.toArray(ids);
                                }

                                // With no chapter checked the search stops here and no query is
                                // run.
                                if (ids.length <= 0) {
                                    Toast.makeText(BookSearchActivity.this, "Please Select atleast one chapter", Toast.LENGTH_SHORT).show();
                                } else {
                                    search = edt_search.getText().toString();
                                    if (search.length() > 0) {
                                        arrayofSearch.clear();
                                        arrayofSearch1.clear();
                                        arrayofSearch2.clear();
                                        SearchOnly();
                                    } else {
                                        Toast.makeText(BookSearchActivity.this, "Please Enter Search", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });

                        builder.show();
                        break;
                    default:
                        break;
                }
            }
        });


        // Lets the Done key repeat the search for the current radio choice without the user
        // changing the selection.
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
                // The mask strips the flag bits so only the action code is compared with
                // IME_ACTION_DONE.
                if ((action&EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE){
                    if(edt_search.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(BookSearchActivity.this, "Please Enter Search", Toast.LENGTH_SHORT).show();
                    } else {
                        int checkedRadioButtonId = rSearchGroup.getCheckedRadioButtonId();
                        switch (rSearchGroup.indexOfChild(findViewById(checkedRadioButtonId))) {
                            case 0:
                                search = edt_search.getText().toString();
                                if (search.length() > 0) {
                                    arrayofSearch.clear();
                                    arrayofSearch1.clear();
                                    arrayofSearch2.clear();
                                    SearchAllChapter();
                                } else {
                                    Toast.makeText(BookSearchActivity.this, "Please Enter Search", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                AlertDialog.Builder builder = new AlertDialog.Builder(BookSearchActivity.this);
                                builder.setTitle("Select Chapter");

                                builder.setMultiChoiceItems(items, clicked, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        itemsChecked[which] = isChecked;
                                    }
                                });

                                builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        List<String> selectIdList = new ArrayList<String>();
                                        ids = new String[selectIdList.size()];
                                        for (int i = 0; i < items.length; i++) {
                                            if (itemsChecked[i]) {
                                                selectIdList.add(arrayofCategory.get(i).getId());
                                            }
                                        }
                                        for (int j = 0; j < selectIdList.size(); j++) {
                                            ids = selectIdList.toArray(ids);
                                        }

                                        if (ids.length <= 0) {
                                            Toast.makeText(BookSearchActivity.this, "Please Select atleast one chapter", Toast.LENGTH_SHORT).show();
                                        } else {
                                            search = edt_search.getText().toString();
                                            if (search.length() > 0) {
                                                arrayofSearch.clear();
                                                arrayofSearch1.clear();
                                                arrayofSearch2.clear();
                                                SearchOnly();
                                            } else {
                                                Toast.makeText(BookSearchActivity.this, "Please Enter Search", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });

                                builder.show();
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });


        lsv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View convertView,
                                    int pos, long arg3) {

                // pos is used directly as an index into arrayofSearch, the list the current
                // adapter was built from.
                objBean = arrayofSearch.get(pos);

                // For an entry whose getisSubChapter value is "0" its own id is checked for
                // payment; for any other entry that getisSubChapter value is checked instead.
                String id = objBean.getisSubChapter().equals("0") ? objBean.getId() : objBean.getisSubChapter();

                // A paid chapter opens only after purchase; otherwise PaidActivity is started and
                // nextActivity is not called.
                if(PaidUtil.isChapterIsPaid(id)){
                    if(preferences.isBookPurchased()){
                        nextActivity();
                    } else {
                        Intent main = new Intent(BookSearchActivity.this, PaidActivity.class);
                        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(main);
                    }
                } else {
                    nextActivity();
                }

            }
        });


    }

    /**
     * Marks a search in AdsConstant, then opens BookMainActivity. An entry whose getisSubChapter
     * is "0" passes its own id, parsed as an int, as the position. Any other entry looks up its
     * position by the key "SB_" plus getisSubChapter plus id, e.g. "3" and "7" give "SB_37".
     * parseInt throws NumberFormatException on a non-numeric id.
     */
    private void nextActivity() {
        AdsConstant.ISSEARCH =true;
        AdsConstant.SEARCH = search;
        if (objBean.getisSubChapter().equals("0")) {

            Intent main = new Intent(BookSearchActivity.this, BookMainActivity.class);
            main.putExtra("subchapter", "no");
            main.putExtra("position", Integer.parseInt(objBean.getId()));
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
        } else {
            String id = objBean.getisSubChapter() + objBean.getId();

            int position = db.getPositionByChapter("SB_" + id);

            Intent main = new Intent(BookSearchActivity.this, BookMainActivity.class);
            main.putExtra("subchapter", "yes");
            main.putExtra("position", position);
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
        }
        // The ad is shown after the next screen has been started.
        PopUpAdsBookSearch.ShowInterstitialAds(BookSearchActivity.this);
    }

    // Search book all Chapter

    private void SearchAllChapter(){
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread, so the two queries do not block the screen. The query reads the search field as
        // it stands when the task runs.
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog pDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(BookSearchActivity.this);
                pDialog.setMessage("Loading...");
                // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // These assignments replace the list objects the caller just cleared, and the old
                // ones are dropped.
                arrayofSearch1 = db.getSearchChapter(search);
                arrayofSearch2 = db.getSearch(search);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // Results from the first query come before those from the second in the displayed
                // list.
                arrayofSearch.addAll(arrayofSearch1);
                arrayofSearch.addAll(arrayofSearch2);

                if (arrayofSearch.size() != 0) {
                    // A false value marks the results as coming from all chapters; SearchOnly sets
                    // it to true and also stores the chosen ids.
                    AdsConstant.ISSEARCHSINGLE =false;
                    // A new adapter is built for each search that finds anything, replacing the
                    // previous one.
                    adapter = new BookSearchAdapter(BookSearchActivity.this,
                            preferences.isNightMode() ? R.layout.row_search_n : R.layout.row_search, arrayofSearch, search);
                    lsv_search.setAdapter(adapter);
                } else {
                    // The adapter still holds the cleared list, so it is told it is now empty.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Toast.makeText(BookSearchActivity.this, "Search not found", Toast.LENGTH_SHORT).show();
                }

            }

        }.execute();
    }

    // Search book with Selected Chapter

    private void SearchOnly(){
        // Works like SearchAllChapter, but both queries are limited to the chapter ids in the ids
        // field.
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog pDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(BookSearchActivity.this);
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                arrayofSearch1 = db.getSearchChapterOnly(search, ids);
                arrayofSearch2 = db.getSearchOnly(search, ids);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                arrayofSearch.addAll(arrayofSearch1);
                arrayofSearch.addAll(arrayofSearch2);

                if (arrayofSearch.size() != 0) {
                    // True marks the results as limited to chosen chapters, and the ids used are
                    // kept alongside.
                    AdsConstant.ISSEARCHSINGLE =true;
                    AdsConstant.SINGLEIDS = ids;
                    adapter = new BookSearchAdapter(BookSearchActivity.this,
                            preferences.isNightMode() ? R.layout.row_search_n : R.layout.row_search, arrayofSearch, search);
                    lsv_search.setAdapter(adapter);
                } else {
                    // The adapter still holds the cleared list, so it is told it is now empty.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Toast.makeText(BookSearchActivity.this, "Search not found", Toast.LENGTH_SHORT).show();
                }

            }

        }.execute();
    }

    @Override
    public void onBackPressed() {
        // The activity is finished by the default handling first, then the interstitial ad is
        // shown.
        super.onBackPressed();
        PopUpAds.ShowInterstitialAds(this);
    }
}
