/*
 * Shows a checklist of reading entries and how much of it is done. A background task loads all
 * entries plus the ones already saved, and setAdapter re-checks the saved ones. Each tap writes an
 * add or remove to the database, recomputes the percentage, saves it to preferences and refreshes
 * the label and bar. The delete button, after confirmation, clears the preference, the lists and
 * the database rows, then reloads the list with nothing checked.
 */
package com.pelmefen.godnames;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.ReadingPlanAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.ChapterSubChapterResult;
import com.example.util.BiblePreferences;
import com.example.util.PopUpAds;

import java.util.ArrayList;

/**
 * Reading-plan checklist; each checked entry adds a fixed share of 100 percent, tracked in
 * percentRead and stored in BiblePreferences.
 */
public class ReadingPlanActivity extends AppCompatActivity {

    ArrayList<ChapterSubChapterResult> mReadingList;
    ArrayList<ChapterSubChapterResult> mReadingListSelected;
    ListView lsv_plan;
    ReadingPlanAdapter mAdapter;
    ChapterSubChapterResult objBean;
    DataBaseHelper dataBaseHelper;
    ProgressBar bar;
    /**
     * total is the denominator from getTotalPagesCount. If it is 0, the float division gives
     * Infinity, or NaN when nothing is checked, rather than throwing.
     */
    float total, percentRead;
    TextView txt_percentage;
    BiblePreferences preferences;
    ImageButton imbtn_back,btn_delete;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_plan);

        PopUpAds.LoadInterstitialAds(getApplicationContext());
        preferences = BiblePreferences.getInstance();
        title = (TextView) findViewById(R.id.title_text);
        bar = (ProgressBar) findViewById(R.id.progressBar);
        txt_percentage = (TextView) findViewById(R.id.txt_percentage);
        imbtn_back = (ImageButton) findViewById(R.id.back_btn);
        btn_delete = (ImageButton) findViewById(R.id.search_btn);
        btn_delete.setImageResource(R.drawable.ic_delete_white_24dp);
        btn_delete.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.reading_plan));

        lsv_plan = (ListView) findViewById(R.id.listView);
        mReadingList = new ArrayList<>();
        mReadingListSelected = new ArrayList<>();

        dataBaseHelper = new DataBaseHelper(getApplicationContext());
        total = dataBaseHelper.getTotalPagesCount();
        // The stored percentage is shown straight away, before the list has loaded.
        percentRead = preferences.getReadingPlan();
        // Formatted with the default locale, so the decimal separator may differ.
        String percentage = String.format("%.2f", percentRead);
        txt_percentage.setText("Finished: "+percentage+" %");
        // The cast truncates, so 49.99 shows as 49 on the bar.
        bar.setProgress((int)percentRead);
        // Shows the completion toast on open if the restored value already fills the bar.
        progress();

        new GetReadingPlan().execute();

        lsv_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // In multiple-choice mode the list has already toggled the row before this
                // listener runs, so isChecked gives the new state.
                final CheckedTextView txt = (CheckedTextView) arg1;
                objBean = mReadingList.get(position);
                // Both branches look up the verse id from the entry's chapter and subchapter. A
                // newly checked row adds that id and an unchecked row removes it.
                if(txt.isChecked()) {
                    int id = dataBaseHelper.getVerseId(objBean.getChapter(),objBean.getSubChapter());
                    dataBaseHelper.addReadingPlan(id);
                }else{
                    int id = dataBaseHelper.getVerseId(objBean.getChapter(),objBean.getSubChapter());
                    dataBaseHelper.removeReadingPlan(id);
                }
                // The percent is the share of checked entries, so ticking all of them gives 100.
                percentRead = lsv_plan.getCheckedItemCount() * 100f / total;

                // For example, 30 checked rows with a total of 1200 give 3000 / 1200 = 2.5, shown
                // as "2.50" with the bar at 2.
                String percentage = String.format("%.2f", percentRead);
                // The percentage is saved on every tap, so it survives a restart even before the
                // list reloads.
                preferences.setReadingPlan(percentRead);
                preferences.save();
                txt_percentage.setText("Finished: "+percentage+" %");
                bar.setProgress((int)percentRead);
                progress();
            }
        });

        imbtn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(ReadingPlanActivity.this)
                        .setTitle(getString(R.string.reading_plan_1))
                        .setMessage(getString(R.string.reading_plan_2))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Resets the preference, both lists, the label, the field and the
                                // bar to zero. The database rows are then removed, and the list is
                                // reloaded.
                                preferences.setReadingPlan(0);
                                preferences.save();
                                mReadingList.clear();
                                mReadingListSelected.clear();
                                txt_percentage.setText("Finished: 0.00 %");
                                percentRead = 0;
                                bar.setProgress(0);
                                dataBaseHelper.removeReadingPlanAll();
                                // Runs after removeReadingPlanAll, so getReadingPlanSelected
                                // returns nothing and every row comes back unchecked.
                                new GetReadingPlan().execute();
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {}})
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
        });
    }

    /**
     * Binds the full list in multiple-choice mode, then checks each row whose chapter and
     * subchapter match a saved selection. The matching is a nested loop over both lists.
     */
    private void setAdapter() {

        mAdapter = new ReadingPlanAdapter(ReadingPlanActivity.this, R.layout.row_reading_plan,mReadingList);
        lsv_plan.setAdapter(mAdapter);

        // Items must not take focus, or taps on the rows would not reach the list's item click
        // listener.
        lsv_plan.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lsv_plan.setItemsCanFocus(false);

        // With no saved selections, the loop is skipped and every row starts unchecked.
        if(mReadingListSelected.size() > 0) {
            for(int i = 0; i < mReadingList.size();i++) {
                for(int j= 0; j < mReadingListSelected.size();j++) {
                    if(mReadingListSelected.get(j).getChapter() == mReadingList.get(i).getChapter() && mReadingListSelected.get(j).getSubChapter() == mReadingList.get(i).getSubChapter()) {
                        lsv_plan.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PopUpAds.ShowInterstitialAds(getApplicationContext());
    }

    /**
     * Loads both the saved selections and the full entry list in the background. The selections
     * are stored before onPostExecute runs setAdapter, which needs them to restore checks.
     */
    private class GetReadingPlan extends AsyncTask<Void, Void, ArrayList<ChapterSubChapterResult>> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ReadingPlanActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<ChapterSubChapterResult> doInBackground(Void... arg0) {
            mReadingListSelected = dataBaseHelper.getReadingPlanSelected();
            return dataBaseHelper.getReadingPlan();
        }

        @Override
        protected void onPostExecute(final ArrayList<ChapterSubChapterResult> chaptersubchapter) {
            super.onPostExecute(chaptersubchapter);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The returned list becomes the one that item clicks index into.
            mReadingList = chaptersubchapter;
            setAdapter();
        }
    }

    /**
     * Checks only whether the bar's whole-number progress is exactly 100. Because of the int cast,
     * a value of 99.99 shows 99 and gives no toast.
     */
    public void progress() {

        // Shown once every entry is checked and the progress reaches 100.
        if (bar.getProgress() == 100) {
            Toast.makeText(ReadingPlanActivity.this, getResources().getString(R.string.reading_plan_3), Toast.LENGTH_SHORT).show();
        }

    }
}
