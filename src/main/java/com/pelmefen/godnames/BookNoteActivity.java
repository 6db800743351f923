/*
 * Lists every chapter and subchapter that has a note, lets the user filter the list, and opens
 * AddNoteBookActivity for the chosen item. It reuses the bookmark screen's view ids with the
 * chapter layout and changes the title text to notes. The list is rebuilt in onResume, not
 * onCreate, so returning from the note editor shows added or removed notes. Chapter rows come
 * first and subchapter rows after, all in arrayofChapter, which the click handler indexes by
 * position. Ads load on create and show on back.
 */
package com.pelmefen.godnames;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.BookNoteAdapter;
import com.example.db.DataBaseHelper;
import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.example.util.PopUpAds;

import java.util.ArrayList;
import java.util.Locale;

public class BookNoteActivity extends AppCompatActivity {

	LinearLayout slider, lyt_bookmark;
	ImageButton btn_Search, imbtn_back;
	EditText searchEdit;
	RelativeLayout lyt_search;
	ListView lsv_chapter;
	DataBaseHelper db;
	ArrayList<ItemChapter> arrayofChapter;
	ArrayList<ItemChapter> chapterItems;
	ArrayList<ItemChapter> subChapterItems;
	BookNoteAdapter adapter;
	ItemChapter objBean;
	TextView title;
	protected BiblePreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = BiblePreferences.getInstance();
		preferences.restore();

		if (preferences.isNightMode()) {
			setContentView(R.layout.activity_chapter_n);
		} else {
			setContentView(R.layout.activity_chapter);
		}

		PopUpAds.LoadInterstitialAds(getApplicationContext());

		searchEdit = (EditText) findViewById(R.id.bookmarks_page_search_text);
		imbtn_back = (ImageButton) findViewById(R.id.bookmarks_page_back_btn);
		btn_Search = (ImageButton) findViewById(R.id.bookmarks_page_search_btn);
		slider = (LinearLayout) findViewById(R.id.bookmarks_search_slider);
		lyt_bookmark = (LinearLayout) findViewById(R.id.bookmarks_page_title);
		lyt_search = (RelativeLayout) findViewById(R.id.lyt_search);
		lsv_chapter = (ListView) findViewById(R.id.lsv_chapter);
		title = (TextView) findViewById(R.id.bookmarks_page_title_text);
		// The layout's title text is overwritten, so this screen reads as notes rather than the
		// layout's default label.
		title.setText(getString(R.string.notes));
		db = new DataBaseHelper(getApplicationContext());
		arrayofChapter = new ArrayList<ItemChapter>();
		chapterItems = new ArrayList<ItemChapter>();
		subChapterItems = new ArrayList<ItemChapter>();

		lsv_chapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions below the number of chapter rows pick chapters, and the rest pick
				// subchapters, because of the order in which onResume fills the list.
				objBean = arrayofChapter.get(arg2);
				Intent intent = new Intent(BookNoteActivity.this, AddNoteBookActivity.class);
				intent.putExtra("id", objBean.getId());
				// The editor receives the item's subchapter flag together with its id and title.
				intent.putExtra("issub", objBean.getisSubChapter());
				intent.putExtra("title", objBean.getTitle());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});

		btn_Search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same search toggle as the bookmark screen: the slider and the title row are
				// hidden, the search row is shown, and the keyboard opens on the edit field.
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

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The adapter is created in onResume, which runs before the user can type. The
				// null check only guards that order.
				String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
				if (adapter != null) {
					adapter.filter(text);
				}
			}
		});
	}

	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the keyboard on pause and on start keeps it from lingering when the screen
		// changes.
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
		PopUpAds.ShowInterstitialAds(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// arrayofChapter is the same instance on every resume, so it must be emptied before
		// refilling. Otherwise every return to this screen would repeat the rows.
		arrayofChapter.clear();
		chapterItems.clear();
		subChapterItems.clear();
		// chapterItems and subChapterItems are reassigned from the database, so they hold fresh
		// lists each time.
		chapterItems = db.getNoteChapter();
		subChapterItems = db.getNoteSubChapter();
		// Chapters are appended before subchapters. The click handler's position lookup follows
		// this order.
		arrayofChapter.addAll(chapterItems);
		arrayofChapter.addAll(subChapterItems);
		// A new adapter is set even with no notes, so the last deleted note does not stay shown;
		// a toast reports the empty state.
		adapter = new BookNoteAdapter(BookNoteActivity.this, R.layout.row_bookmark_date, arrayofChapter);
		lsv_chapter.setAdapter(adapter);
		// The toast only reports the empty state; the empty adapter is still set above.
		if (arrayofChapter.size() == 0) {
			Toast.makeText(this, "Notes not found", Toast.LENGTH_SHORT).show();
		}
	}
}
