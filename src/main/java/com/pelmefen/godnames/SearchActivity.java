/*
 * Searches verse text in a local database and lists the matches, then opens MainActivity at the
 * verse the user taps. The user types a query and picks a scope with radio buttons and checkboxes.
 * makeSearch shows a progress dialog and restarts a loader. The loader's background load picks a
 * DataBaseHelper query from whichever radio button is checked at that moment. onLoadFinished hands
 * the cursor to the adapter, hides the dialog and keeps the cursor, which onItemClick later
 * repositions to find the tapped verse's id.
 */
package com.pelmefen.godnames;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.SearchItemAdapter;
import com.example.db.DataBaseHelper;
import com.example.holder.SearchItemSelectHandler;
import com.example.item.SearchResult;
import com.example.util.BiblePreferences;
import com.example.util.PopUpAds;
import com.example.util.PopUpAdsSearch;

import java.util.Map;

public class SearchActivity extends AppCompatActivity implements
		LoaderCallbacks<Cursor>, OnClickListener,
		OnCheckedChangeListener, SearchItemSelectHandler,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	/**
	 * Text, chapter and exact-phrase flag are fixed when the loader is built, but the scope is
	 * read from the radio group only when loadInBackground runs.
	 */
	static class SearchCursorLoader extends CursorLoader {

		DataBaseHelper db;
		RadioGroup mRadioGroup;
		String searchText;
		int chapter;
		TextView headerText;
		boolean exactPhrase;

		public SearchCursorLoader(Context context, RadioGroup radioGroup,
				String searchText, int chapter, TextView headerText,
				boolean exactPhrase) {
			super(context);
			db = new DataBaseHelper(context);
			mRadioGroup = radioGroup;
			this.searchText = searchText;
			this.chapter = chapter;
			this.headerText = headerText;
			this.exactPhrase = exactPhrase;
		}

		@Override
		public Cursor loadInBackground() {
			Cursor cursor = null;
			// An empty query skips the database and returns a null cursor, which onLoadFinished
			// reports as 0 results.
			if (searchText.isEmpty()) {
				return cursor;
			}
			// If no listed radio button is checked, the default branch leaves the cursor null.
			switch (mRadioGroup.getCheckedRadioButtonId()) {
			case R.id.search_radio_current:
				cursor = db.searchTextInChapter(searchText, chapter,
						exactPhrase);
				break;

			case R.id.search_radio_all:
				cursor = db.searchText(searchText, exactPhrase);
				break;

			case R.id.search_radio_ot:
				// The ot, nt and ap buttons run the same book query and differ only in the book
				// value they pass: 1, 2 and 3.
				cursor = db.searchTextFromBook(searchText, 1,
						exactPhrase);
				break;

			case R.id.search_radio_nt:
				cursor = db.searchTextFromBook(searchText, 2,
						exactPhrase);
				break;

			case R.id.search_radio_ap:
				cursor = db.searchTextFromBook(searchText, 3,
						exactPhrase);
				break;

			default:
				break;
			}

			return cursor;
		}
		
	}

	/**
	 * Chapter id from the launching intent, used both for the current-chapter query and for the
	 * label in ctText.
	 */
	public int chapter;
	ProgressDialog pDialog;
	private ListView searchList;
	DataBaseHelper dbHelper;
	private AutoCompleteTextView searchEdit;
	private RadioGroup radioGroup;
	ImageButton imbtn_back;
	private CheckBox otCheckBox;
	private CheckBox ntCheckBox;
	private CheckBox ctCheckBox;
	private TextView headerText;
	private TextView ctText;
	private CheckBox exactPhraseCheckBox;
	private SearchItemAdapter searchAdapter;
	/**
	 * Latest result cursor from onLoadFinished, read by onItemClick to map a tapped position to a
	 * verse id.
	 */
	private Cursor cursor;

	private BiblePreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Preferences are restored before setContentView because the night-mode flag chooses which
		// layout is inflated.
		preferences = BiblePreferences.getInstance();
		preferences.restore();
		setContentView(preferences.isNightMode()?R.layout.activity_search_n:R.layout.activity_search);

		PopUpAds.LoadInterstitialAds(getApplicationContext());
		PopUpAdsSearch.LoadInterstitialAds(getApplicationContext());

		// Falls back to 6630 when the intent carries no "search" extra.
		chapter = getIntent().getIntExtra("search", 6630);
		dbHelper = new DataBaseHelper(this.getApplicationContext());
		Map<Integer, String> bookNameMap = dbHelper.getChapterNameMap();

		imbtn_back = (ImageButton) findViewById(R.id.search_page_back_btn);
		searchEdit = (AutoCompleteTextView) findViewById(R.id.search_page_search_text);
		exactPhraseCheckBox = (CheckBox) findViewById(R.id.exactPhraseCheckBox);
		otCheckBox = (CheckBox) findViewById(R.id.ot_checkBox);
		ntCheckBox = (CheckBox) findViewById(R.id.nt_checkBox);
		ctCheckBox = (CheckBox) findViewById(R.id.ct_checkBox);

		radioGroup = (RadioGroup) findViewById(R.id.search_radio_group);
		searchList = (ListView) findViewById(R.id.lv_search_result);
		headerText = (TextView) findViewById(R.id.search_result_header_text);
		ctText = (TextView) findViewById(R.id.txt_ct);
		exactPhraseCheckBox.setChecked(preferences.isExactPhrase());

		searchEdit.setOnEditorActionListener(this);

		final RadioButton currentButton = (RadioButton) findViewById(R.id.search_radio_current);
		final RadioButton allButton = (RadioButton) findViewById(R.id.search_radio_all);
		final RadioButton otButton = (RadioButton) findViewById(R.id.search_radio_ot);
		final RadioButton ntButton = (RadioButton) findViewById(R.id.search_radio_nt);
		final RadioButton apButton = (RadioButton) findViewById(R.id.search_radio_ap);

		currentButton.setOnClickListener(this);
		allButton.setOnClickListener(this);
		otButton.setOnClickListener(this);
		ntButton.setOnClickListener(this);
		apButton.setOnClickListener(this);
		// The ap button is hidden, so the user can only pick one of the other four scopes, and all
		// is checked by default.
		apButton.setVisibility(View.GONE);
		allButton.setChecked(true);
		
		ctText.setText(dbHelper.getChapterNameById(chapter));
		findViewById(R.id.search_page_back_btn).setOnClickListener(this);
		findViewById(R.id.search_cancel_btn).setOnClickListener(this);
		exactPhraseCheckBox.setOnCheckedChangeListener(this);
		// The adapter starts with the still-null cursor field and binds the "text" column to
		// search_item_text1, so the list stays empty until the first load finishes.
		searchAdapter = new SearchItemAdapter(this, bookNameMap,preferences.isNightMode()?R.layout.search_item_layout_n:R.layout.search_item_layout,
				cursor, new String[] { "text" },
				new int[] { R.id.search_item_text1 }, 0, searchEdit.getText()
						.toString().trim());
		searchList.setAdapter(searchAdapter);
		searchList.setOnItemClickListener(this);
		
		imbtn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchActivity.this.onBackPressed();
			}
		});
		
		// Unchecks ct, then maps the ot/nt pair to a radio button: both checked selects all, only
		// ot selects ot, only nt selects nt; for example, checking ot while nt is on searches all.
		otCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ctCheckBox.setChecked(false);
				if(otCheckBox.isChecked() && ntCheckBox.isChecked())
					allButton.setChecked(true);
				else if(otCheckBox.isChecked())
					otButton.setChecked(true);
				else if(ntCheckBox.isChecked())
					ntButton.setChecked(true);
                // With both boxes off, the radio selection is left unchanged and no search runs;
                // the list and header are cleared instead.
                if(!otCheckBox.isChecked() && !ntCheckBox.isChecked()){
                    headerText.setVisibility(View.INVISIBLE);
                    searchAdapter.swapCursor(null);
                }
                else
				    makeSearch();
			}
		});
		
		ntCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ctCheckBox.setChecked(false);
				if(otCheckBox.isChecked() && ntCheckBox.isChecked())
					allButton.setChecked(true);
				else if(otCheckBox.isChecked())
					otButton.setChecked(true);
				else if(ntCheckBox.isChecked())
					ntButton.setChecked(true);
				if(!otCheckBox.isChecked() && !ntCheckBox.isChecked()){
                    headerText.setVisibility(View.INVISIBLE);
                    searchAdapter.swapCursor(null);
                }
				else
				    makeSearch();
			}
		});
		
		// Unchecks ot and nt and selects the current-chapter radio button, so checking ct searches
		// only the intent's chapter.
		ctCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				otCheckBox.setChecked(false);
				ntCheckBox.setChecked(false);
				currentButton.setChecked(true);
                if(!ctCheckBox.isChecked()){
                    headerText.setVisibility(View.INVISIBLE);
                    searchAdapter.swapCursor(null);
                }
                else
				    makeSearch();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Cancel empties the query and clears the results, while every radio click reruns the
		// search with the newly checked scope.
		switch (v.getId()) {
		case R.id.search_cancel_btn:
			searchEdit.setText("");
            headerText.setVisibility(View.INVISIBLE);
            searchAdapter.swapCursor(null);
			break;
		case R.id.search_radio_current:
			makeSearch();
			break;
		case R.id.search_radio_all:
			makeSearch();
			break;
		case R.id.search_radio_ot:
			makeSearch();
			break;
		case R.id.search_radio_nt:
			makeSearch();
			break;
		case R.id.search_radio_ap:
			makeSearch();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The exact-phrase choice is saved at once so the next onCreate restores it, and the
		// results are reloaded with the new matching mode.
		preferences.setExactPhrase(isChecked);
		preferences.save();
		makeSearch();
	}

	/**
	 * Trims the query and removes parentheses, so " (grace) " becomes "grace".
	 */
	private String getSearchText() {
		String text = searchEdit.getText().toString();

		if (text != null)
			return text.trim().replace("(", "").replace(")", "");

		return "";
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// Snapshots the current query, chapter and exact-phrase state into a fresh loader each
		// time restartLoader calls this.
		return new SearchCursorLoader(this, radioGroup, getSearchText(),
				chapter, headerText, exactPhraseCheckBox.isChecked());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		cursor = c;
		// The adapter gets the same query and flag before the swap, so the new rows bind with the
		// settings that produced them.
		searchAdapter.setSearchText(getSearchText(),
				exactPhraseCheckBox.isChecked());
		searchAdapter.swapCursor(cursor);
		hideDialog();
		headerText.setVisibility(View.VISIBLE);
		// The header reads the search_showing string, the count and the search_results string; for
		// example, 12 matches gives "<search_showing> 12 <search_results>".
		headerText.setText(getResources().getString(R.string.search_showing)
				+ " "
				+ (cursor != null ? cursor.getCount() : 0)
				+ " "
				+ getResources().getString(R.string.search_results));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Only dismisses the dialog; the adapter keeps its current cursor.
		hideDialog();
	}

	@Override
	public void makeSearchBySelectItem() {
		makeSearch();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is handled; returning false lets other actions fall
		// through to default handling.
		if (actionId != EditorInfo.IME_ACTION_SEARCH)
			return false;

		// A search needs at least one of ot, nt or ct checked; otherwise a toast asks for an
		// option, and the action is still consumed.
		if(otCheckBox.isChecked() || ntCheckBox.isChecked() || ctCheckBox.isChecked())
			makeSearch();
		else
			Toast.makeText(SearchActivity.this, getString(R.string.search_option),
					Toast.LENGTH_SHORT).show();

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		// the adapter leaves the cursor on the last bound row, so move it to the clicked one
		cursor.moveToPosition(pos);
		// The row's _id is used to load the full verse, which supplies chapter, subchapter and
		// position for MainActivity.
		int verseId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		SearchResult result = dbHelper.getVerseById(verseId);
		Intent goToBookIntent = new Intent(this, MainActivity.class);
		goToBookIntent.putExtra("chapter_id", result.chapter);
		goToBookIntent.putExtra("subchapter_id", result.subChapter);
		// rank is one less than position, so a verse at position 5 is passed as rank 4.
		goToBookIntent.putExtra("rank", result.position - 1);
		// CLEAR_TOP removes activities above an existing MainActivity on the stack instead of
		// stacking a new copy on top of them.
		goToBookIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToBookIntent);

		// The interstitial is requested after the navigation has been started.
		PopUpAdsSearch.ShowInterstitialAds(this);
	}

	private void makeSearch() {
		String text = getSearchText();
		// A query that is blank after trimming does nothing, and any earlier results stay on
		// screen.
		if (text != null && !text.isEmpty()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the dialog appears so the results list is not covered.
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			showDialog();
			// restartLoader with id 1 drops any load still running and builds a new
			// SearchCursorLoader through onCreateLoader, so only the newest query delivers
			// results.
			getSupportLoaderManager().restartLoader(1, null, this);
		}
	}

	private void showDialog() {
		// Each call makes a new dialog and overwrites pDialog, so hideDialog can only dismiss the
		// most recent one.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		pDialog.show();

	}

	private void hideDialog() {
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back navigation is handled first, then the interstitial is requested with the
		// application context.
		PopUpAds.ShowInterstitialAds(getApplicationContext());
	}
}
