/*
 * Checks the Bible's list screens under Robolectric. Marks are written directly with
 * DataBaseHelper, with verses found by book, chapter and verse number. The lists fill after
 * onCreate, so each test waits for the adapter and its rows before reading titles. Each then
 * filters by typing, taps a row and checks the intent sent to MainActivity; for notes it also
 * checks the dialog the reader reopens. Highlight checks also cover the colour spinner and
 * destroying the screen while a load is queued, and the reading plan checks cover ticks, the
 * percentage and the reset.
 */
package com.pelmefen.godnames;

import static com.pelmefen.godnames.TestSupport.answer;
import static com.pelmefen.godnames.TestSupport.assertVerse;
import static com.pelmefen.godnames.TestSupport.dialogText;
import static com.pelmefen.godnames.TestSupport.filter;
import static com.pelmefen.godnames.TestSupport.openBible;
import static com.pelmefen.godnames.TestSupport.rows;
import static com.pelmefen.godnames.TestSupport.startedIntent;
import static com.pelmefen.godnames.TestSupport.tapRow;
import static com.pelmefen.godnames.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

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
        TestSupport.reset();
    }

    /** A verse's row id, found the way the toolbar finds it: book, chapter, verse. */
    private long verse(int book, int chapter, int position) {
        return db.getPositionIdByChapter(book, chapter, position);
    }

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The rows' titles once the list shows all its adapter's rows. */
    private static List<String> titles(ListView list) throws Exception {
        // rows reads child views, so this waits until every adapter row has one before reading
        // titles.
        TestSupport.waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        return rows(list, R.id.bookmark_item_title);
    }

    /** Taps a row and returns the intent it sends to the reader. */
    private static Intent tap(Activity activity, ListView list, int row) {
        tapRow(list, row);
        return startedIntent(activity, MainActivity.class);
    }

    @Test
    public void bookmarksListFilterAndOpenTheVerse() throws Exception {
        db.addRemoveBookmark(verse(1, 1, 2));
        db.addRemoveBookmark(verse(3, 2, 3));
        BookMarkActivity activity = start(BookMarkActivity.class);
        ListView list = activity.findViewById(R.id.lv_bookmarks_result);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The order of unfiltered rows is not fixed here, so the titles are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("Genesis 1 : 2", "John 2 : 3")), new HashSet<>(titles(list)));

        // The filter ignores case, so "JOH" keeps only the John row.
        filter(activity, "JOH");
        assertEquals(Arrays.asList("John 2 : 3"), titles(list));
        Intent intent = tap(activity, list, 0);
        // In each tap here, the last expected number is one less than the verse in the title: John
        // 2 : 3 gives 3, 2, 2.
        assertVerse(intent, 3, 2, 2);
        assertEquals("John 2", text(openBible(intent), R.id.title_text));
    }

    @Test
    public void noteWithQuestionMarkListsAndOpensItsDialog() throws Exception {
        db.addNote(verse(1, 1, 2), "Why?");
        db.addNote(verse(2, 1, 1), "Families");
        NoteActivity activity = start(NoteActivity.class);
        ListView list = activity.findViewById(R.id.lv_bookmarks_result);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(new HashSet<>(Arrays.asList("Genesis 1 : 2", "Exodus 1 : 1")), new HashSet<>(titles(list)));

        filter(activity, "gen");
        assertEquals(Arrays.asList("Genesis 1 : 2"), titles(list));
        assertEquals(Arrays.asList("Why?"), rows(list, R.id.bookmark_item_text));
        Intent intent = tap(activity, list, 0);
        assertVerse(intent, 1, 1, 1);
        // The note extra makes the reader open the note dialog for the verse.
        assertTrue(intent.getBooleanExtra("note", false));

        openBible(intent);
        // Idles the looper in 100 ms steps until the note dialog appears, because it is not shown
        // at once.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() instanceof AddANoteDialog;
        });
        // The dialog title has no spaces around the colon, unlike the list rows.
        assertEquals("Genesis 1:2", dialogText(R.id.note_dialog_title_text));
        assertEquals("Why?", dialogText(R.id.add_a_note_edit));
    }

    @Test
    public void highlightsFilteredByColourAndTyping() throws Exception {
        db.addHighLight(verse(1, 1, 1), 5);
        db.addHighLight(verse(3, 1, 3), 5);
        db.addHighLight(verse(2, 1, 2), 7);
        ActivityController<HighlightActivity> controller = Robolectric.buildActivity(HighlightActivity.class).setup();
        HighlightActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_highlights_result);
        Spinner colours = activity.findViewById(R.id.highlight_spinner);
        // Three highlights in two colours, and the unfiltered list shows all three.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // Spinner position 5 keeps the two colour-5 rows; position 1 matches none, so the empty
        // view replaces the list.
        colours.setSelection(5);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(new HashSet<>(Arrays.asList("Genesis 1 : 1", "John 1 : 3")), new HashSet<>(titles(list)));
        filter(activity, "john");
        assertEquals(Arrays.asList("John 1 : 3"), titles(list));
        assertVerse(tap(activity, list, 0), 3, 1, 2);

        colours.setSelection(1);
        View none = activity.findViewById(R.id.no_entries_highlights);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // Leaving while a load runs closes its dialog, and the load no longer touches the screen.
        List<Runnable> loading = new ArrayList<>();
        // Queuing the tasks instead of running them keeps the load pending and its progress dialog
        // open.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        // Calls the listener directly, because selecting the same position again would not trigger
        // a new load.
        colours.getOnItemSelectedListener().onItemSelected(colours, null, 5, 5);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        controller.destroy();
        assertFalse(progress.isShowing());
        // The queued load runs only after destroy, and the list must stay hidden from the earlier
        // empty result.
        loading.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void readingPlanOfThreePagesIsFinishedWhenAllAreTicked() throws Exception {
        // With num set to 1 on every bible_chapter row, the plan lists three rows; ticking all
        // three reaches 100 and shows the finished toast.
        db.getWritableDatabase().execSQL("UPDATE bible_chapter SET num = 1");
        ReadingPlanActivity activity = start(ReadingPlanActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        for (int row = 0; row < 3; row++) {
            tapRow(list, row);
        }
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals(activity.getString(R.string.reading_plan_3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingPlanTicksFollowThePercentageAndReset() throws Exception {
        ReadingPlanActivity activity = start(ReadingPlanActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        TextView percentage = activity.findViewById(R.id.txt_percentage);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 3);
        assertEquals("Genesis 1", ((TextView) list.getChildAt(0)).getText().toString());

        // Row 3 is ticked and then unticked, leaving rows 0 and 1: 2 of the 6 pages is 33.33 %.
        for (int row : new int[]{0, 3, 1, 3}) {
            tapRow(list, row);
        }
        assertEquals("Finished: 33.33 %", percentage.getText().toString());
        assertEquals(33.33f, BiblePreferences.getInstance().getReadingPlan(), 0.01f);
        assertEquals(2, db.getReadingPlanSelected().size());

        // The search button asks to reset the plan; confirming clears every tick, the shown
        // percentage and the stored value.
        activity.findViewById(R.id.search_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> list.getCheckedItemCount() == 0 && list.getChildCount() > 3);
        assertEquals("Finished: 0.00 %", percentage.getText().toString());
        assertEquals(0f, BiblePreferences.getInstance().getReadingPlan(), 0f);
        assertTrue(db.getReadingPlanSelected().isEmpty());
    }
}
