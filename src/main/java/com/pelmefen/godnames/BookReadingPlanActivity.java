/*
 * Shows a reading plan as a multi-choice list of books and records each checked or unchecked book
 * in the database. It keeps the share of checked books over the database total as a percentage in
 * preferences. onCreate shows the stored percentage at once. onResume runs GetReadingPlan, which
 * loads all books and the selected ones in the background; onPostExecute then rebuilds the adapter
 * and re-checks the rows whose ids match a selected book. Books that PaidUtil marks as paid can
 * only be toggled once a purchase is recorded; otherwise the tap is undone and PaidActivity opens.
 * The delete button, after confirmation, clears the percentage and all plan entries, then reloads.
 */
package com.pelmefen.godnames;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.BookReadingPlanAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.example.util.PaidUtil;
import com.example.util.PopUpAds;

import java.util.ArrayList;

public class BookReadingPlanActivity extends AppCompatActivity {
	ListView lsv_plan;
	ArrayList<ItemChapter> mReadingList;
	ArrayList<ItemChapter> mReadingListSelected;
	BookReadingPlanAdapter mAdapter;
	DataBaseHelper dataBaseHelper;
	ImageButton imbtn_back,btn_delete;
	BiblePreferences preferences;
	ItemChapter objBean;
	ProgressBar bar;
	TextView txt_percentage,title;
	float total,percentRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reading_plan);

		PopUpAds.LoadInterstitialAds(getApplicationContext());
		
		preferences = BiblePreferences.getInstance();
		title = (TextView) findViewById(R.id.title_text);
		title.setText(getResources().getString(R.string.reading_plan));
		bar = (ProgressBar) findViewById(R.id.progressBar);
		txt_percentage = (TextView) findViewById(R.id.txt_percentage);
		imbtn_back = (ImageButton) findViewById(R.id.back_btn);
		btn_delete = (ImageButton) findViewById(R.id.search_btn);
		
		btn_delete.setImageResource(R.drawable.ic_delete_white_24dp);
		btn_delete.setVisibility(View.VISIBLE);
		
		lsv_plan = (ListView) findViewById(R.id.listView);
		mReadingList = new ArrayList<ItemChapter>();
		mReadingListSelected = new ArrayList<ItemChapter>();

		dataBaseHelper = new DataBaseHelper(getApplicationContext());
		// total is read once here and used as the divisor for every later percentage.
		total = dataBaseHelper.getTotal();
		// Progress is the share of checked books, stored in preferences after every toggle.
		percentRead = preferences.getReadingPlanBook();
		String percentage = String.format("%.2f", percentRead);
		txt_percentage.setText("Finished: " + percentage + " %");
		// The bar takes whole percentages; the completion toast in progress() needs 100.
		bar.setProgress((int) percentRead);
		progress();
		
		lsv_plan.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				objBean = mReadingList.get(position);
				// In multiple-choice mode the list flips a row's check state before calling this
				// listener. So isChecked already gives the new state, and a checked row is added
				// while an unchecked one is removed.
				CheckedTextView cv = (CheckedTextView) view;

				if (PaidUtil.isChapterIsPaid(objBean.getId())) {
					if (preferences.isBookPurchased()) {
						if (cv.isChecked()) {
							String id = objBean.getId();
							dataBaseHelper.addReadingPlanBook(id);
						} else {
							String id = objBean.getId();
							dataBaseHelper.removeReadingPlanBook(id);
						}
						// 100f forces float division. For example, 33 checked of a total of 66
						// gives 50.0, shown as "50.00" with the bar at 50. getCheckedItemCount
						// counts the rows checked in the list.
						percentRead = lsv_plan.getCheckedItemCount() * 100f / total;
						String percentage = String.format("%.2f", percentRead);
						// The percentage is saved right away, so onCreate can show it on the next
						// visit before the list loads.
						preferences.setReadingPlanBook(percentRead);
						preferences.save();
						txt_percentage.setText("Finished: " + percentage + " %");
						bar.setProgress((int) percentRead);
						progress();
					} else {
						// Both the row view and the list's own check state are reset. Without the
						// second call, getCheckedItemCount would still count the refused book.
						cv.setChecked(false);
						lsv_plan.setItemChecked(position, false);

						Intent intent = new Intent(BookReadingPlanActivity.this, PaidActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} else {
					if (cv.isChecked()) {
						String id = objBean.getId();
						dataBaseHelper.addReadingPlanBook(id);
					} else {
						String id = objBean.getId();
						dataBaseHelper.removeReadingPlanBook(id);
					}
					// Free books take the same path as purchased paid ones: update the database,
					// recompute, save, and refresh the label, bar and completion toast.
					percentRead = lsv_plan.getCheckedItemCount() * 100f / total;
					String percentage = String.format("%.2f", percentRead);
					preferences.setReadingPlanBook(percentRead);
					preferences.save();
					txt_percentage.setText("Finished: " + percentage + " %");
					bar.setProgress((int) percentRead);
					progress();
				}
			}
		});
		
		imbtn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btn_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(BookReadingPlanActivity.this)
			    .setTitle(getString(R.string.reading_plan_1))
			    .setMessage(getString(R.string.reading_plan_2))
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// Confirming resets the stored percentage, the in-memory lists, the label
			        	// and the bar. It then deletes every plan entry before reloading, so the
			        	// rebuilt list has nothing to re-check.
			        	preferences.setReadingPlanBook(0);
			        	preferences.save();
			        	mReadingList.clear();
			        	mReadingListSelected.clear();
			        	txt_percentage.setText("Finished: 0.00 %");
						percentRead = 0;
						bar.setProgress(0);
						dataBaseHelper.removeReadingPlanAllBook();
						new GetReadingPlan().execute();
			        }
			     })
			    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	
			        }
			     })
			    .setIcon(android.R.drawable.ic_dialog_info)
			     .show();
			}
		});
	}

	private void setAdapter() {
		mAdapter = new BookReadingPlanAdapter(this, R.layout.row_reading_plan_book, mReadingList);
		lsv_plan.setAdapter(mAdapter);
		lsv_plan.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lsv_plan.setItemsCanFocus(false);

		// Each loaded book is compared by id with every selected book, and each match is checked.
		// With n books and m selected this takes n times m comparisons.
		if (mReadingListSelected.size() > 0) {
			for (int i = 0; i < mReadingList.size(); i++) {
				for (int j = 0; j < mReadingListSelected.size(); j++) {
					if (mReadingListSelected.get(j).getId().equals(mReadingList.get(i).getId())) {
						lsv_plan.setItemChecked(i, true);
					}
				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		PopUpAds.ShowInterstitialAds(BookReadingPlanActivity.this);
	}

	public void progress() {
		// Only an exact bar value of 100 counts as finished. The bar holds the percentage
		// truncated to an int, so 99.9 stays at 99.
		if (bar.getProgress() == 100) {
			Toast.makeText(this, getResources().getString(R.string.reading_plan_3), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The plan reloads on every resume, including the return from PaidActivity, so check marks
		// follow the database.
		new GetReadingPlan().execute();
	}

	private class GetReadingPlan extends AsyncTask<Void, Void, ArrayList<ItemChapter>> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BookReadingPlanActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected ArrayList<ItemChapter> doInBackground(Void... params) {
			// mReadingListSelected is set here on the background thread. setAdapter reads it after
			// onPostExecute, which AsyncTask runs only after this method has returned.
			mReadingListSelected = dataBaseHelper.getReadingPlanBookSelected();
			return dataBaseHelper.getReadingPlanBook();
		}

		@Override
		protected void onPostExecute(ArrayList<ItemChapter> result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// The loaded list replaces mReadingList, and setAdapter builds a fresh adapter over
			// it.
			mReadingList = result;
			setAdapter();
		}
	}
}
