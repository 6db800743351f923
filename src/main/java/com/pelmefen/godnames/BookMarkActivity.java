/*
 * Shows the saved bookmarks in a list loaded off the main thread, lets the user filter it by typed
 * text, and opens MainActivity at the chosen entry. onCreate picks a day or night layout from the
 * restored preferences, wires the views and starts GetBookMark. GetBookMark's onPostExecute
 * replaces arrayListBookMark with the database result and calls setAdapterToListview. Until then
 * adapter stays null, so the search watcher does nothing. Interstitial ads are loaded on create
 * and shown when the user leaves with back.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.adapter.BookMarkAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.BookMarkItem;
import com.example.util.BiblePreferences;
import com.example.util.PopUpAds;

import java.util.ArrayList;
import java.util.Locale;

public class BookMarkActivity extends AppCompatActivity {
	DataBaseHelper dbHelper;
	ListView lsv;
	LinearLayout lyt_no_text;
	ArrayList<BookMarkItem> arrayListBookMark;
	BookMarkAdapter adapter;
	BookMarkItem objBean;
	EditText searchEdit;
	LinearLayout slider, lyt_bookmark;
	ImageButton btn_Search, imbtn_back;
	RelativeLayout lyt_search;
	protected BiblePreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = BiblePreferences.getInstance();
		// Preferences are restored before the night-mode flag is read, so the chosen layout
		// follows the saved setting.
		preferences.restore();

		if (preferences.isNightMode()) {
			setContentView(R.layout.activity_bookmarks_n);
		} else {
			setContentView(R.layout.activity_bookmarks);
		}

		PopUpAds.LoadInterstitialAds(getApplicationContext());

		dbHelper = new DataBaseHelper(getApplicationContext());
		lsv = (ListView) findViewById(R.id.lv_bookmarks_result);
		lyt_no_text = (LinearLayout) findViewById(R.id.no_entries_bookmarks);
		arrayListBookMark = new ArrayList<BookMarkItem>();

		searchEdit = (EditText) findViewById(R.id.bookmarks_page_search_text);
		imbtn_back = (ImageButton) findViewById(R.id.bookmarks_page_back_btn);
		btn_Search = (ImageButton) findViewById(R.id.bookmarks_page_search_btn);
		slider = (LinearLayout) findViewById(R.id.bookmarks_search_slider);
		lyt_bookmark = (LinearLayout) findViewById(R.id.bookmarks_page_title);
		lyt_search = (RelativeLayout) findViewById(R.id.lyt_search);

		// AsyncTask delivers onPostExecute on the main thread, which cannot run until onCreate
		// returns. So all the listeners below are in place before the list is filled.
		new GetBookMark().execute();

		btn_Search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Searching hides the slider and the title bar and shows the search row in their
				// place. The edit field gets focus before the keyboard is requested for it.
				slider.setVisibility(View.GONE);
				lyt_bookmark.setVisibility(View.GONE);
				lyt_search.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, 0);
			}
		});

		imbtn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		lsv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position is used directly as an index into arrayListBookMark.
				objBean = arrayListBookMark.get(arg2);
				Intent intent = new Intent(BookMarkActivity.this, MainActivity.class);
				intent.putExtra("chapter_id", objBean.getCategoryId());
				intent.putExtra("subchapter_id", objBean.getSubcategoryId());
				// The stored position is shifted down by one before it is passed as "rank". For
				// example, a bookmark with position 5 is sent as rank 4.
				intent.putExtra("rank", objBean.getPosition() - 1);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				// are finished and it receives this intent instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The query is lowercased with the device locale on every keystroke. The null
				// check covers typing before loading finishes, and covers an empty result, where
				// no adapter is ever created.
				String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
				if (adapter != null) {
					adapter.filter(text);
				}
			}
		});

	}

	public void setAdapterToListview() {
		// An empty result sets no adapter. It only swaps the list for the "no entries" layout, so
		// filtering later stays a no-op.
		if (arrayListBookMark.size() > 0) {
			adapter = new BookMarkAdapter(
					BookMarkActivity.this,
					preferences.isNightMode() ? R.layout.bookmarks_item_layout_n : R.layout.bookmarks_item_layout,
					arrayListBookMark);
			lsv.setAdapter(adapter);
		} else {
			lsv.setVisibility(View.GONE);
			lyt_no_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the bookmarks from the database in the background while a progress dialog is shown,
	 * then hands the list to the UI.
	 */
	private class GetBookMark extends AsyncTask<Void, Void, ArrayList<BookMarkItem>> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BookMarkActivity.this);
			pDialog.setMessage("Loading...");
			// The dialog cannot be dismissed by the user, which blocks the screen until
			// onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected ArrayList<BookMarkItem> doInBackground(Void... params) {
			return dbHelper.getBookMark();

		}

		@Override
		protected void onPostExecute(ArrayList<BookMarkItem> result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			// The reference is replaced rather than copied into, so the empty list made in
			// onCreate is dropped.
			arrayListBookMark = result;
			setAdapterToListview();
		}
	}

	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden when leaving, so it does not stay open over the next screen.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	protected void onStart() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The ad is requested after the default back handling has started finishing this activity.
		PopUpAds.ShowInterstitialAds(getApplicationContext());
	}
}
