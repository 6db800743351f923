/*
 * Lists every bookmarked chapter and sub-chapter in one searchable list and opens the chosen one
 * in BookMainActivity. onCreate picks the night or day layout from preferences, loads both
 * bookmark lists from the database, and binds an adapter only when something was found. A tap
 * stores the item in objBean and checks whether its content is paid. It then either calls
 * nextActivity or, when the book has not been purchased, sends the user to PaidActivity. Typing in
 * the search box lowercases the text and passes it to the adapter's filter.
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
import android.widget.Toast;

import com.example.adapter.BookBookMarkAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.example.util.PaidUtil;
import com.example.util.PopUpAds;

import java.util.ArrayList;
import java.util.Locale;

public class BookBookMarkActivity extends AppCompatActivity{
	LinearLayout lyt_bookmark;
	RelativeLayout lyt_search;
	LinearLayout slider;
	ListView lsv_chapter;
	ImageButton imbtn_back, btn_Search;

	EditText searchEdit;
	ArrayList<ItemChapter> arrayofChapter,chapterItems,subChapterItems;
	BookBookMarkAdapter adapter;
	DataBaseHelper db;
	TextView title;
	ItemChapter objBean;
	protected BiblePreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = BiblePreferences.getInstance();
		preferences.restore();
		// Preferences must be restored before this check so the layout follows the saved night
		// mode.
		setContentView(preferences.isNightMode() ? R.layout.activity_chapter_n
				: R.layout.activity_chapter);
		PopUpAds.LoadInterstitialAds(getApplicationContext());
		searchEdit = (EditText) findViewById(R.id.bookmarks_page_search_text);
		imbtn_back = (ImageButton) findViewById(R.id.bookmarks_page_back_btn);
		btn_Search = (ImageButton) findViewById(R.id.bookmarks_page_search_btn);
		slider = (LinearLayout) findViewById(R.id.bookmarks_search_slider);
		lyt_bookmark = (LinearLayout) findViewById(R.id.bookmarks_page_title);
		lyt_search = (RelativeLayout) findViewById(R.id.lyt_search);
		lsv_chapter = (ListView) findViewById(R.id.lsv_chapter);
		title = (TextView) findViewById(R.id.bookmarks_page_title_text);


		title.setText(getString(R.string.bookmarks));
		db = new DataBaseHelper(getApplicationContext());

		arrayofChapter = new ArrayList<ItemChapter>();
		chapterItems = new ArrayList<ItemChapter>();
		subChapterItems = new ArrayList<ItemChapter>();
		// The lists created just above are replaced by the database results; chapter bookmarks are
		// added before sub-chapter bookmarks, so they come first in the combined list.
		chapterItems = db.getBookMarkChapter();
		subChapterItems = db.getBookMarkSubChapter();
		arrayofChapter.addAll(chapterItems);
		arrayofChapter.addAll(subChapterItems);
		// With no bookmarks the adapter stays null, and the search watcher checks for null, so
		// typing then does nothing.
		if (arrayofChapter.size() != 0) {

			// Pass results to ListViewAdapter Class
			adapter = new BookBookMarkAdapter(this, R.layout.row_bookmark_date,
					arrayofChapter);

			// Binds the Adapter to the ListView
			lsv_chapter.setAdapter(adapter);
		} else {
			Toast.makeText(BookBookMarkActivity.this, "Bookmark not found",
					Toast.LENGTH_SHORT).show();
		}

		lsv_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// objBean is a field because nextActivity reads it, so it must be set here before
				// either path runs.
				objBean = arrayofChapter.get(position);

				String checkPaidPosition;
				// "0" marks a top-level chapter, which is checked by its own id; for a sub-chapter
				// the getisSubChapter value decides whether it is paid.
				if (objBean.getisSubChapter().equals("0")) {
					checkPaidPosition = objBean.getId();
				} else {
					checkPaidPosition = objBean.getisSubChapter();
				}

				boolean isPaidContent = PaidUtil
						.isChapterIsPaid(checkPaidPosition);

				if (isPaidContent) {
					if (preferences.isBookPurchased()) {
						nextActivity();
					} else {
						Intent in = new Intent(BookBookMarkActivity.this,
								PaidActivity.class);
						// CLEAR_TOP brings an existing instance of the target in the task to the
						// front and removes the activities above it, instead of stacking a new
						// copy.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
					}
				} else {
					nextActivity();
				}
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
				InputMethodManager keyboard = (InputMethodManager) BookBookMarkActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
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
		// A chapter is opened with its id parsed as the position, so a non-numeric id makes
		// parseInt throw NumberFormatException.
		if (objBean.getisSubChapter().equals("0")) {
			Intent intent = new Intent(
					BookBookMarkActivity.this,
					BookMainActivity.class);
			intent.putExtra("subchapter", "no");
			intent.putExtra("position",
					(Integer.parseInt(objBean.getId())));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			// Builds the database key for a sub-chapter: getisSubChapter "3" and id "12" give
			// "SB_312", which getPositionByChapter turns into the position BookMainActivity opens.
			String subChapterKey = objBean
					.getisSubChapter()
					+ ""
					+ objBean
					.getId();
			subChapterKey = "SB_" + subChapterKey;

			int position = db
					.getPositionByChapter(subChapterKey);

			Intent intent = new Intent(
					BookBookMarkActivity.this,
					BookMainActivity.class);
			intent.putExtra("subchapter", "yes");
			intent.putExtra("position", position);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
    }

	@Override
	public void onPause() {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard that the search button may have opened when the screen is paused;
		// onStart does the same before the screen shows again.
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
		// Shows the interstitial loaded in onCreate after the normal back handling.
		super.onBackPressed();
		PopUpAds.ShowInterstitialAds(getApplicationContext());
	}
}
