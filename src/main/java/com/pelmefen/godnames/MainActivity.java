package com.pelmefen.godnames;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.db.DataBaseHelper;
import com.example.dialog.DialogUtil;
import com.example.fragment.MainSlideFragment;
import com.example.item.ChapterSubChapterResult;
import com.example.util.BiblePreferences;

/**
 * Bible reader: one MainSlideFragment page per chapter in database order. Other screens open it
 * at a verse with the extras chapter_id, subchapter_id and rank (0-based), plus selected with
 * positionArray, or note.
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    ViewPager mPager;
    SlideAdapter adapter;
    DataBaseHelper dbHelper;
    TextView titleText;
    protected BiblePreferences preferences;
    /**
     * Created with the activity on the main thread, so posted runnables run there too.
     */
    private Handler handler = new Handler();
    /** The pages the adapter holds now, by position. */
    private SparseArray<MainSlideFragment> pages = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = BiblePreferences.getInstance();
        // Restored before night mode and screen stay are read below.
        preferences.restore();
        setContentView(preferences.isNightMode() ? R.layout.activity_main_n : R.layout.activity_main);

        // Read only here: a changed setting takes effect when the activity is created again.
        if (preferences.isScreenStay()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        dbHelper = new DataBaseHelper(getApplicationContext());
        titleText = (TextView) findViewById(R.id.title_text);
        // Each id must be in the layout in use and needs a case in onClick, or i stays null there.
        int[] buttons = {R.id.back_btn, R.id.scr_contents_btn, R.id.scr_search_btn, R.id.scr_bookmarks_btn,
                R.id.scr_notes_btn, R.id.scr_highlights_btn, R.id.scr_reading_plan_btn, R.id.scr_font_btn,
                R.id.scr_settings_btn};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        mPager = (ViewPager) findViewById(R.id.main_page_frame_container);
        adapter = new SlideAdapter(getSupportFragmentManager());
        mPager.setAdapter(adapter);
        mPager.addOnPageChangeListener(this);
        // A verse named by the intent wins over the saved page.
        if (!openVerse(getIntent())) {
            showPage(preferences.getCurrentPageBible());
        }

        // The font style dialog saves size, spacing and font; the pages' adapters read them
        // when built, so the pages are built again on a change.
        getSharedPreferences(BiblePreferences.Param.PREFS_KEY, Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so getIntent returns this intent, not the first one.
        setIntent(intent);
        openVerse(intent);
    }

    /**
     * Shows the page of the intent's chapter_id and subchapter_id, then, once that page's verses
     * are loaded, goes to its verse. False when the intent names no chapter.
     */
    private boolean openVerse(Intent intent) {
        if (!intent.hasExtra("chapter_id")) {
            return false;
        }
        // Drops a VerseRunnable still waiting on an earlier intent, so only the latest verse is
        // applied.
        handler.removeCallbacksAndMessages(null);
        // Database positions start at 1 and pager pages at 0, so position 1 is page 0.
        int page = dbHelper.getPositionByChapter(intent.getIntExtra("chapter_id", 0),
                intent.getIntExtra("subchapter_id", 0)) - 1;
        showPage(page);
        // Posted, not run now, because the page's fragment and its list come later.
        handler.post(new VerseRunnable(page, intent));
        return true;
    }

    private void showPage(int position) {
        // setCurrentItem calls onPageSelected only when the page changes.
        if (mPager.getCurrentItem() == position) {
            // Covers the page already shown, such as page 0 on a fresh pager, so the title and
            // saved page still update.
            onPageSelected(position);
        } else {
            mPager.setCurrentItem(position, false);
        }
    }

    /**
     * Titles the page "Book N" and keeps it as the page to reopen.
     */
    @Override
    public void onPageSelected(int position) {
        // The same +1 offset as in openVerse.
        ChapterSubChapterResult chapter = dbHelper.getChapterByPosition(position + 1);
        titleText.setText(chapter.getTitle() + " " + chapter.getSubChapter());
        preferences.setCurrentPageBible(position);
        // Saved on every page change, so the reader reopens here.
        preferences.save();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the three font keys rebuild pages; other keys in the file are ignored.
        if (BiblePreferences.Param.SIZE.equals(key) || BiblePreferences.Param.SPACING.equals(key)
                || BiblePreferences.Param.FONT_TYPE.equals(key)) {
            // Because getItemPosition returns POSITION_NONE, every page is built again.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                return;
            case R.id.scr_font_btn:
                DialogUtil.showFontStyleDialog(this);
                return;
            case R.id.scr_contents_btn:
                i = new Intent(this, MainContentActivity.class);
                i.putExtra("id", currentBook());
                break;
            case R.id.scr_search_btn:
                i = new Intent(this, SearchActivity.class);
                i.putExtra("search", currentBook());
                break;
            case R.id.scr_bookmarks_btn:
                i = new Intent(this, BookMarkActivity.class);
                break;
            case R.id.scr_notes_btn:
                i = new Intent(this, NoteActivity.class);
                break;
            case R.id.scr_highlights_btn:
                i = new Intent(this, HighlightActivity.class);
                break;
            case R.id.scr_reading_plan_btn:
                i = new Intent(this, ReadingPlanActivity.class);
                break;
            case R.id.scr_settings_btn:
                i = new Intent(this, SettingsActivity.class);
                i.putExtra("isbook", false);
                break;
        }
        // If the screen is already in the task, the activities above it are finished.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * The book id of the current page.
     */
    private int currentBook() {
        // The same +1 offset from pager page to database position.
        return dbHelper.getChapterByPosition(mPager.getCurrentItem() + 1).getChapter();
    }

    /**
     * Back first closes the verse toolbar of the current page.
     */
    @Override
    public void onBackPressed() {
        // null when the current page has not been built yet.
        MainSlideFragment page = pages.get(mPager.getCurrentItem());
        if (page != null && page.isMenuButtonShow()) {
            page.hideMenuButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending VerseRunnable from touching a destroyed activity, and drops the listener
        // registered in onCreate.
        handler.removeCallbacksAndMessages(null);
        getSharedPreferences(BiblePreferences.Param.PREFS_KEY, Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Waits until the page's list holds its verses (the fragment loads them in the background and
     * keeps no pending requests), then scrolls to rank, selects positionArray or opens the note.
     * Gives up after about five seconds.
     */
    private class VerseRunnable implements Runnable {

        int page;
        Intent intent;
        /**
         * 50 runs with 100 ms between them: 49 waits, about 4.9 seconds.
         */
        int tries = 50;

        public VerseRunnable(int page, Intent intent) {
            this.page = page;
            this.intent = intent;
        }

        @Override
        public void run() {
            MainSlideFragment fragment = pages.get(page);
            View view = fragment == null ? null : fragment.getView();
            ListView list = view == null ? null : (ListView) view.findViewById(R.id.lvData);
            // Not ready while the page, its view, its list or every verse is missing.
            if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) {
                if (--tries > 0) {
                    handler.postDelayed(this, 100);
                }
                return;
            }
            // Defaults to 0, the first verse.
            int rank = intent.getIntExtra("rank", 0);
            // A note extra wins, and selected is then ignored.
            if (intent.getBooleanExtra("note", false)) {
                fragment.scrollListToNote(intent.getIntExtra("chapter_id", 0),
                        intent.getIntExtra("subchapter_id", 0), rank);
            } else {
                fragment.scrollListTo(rank);
                if (intent.getBooleanExtra("selected", false)) {
                    fragment.setSomeItemSelected(intent.getStringArrayExtra("positionArray"));
                }
            }
        }
    }

    /**
     * Builds page i from the chapter getChapterByPosition(i + 1) names and keeps each live page
     * in pages.
     */
    class SlideAdapter extends FragmentStatePagerAdapter {

        public SlideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ChapterSubChapterResult chapter = dbHelper.getChapterByPosition(position + 1);
            return MainSlideFragment.create(chapter.getChapter(), chapter.getSubChapter());
        }

        @Override
        public int getCount() {
            // Read from the database on each call.
            return dbHelper.getTotalPagesCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored from saved state, so pages holds those too.
            MainSlideFragment page = (MainSlideFragment) super.instantiateItem(container, position);
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed so pages never holds a destroyed page; a missing entry reads as not ready.
            pages.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Every page is rebuilt on notifyDataSetChanged, so new font settings reach all of them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
