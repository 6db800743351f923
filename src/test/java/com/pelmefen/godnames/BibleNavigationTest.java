/*
 * Drives the Bible reader's contents and search screens under Robolectric. Each path starts from a
 * MainActivity button and reaches the started screen through TestSupport.follow. The contents test
 * walks the three ViewPager tabs, reading each tab's list through grid and titles. The search test
 * toggles the ot, nt, exactPhrase and ct checkboxes and reads the result ids through found, which
 * waits for the progress dialog to close. Both tests end by opening the Intent the screen started
 * and checking that the reader shows John 2.
 */
package com.pelmefen.godnames;

import static com.pelmefen.godnames.TestSupport.assertVerse;
import static com.pelmefen.godnames.TestSupport.follow;
import static com.pelmefen.godnames.TestSupport.openBible;
import static com.pelmefen.godnames.TestSupport.press;
import static com.pelmefen.godnames.TestSupport.startedIntent;
import static com.pelmefen.godnames.TestSupport.tapRow;
import static com.pelmefen.godnames.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fragment.ChapterFragment;
import com.example.fragment.SubChapterFragment;
import com.example.fragment.SubSubChapterFragment;
import com.example.item.ChapterItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ways into the Bible reader: the contents screen and the search, both opened
 * from the reader's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleNavigationTest {

    @After
    public void tearDown() {
        // JUnit runs @After methods even when the test fails, so TestSupport.reset runs after
        // every test whatever its outcome.
        TestSupport.reset();
    }

    @Test
    public void contentsTabsOpenTheReaderAtAVerse() throws Exception {
        MainActivity reader = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(reader, R.id.scr_contents_btn);
        MainContentActivity contents = follow(reader, MainContentActivity.class);
        ViewPager tabs = (ViewPager) contents.findViewById(R.id.main_page_frame_container);
        assertEquals("Genesis", text(contents, R.id.title_text));
        // The book tab lists the three books in this order, so row index 2 below is John.
        assertEquals(Arrays.asList("Genesis", "Exodus", "John"), titles(grid(contents, ChapterFragment.class)));

        // Tapping John moves the pager to tab 1 and puts the book name in the title; the chapter
        // tab then lists chapters "1" and "2".
        tapRow(grid(contents, ChapterFragment.class), 2);
        assertEquals("John", text(contents, R.id.title_text));
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(Arrays.asList("1", "2"), titles(grid(contents, SubChapterFragment.class)));

        // Row 1 is chapter "2", so the title becomes "John 2" and the pager moves on to the verse
        // tab at index 2.
        tapRow(grid(contents, SubChapterFragment.class), 1);
        assertEquals("John 2", text(contents, R.id.title_text));
        assertEquals(2, tabs.getCurrentItem());
        assertEquals(Arrays.asList("1", "2", "3", "4"), titles(grid(contents, SubSubChapterFragment.class)));

        // Row 2 holds the verse titled "3". The started Intent must carry the values 3, 2, 2, the
        // same values the search and verse-of-day paths expect.
        tapRow(grid(contents, SubSubChapterFragment.class), 2);
        Intent verse = startedIntent(contents, MainActivity.class);
        assertVerse(verse, 3, 2, 2);
        assertEquals("John 2", text(openBible(verse), R.id.title_text));
    }

    @Test
    public void searchFindsWordsOrPhraseInTheTickedPartsAndOpensAVerse() throws Exception {
        // Page 4 of the reader's pager is selected before search opens, and the search screen's
        // txt_ct label then reads John, so the page shown decides that label.
        MainActivity reader = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) reader.findViewById(R.id.main_page_frame_container)).setCurrentItem(4);
        press(reader, R.id.scr_search_btn);
        SearchActivity search = follow(reader, SearchActivity.class);
        TextView query = (TextView) search.findViewById(R.id.search_page_search_text);
        assertEquals("John", text(search, R.id.txt_ct));

        // Nothing is ticked yet, so the search only shows the search_option toast and the results
        // header stays hidden.
        query.setText("light");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_option), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_result_header_text).getVisibility());

        // Each checkbox press runs the search again. ot alone finds ids 3 and 4, adding nt gives
        // all four, and unticking ot leaves 15 and 16, so the ticked parts add up.
        assertEquals(Arrays.asList(3, 4), found(search, () -> press(search, R.id.ot_checkBox)));
        assertEquals("Showing 2 results", text(search, R.id.search_result_header_text));
        assertEquals(Arrays.asList(3, 4, 15, 16), found(search, () -> press(search, R.id.nt_checkBox)));
        assertEquals("Showing 4 results", text(search, R.id.search_result_header_text));
        assertEquals(Arrays.asList(15, 16), found(search, () -> press(search, R.id.ot_checkBox)));

        // With exactPhrase off, both words must appear, which only verse 15 satisfies; ticking
        // exactPhrase then leaves no result for the pair.
        query.setText("light darkness");
        assertEquals(Arrays.asList(15), found(search, () -> query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
        assertEquals(Arrays.asList(), found(search, () -> press(search, R.id.exactPhraseCheckBox)));
        assertEquals("Showing 0 results", text(search, R.id.search_result_header_text));

        query.setText("water");
        // Ticking ct adds to nt, which is still ticked, and together they find ids 18 and 19 for
        // "water". Row 1 below is id 19.
        assertEquals(Arrays.asList(18, 19), found(search, () -> press(search, R.id.ct_checkBox)));
        tapRow((ListView) search.findViewById(R.id.lv_search_result), 1);
        Intent verse = startedIntent(search, MainActivity.class);
        assertVerse(verse, 3, 2, 2);
        assertEquals("John 2", text(openBible(verse), R.id.title_text));
    }

    /** The list of the tab fragment of that class now shown. */
    private static AbsListView grid(FragmentActivity activity, Class<? extends Fragment> tab) {
        // Idling the main looper first runs any pending fragment transactions and pager moves, so
        // the fragment of the newly selected tab is added and has its view.
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment of the given class that is added and has a view wins. If none
        // qualifies, the method falls through and returns null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.isAdded() && f.getView() != null) {
                return (AbsListView) f.getView().findViewById(R.id.gridview);
            }
        }
        return null;
    }

    /**
     * The titles are read in adapter order, and each item is cast to ChapterItem, so the grid's
     * adapter must hold only ChapterItem objects.
     */
    private static List<String> titles(AbsListView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((ChapterItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Does what starts a search, waits for it and returns the verse ids found. */
    private static List<Integer> found(SearchActivity search, Runnable action) throws Exception {
        action.run();
        // The latest dialog right after the action is taken to be the search's progress dialog.
        // waitFor polls until that dialog is no longer showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        // The header must be visible once any search has finished, including one with zero
        // results.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_header_text).getVisibility());
        List<Integer> ids = new ArrayList<>();
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // A CursorAdapter's getItem moves the shared cursor to row i and returns it, so the
            // _id is read before the next iteration moves it again.
            Cursor row = (Cursor) results.getAdapter().getItem(i);
            ids.add(row.getInt(row.getColumnIndexOrThrow("_id")));
        }
        return ids;
    }
}
