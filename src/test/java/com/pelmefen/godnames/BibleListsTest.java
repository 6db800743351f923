package com.pelmefen.godnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.db.DataBaseHelper;
import com.example.dialog.AddANoteDialog;
import com.example.util.BiblePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The Bible's lists: bookmarks, notes and highlights (seeded the way the verse toolbar stores
 * them), each filtered by typing and opening its verse, and the reading plan.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleListsTest {

    private DataBaseHelper db;

    @Before
    public void setUp() {
        db = new DataBaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        TestSupport.reset();
    }

    /** A verse's row id, found the way the toolbar finds it: book, chapter, verse. */
    private long verse(int book, int chapter, int position) {
        return db.getPositionIdByChapter(book, chapter, position);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static List<String> titles(ListView list) throws Exception {
        TestSupport.waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.bookmark_item_title)).getText().toString());
        }
        return titles;
    }

    /** Taps a row and returns the intent it sends to the reader. */
    private static Intent tap(Activity activity, ListView list, int row) throws Exception {
        TestSupport.waitFor(() -> list.getChildCount() > row);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertVerse(Intent intent, int book, int chapter, int rank) {
        assertEquals(book, intent.getIntExtra("chapter_id", -1));
        assertEquals(chapter, intent.getIntExtra("subchapter_id", -1));
        assertEquals(rank, intent.getIntExtra("rank", -1));
    }

    private static MainActivity openReader(Intent intent) throws Exception {
        MainActivity reader = start(MainActivity.class, intent);
        ListView verses = reader.findViewById(R.id.lvData);
        TestSupport.waitFor(() -> verses.getAdapter() != null && verses.getAdapter().getCount() > 0);
        return reader;
    }

    @Test
    public void bookmarksListFilterAndOpenTheVerse() throws Exception {
        db.addRemoveBookmark(verse(1, 1, 2));
        db.addRemoveBookmark(verse(3, 2, 3));
        BookMarkActivity activity = start(BookMarkActivity.class);
        ListView list = activity.findViewById(R.id.lv_bookmarks_result);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(new HashSet<>(Arrays.asList("Genesis 1 : 2", "John 2 : 3")), new HashSet<>(titles(list)));

        ((EditText) activity.findViewById(R.id.bookmarks_page_search_text)).setText("JOH");
        assertEquals(Arrays.asList("John 2 : 3"), titles(list));
        Intent intent = tap(activity, list, 0);
        assertVerse(intent, 3, 2, 2);
        assertEquals("John 2", ((TextView) openReader(intent).findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void noteWithQuestionMarkListsAndOpensItsDialog() throws Exception {
        db.addNote(verse(1, 1, 2), "Why?");
        db.addNote(verse(2, 1, 1), "Families");
        assertEquals("Why?", db.getNote(1, 1, 2));
        NoteActivity activity = start(NoteActivity.class);
        ListView list = activity.findViewById(R.id.lv_bookmarks_result);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(new HashSet<>(Arrays.asList("Genesis 1 : 2", "Exodus 1 : 1")), new HashSet<>(titles(list)));

        ((EditText) activity.findViewById(R.id.bookmarks_page_search_text)).setText("gen");
        assertEquals(Arrays.asList("Genesis 1 : 2"), titles(list));
        assertEquals("Why?", ((TextView) list.getChildAt(0).findViewById(R.id.bookmark_item_text)).getText().toString());
        Intent intent = tap(activity, list, 0);
        assertVerse(intent, 1, 1, 1);
        assertTrue(intent.getBooleanExtra("note", false));

        openReader(intent);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() instanceof AddANoteDialog;
        });
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("Genesis 1:2", ((TextView) note.findViewById(R.id.note_dialog_title_text)).getText().toString());
        assertEquals("Why?", ((EditText) note.findViewById(R.id.add_a_note_edit)).getText().toString());
    }

    @Test
    public void highlightsFilteredByColourAndTyping() throws Exception {
        db.addHighLight(verse(1, 1, 1), 5);
        db.addHighLight(verse(3, 1, 3), 5);
        db.addHighLight(verse(2, 1, 2), 7);
        HighlightActivity activity = start(HighlightActivity.class);
        ListView list = activity.findViewById(R.id.lv_highlights_result);
        Spinner colours = activity.findViewById(R.id.highlight_spinner);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        colours.setSelection(5);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(new HashSet<>(Arrays.asList("Genesis 1 : 1", "John 1 : 3")), new HashSet<>(titles(list)));
        ((EditText) activity.findViewById(R.id.bookmarks_page_search_text)).setText("john");
        assertEquals(Arrays.asList("John 1 : 3"), titles(list));
        assertVerse(tap(activity, list, 0), 3, 1, 2);

        colours.setSelection(1);
        View none = activity.findViewById(R.id.no_entries_highlights);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void readingPlanTicksFollowThePercentageAndReset() throws Exception {
        ReadingPlanActivity activity = start(ReadingPlanActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        TextView percentage = activity.findViewById(R.id.txt_percentage);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 3);
        assertEquals("Genesis 1", ((TextView) list.getChildAt(0)).getText().toString());

        for (int row : new int[]{0, 3, 1, 3}) {
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        }
        assertEquals("Finished: 33.33 %", percentage.getText().toString());
        assertEquals(33.33f, BiblePreferences.getInstance().getReadingPlan(), 0.01f);
        assertEquals(2, db.getReadingPlanSelected().size());

        activity.findViewById(R.id.search_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getCheckedItemCount() == 0 && list.getChildCount() > 3);
        assertEquals("Finished: 0.00 %", percentage.getText().toString());
        assertEquals(0f, BiblePreferences.getInstance().getReadingPlan(), 0f);
        assertTrue(db.getReadingPlanSelected().isEmpty());
    }
}
