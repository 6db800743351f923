package com.pelmefen.godnames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
 * Ways into the Bible reader (jobs 16 and 17): the contents screen and the search, both opened
 * from the reader's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleNavigationTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void contentsTabsOpenTheReaderAtAVerse() throws Exception {
        MainActivity reader = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainContentActivity contents = (MainContentActivity) follow(reader, R.id.scr_contents_btn);
        ViewPager tabs = (ViewPager) contents.findViewById(R.id.main_page_frame_container);
        assertEquals("Genesis", title(contents));
        assertEquals(Arrays.asList("Genesis", "Exodus", "John"), titles(grid(contents, ChapterFragment.class)));

        tap(grid(contents, ChapterFragment.class), 2);
        assertEquals("John", title(contents));
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(Arrays.asList("1", "2"), titles(grid(contents, SubChapterFragment.class)));

        tap(grid(contents, SubChapterFragment.class), 1);
        assertEquals("John 2", title(contents));
        assertEquals(2, tabs.getCurrentItem());
        assertEquals(Arrays.asList("1", "2", "3", "4"), titles(grid(contents, SubSubChapterFragment.class)));

        tap(grid(contents, SubSubChapterFragment.class), 2);
        Intent verse = shadowOf(contents).getNextStartedActivity();
        assertEquals(3, verse.getIntExtra("chapter_id", 0));
        assertEquals(2, verse.getIntExtra("subchapter_id", 0));
        assertEquals(2, verse.getIntExtra("rank", 0));
        assertEquals("John 2", title(Robolectric.buildActivity(MainActivity.class, verse).setup().get()));
    }

    @Test
    public void searchFindsWordsOrPhraseInTheTickedPartsAndOpensAVerse() throws Exception {
        MainActivity reader = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) reader.findViewById(R.id.main_page_frame_container)).setCurrentItem(4);
        SearchActivity search = (SearchActivity) follow(reader, R.id.scr_search_btn);
        TextView text = (TextView) search.findViewById(R.id.search_page_search_text);
        assertEquals("John", ((TextView) search.findViewById(R.id.txt_ct)).getText().toString());

        text.setText("light");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_option), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_result_header_text).getVisibility());

        assertEquals(Arrays.asList(3, 4), found(search, () -> click(search, R.id.ot_checkBox)));
        assertEquals("Showing 2 results", header(search));
        assertEquals(Arrays.asList(3, 4, 15, 16), found(search, () -> click(search, R.id.nt_checkBox)));
        assertEquals("Showing 4 results", header(search));
        assertEquals(Arrays.asList(15, 16), found(search, () -> click(search, R.id.ot_checkBox)));

        text.setText("light darkness");
        assertEquals(Arrays.asList(15), found(search, () -> text.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
        assertEquals(Arrays.asList(), found(search, () -> click(search, R.id.exactPhraseCheckBox)));
        assertEquals("Showing 0 results", header(search));

        text.setText("water");
        assertEquals(Arrays.asList(18, 19), found(search, () -> click(search, R.id.ct_checkBox)));
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 19);
        Intent verse = shadowOf(search).getNextStartedActivity();
        assertEquals(3, verse.getIntExtra("chapter_id", 0));
        assertEquals(2, verse.getIntExtra("subchapter_id", 0));
        assertEquals(2, verse.getIntExtra("rank", 0));
        assertEquals("John 2", title(Robolectric.buildActivity(MainActivity.class, verse).setup().get()));
    }

    /** Presses a reader button and starts the screen it asks for. */
    private static Activity follow(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    /** The list of the tab fragment of that class now shown. */
    private static AbsListView grid(FragmentActivity activity, Class<? extends Fragment> tab) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.isAdded() && f.getView() != null) {
                return (AbsListView) f.getView().findViewById(R.id.gridview);
            }
        }
        return null;
    }

    private static List<String> titles(AbsListView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((ChapterItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static void tap(AbsListView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void click(Activity activity, int box) {
        activity.findViewById(box).performClick();
    }

    /** Does what starts a search, waits for it and returns the verse ids found. */
    private static List<Integer> found(SearchActivity search, Runnable action) throws Exception {
        action.run();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_header_text).getVisibility());
        List<Integer> ids = new ArrayList<>();
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) results.getAdapter().getItem(i);
            ids.add(row.getInt(row.getColumnIndexOrThrow("_id")));
        }
        return ids;
    }

    private static String header(SearchActivity search) {
        return ((TextView) search.findViewById(R.id.search_result_header_text)).getText().toString();
    }
}
