/*
 * Covers the reader's search, bookmarks, notes and reading plan screens. Each test launches the
 * reader and walks into the next screen with follow or startedIntent. Search results and plan rows
 * fill in off the test's own steps, so the test polls with TestSupport.waitFor before reading
 * rows. loadPages calls each pager WebView's onPageFinished itself and records the script each
 * page then ran, keyed by the start of the page's first paragraph. The notes list is driven
 * through an ActivityController, so the test can pause it while a note is open and resume it
 * afterwards to see the list reload.
 */
package com.pelmefen.godnames;

import static com.pelmefen.godnames.TestSupport.answer;
import static com.pelmefen.godnames.TestSupport.follow;
import static com.pelmefen.godnames.TestSupport.launch;
import static com.pelmefen.godnames.TestSupport.rows;
import static com.pelmefen.godnames.TestSupport.startedIntent;
import static com.pelmefen.godnames.TestSupport.tapRow;
import static com.pelmefen.godnames.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The book's search, bookmarks, notes and reading plan, each reached from the reader,
 * with the cases these paths must get right: a search finding nothing after one that found
 * rows, the highlight decided by each page's own chapter, deleting the last note.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSearchNotesTest {

    /**
     * The exact script expected only on the page of the chapter picked in a search for "covenant".
     */
    private static final String HIGHLIGHT = "javascript:highlightSearch('covenant',false)";
    /**
     * Shape of the dates shown in bookmark and note rows: four digits, dash, two, dash, two, a
     * space, then two digits, a colon and two digits.
     */
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void searchAllChaptersShowsCountsAndExcerptsThenAnEmptyResult() throws Exception {
        BookSearchActivity search = openSearch();
        EditText query = search.findViewById(R.id.edt_search);
        ListView results = search.findViewById(R.id.lsv_chapter);
        // Pressing done with an empty query only shows a toast. No search runs and no rows appear.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please Enter Search", ShadowToast.getTextOfLatestToast());

        query.setText("covenant");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The search finishes after the editor action returns, so the rows are polled until both
        // results are there.
        TestSupport.waitFor(() -> results.getCount() == 2);
        // Each result row is a chapter title followed by its match count in parentheses: one match
        // for "God the Creator" and two for "I Am Who I Am".
        assertEquals(Arrays.asList("God the Creator (1)", "I Am Who I Am (2)"), rows(results, R.id.txt_search_title));
        List<String> excerpts = rows(results, R.id.txt_search_content);
        // Each excerpt starts at the matched word itself, not at the start of its paragraph.
        assertTrue(excerpts.get(0).startsWith("covenant later grows out of the same care."));
        assertTrue(excerpts.get(1).startsWith("covenant with every generation."));

        // A search that finds nothing must clear the two earlier rows as well as show its toast.
        // The test checks that the count falls to zero.
        query.setText("Pharaoh");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor(() -> "Search not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, results.getCount());
        // Measuring and laying out the list with its empty adapter checks that the zero-row case
        // draws without throwing.
        layout(results);
    }

    @Test
    public void searchInPickedChaptersHighlightsOnlyThePickedPageUntilBack() throws Exception {
        BookSearchActivity search = openSearch();
        EditText query = search.findViewById(R.id.edt_search);
        ListView results = search.findViewById(R.id.lsv_chapter);
        query.setText("covenant");
        // Picking "selected chapters" opens a chapter picker. Confirming it with nothing ticked
        // gives the toast below. Idling the looper lets that toast post.
        search.findViewById(R.id.radio_selected_chapters).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Select atleast one chapter", ShadowToast.getTextOfLatestToast());

        // In selected-chapters mode, done reopens the picker instead of searching straight away.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        ListView chapters = pick.getListView();
        assertEquals("God the Creator", chapters.getAdapter().getItem(1).toString());
        tapRow(chapters, 1);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> results.getCount() == 1);
        assertEquals(Arrays.asList("God the Creator (1)"), rows(results, R.id.txt_search_title));

        // Tapping a result opens the reader on that chapter. The reader's pager holds three pages:
        // the picked one and its neighbours.
        tapRow(results, 0);
        BookMainActivity reader = follow(search, BookMainActivity.class);
        assertEquals("God the Creator", text(reader, R.id.txt_title));
        Map<String, String> scripts = loadPages(reader);
        assertEquals(3, scripts.size());
        // Only the page whose chapter was picked runs the highlight script. Removing its entry
        // leaves the two neighbours, and both must have run no script (null).
        assertEquals(HIGHLIGHT, scripts.remove("The Creator is named"));
        assertEquals(Arrays.asList(null, null), new ArrayList<>(scripts.values()));

        Dialog shown = ShadowDialog.getLatestDialog();
        // The first back press only clears the highlight: the reader is not finishing and no new
        // dialog appears. After that, reloading runs no script on any of the three pages.
        reader.onBackPressed();
        assertFalse(reader.isFinishing());
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList(null, null, null), new ArrayList<>(loadPages(reader).values()));
    }

    @Test
    public void bookmarkButtonTogglesAndTheListOpensThePage() {
        BookMainActivity reader = launch();
        ImageView bookmark = reader.findViewById(R.id.bookmark_btn);
        // Each tap toggles the bookmark for the page shown. The icon swaps between bookmark_hover
        // for added and bookmark_white for removed, and a toast reports each change.
        bookmark.performClick();
        assertEquals("Added to Bookmark", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bookmark_hover, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        bookmark.performClick();
        assertEquals("Removed from Bookmark", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bookmark_white, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        // The third tap bookmarks page 0 again. The two next taps then reach "I Am Who I Am",
        // whose icon must start white because the icon follows the page shown.
        bookmark.performClick();
        reader.findViewById(R.id.img_next).performClick();
        reader.findViewById(R.id.img_next).performClick();
        assertEquals(R.drawable.bookmark_white, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        bookmark.performClick();

        reader.findViewById(R.id.menu_bookmarks).performClick();
        BookBookMarkActivity marks = follow(reader, BookBookMarkActivity.class);
        ListView list = marks.findViewById(R.id.lsv_chapter);
        // Only the two pages left bookmarked are listed, in page order, and each row has a date
        // matching DATE.
        assertEquals(Arrays.asList("Why Names Matter", "I Am Who I Am"), rows(list, R.id.txt_row_chapter));
        for (String date : rows(list, R.id.txt_row_date)) {
            assertTrue(date, date.matches(DATE));
        }
        tapRow(list, 1);
        BookMainActivity page = follow(marks, BookMainActivity.class);
        assertEquals("I Am Who I Am", text(page, R.id.txt_title));
    }

    @Test
    public void notesAreSavedListedOpenedAndDeletedButBlankOnesAreNot() {
        BookMainActivity reader = launch();
        writeNote(reader, "Why Names Matter", "Names carry promises");
        reader.findViewById(R.id.img_next).performClick();
        // A note of blanks only is not saved, so the list below has two rows and skips "God the
        // Creator".
        writeNote(reader, "God the Creator", "   ");
        reader.findViewById(R.id.img_next).performClick();
        writeNote(reader, "I Am Who I Am", "Moses asked for a name");

        reader.findViewById(R.id.menu_notes).performClick();
        Intent open = startedIntent(reader, BookNoteActivity.class);
        // The notes screen is built from the started intent through a controller, so the test can
        // pause and resume it around the note screen.
        ActivityController<BookNoteActivity> notes = Robolectric.buildActivity(BookNoteActivity.class, open).setup();
        ListView list = notes.get().findViewById(R.id.lsv_chapter);
        assertEquals(Arrays.asList("Why Names Matter", "I Am Who I Am"), rows(list, R.id.txt_row_chapter));
        assertTrue(rows(list, R.id.txt_row_date).get(1).matches(DATE));

        // Row 1 is the "I Am Who I Am" note. The note screen opens with the saved text in its edit
        // box.
        AddNoteBookActivity note = openNote(notes, 1);
        assertEquals("Moses asked for a name", text(note, R.id.add_a_note_edit));
        note.findViewById(R.id.add_note_delete_btn).performClick();
        assertTrue(note.isFinishing());
        // Resuming the list after the delete reloads it, and the deleted row is gone.
        notes.resume();
        assertEquals(Arrays.asList("Why Names Matter"), rows(list, R.id.txt_row_chapter));

        // Deleting the last note must leave an empty list and the "Notes not found" toast. The
        // empty list must still lay out without throwing.
        openNote(notes, 0).findViewById(R.id.add_note_delete_btn).performClick();
        notes.resume();
        assertEquals("Notes not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
        layout(list);
    }

    @Test
    public void readingPlanTicksFollowThePercentageAndResetAsksFirst() throws Exception {
        BookMainActivity reader = launch();
        reader.findViewById(R.id.menu_reading_plan).performClick();
        BookReadingPlanActivity plan = follow(reader, BookReadingPlanActivity.class);
        ListView list = plan.findViewById(R.id.listView);
        TextView percentage = plan.findViewById(R.id.txt_percentage);
        // The plan rows load in the background, so the test waits until all five chapters are laid
        // out before reading the percentage.
        TestSupport.waitFor(() -> list.getChildCount() == 5);
        assertEquals("Finished: 0.00 %", percentage.getText().toString());

        // With five chapters each tick is worth 20 percent: two ticks give 40.00, and unticking
        // row 1 brings it back to 20.00.
        tapRow(list, 0);
        tapRow(list, 1);
        assertEquals("Finished: 40.00 %", percentage.getText().toString());
        tapRow(list, 1);
        assertEquals("Finished: 20.00 %", percentage.getText().toString());
        // Row 3 is the paid chapter. Tapping it starts the purchase screen and leaves the row
        // unticked and the percentage unchanged.
        tapRow(list, 3);
        startedIntent(plan, PaidActivity.class);
        assertFalse(list.isItemChecked(3));
        assertEquals("Finished: 20.00 %", percentage.getText().toString());

        // The search button on the plan screen asks before resetting. Answering negative keeps
        // every tick.
        plan.findViewById(R.id.search_btn).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Finished: 20.00 %", percentage.getText().toString());
        // A fresh plan screen reloads the saved ticks, so only row 0 is checked and the percentage
        // is still 20.00.
        reader.findViewById(R.id.menu_reading_plan).performClick();
        BookReadingPlanActivity reopened = follow(reader, BookReadingPlanActivity.class);
        ListView reopenedList = reopened.findViewById(R.id.listView);
        TestSupport.waitFor(() -> reopenedList.getCount() == 5);
        assertTrue(reopenedList.isItemChecked(0));
        assertEquals(1, reopenedList.getCheckedItemCount());
        assertEquals("Finished: 20.00 %", text(reopened, R.id.txt_percentage));

        reopened.findViewById(R.id.search_btn).performClick();
        // Confirming the reset reloads the list. The wait covers the adapter being replaced and
        // all five rows coming back unticked.
        answer(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> reopenedList.getAdapter() != null && reopenedList.getCheckedItemCount() == 0
                && reopenedList.getCount() == 5);
        assertEquals("Finished: 0.00 %", text(reopened, R.id.txt_percentage));
    }

    private static BookSearchActivity openSearch() {
        BookMainActivity reader = launch();
        reader.findViewById(R.id.search_btn).performClick();
        return follow(reader, BookSearchActivity.class);
    }

    /** Lets every page of the reader finish loading; gives each page's text and the script it ran. */
    private static Map<String, String> loadPages(BookMainActivity reader) {
        // Idling lets the pager create its page views before their WebViews are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = reader.findViewById(R.id.main_page_frame_container);
        Map<String, String> scripts = new LinkedHashMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = pager.getChildAt(i).findViewById(R.id.content_web);
            // The shadow WebView never finishes a load on its own, so the client's onPageFinished
            // is called by hand. That call is where a page may evaluate its highlight script.
            shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
            String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
            // The key is the 20 characters after the first "<p>". For the picked chapter that is
            // exactly "The Creator is named", which is 20 characters long.
            String start = html.substring(html.indexOf("<p>") + 3, html.indexOf("<p>") + 23);
            // getLastEvaluatedJavascript stays null for a page that ran no script, which is what
            // the null entries in the checks rely on.
            scripts.put(start, shadowOf(web).getLastEvaluatedJavascript());
        }
        return scripts;
    }

    private static void writeNote(BookMainActivity reader, String title, String noteText) {
        reader.findViewById(R.id.note_btn).performClick();
        AddNoteBookActivity note = follow(reader, AddNoteBookActivity.class);
        // Checking the note screen's title makes sure the note is attached to the page the reader
        // shows.
        assertEquals(title, text(note, R.id.note_dialog_title_text));
        ((EditText) note.findViewById(R.id.add_a_note_edit)).setText(noteText);
        note.findViewById(R.id.add_note_done_btn).performClick();
        assertTrue(note.isFinishing());
    }

    /**
     * Tapping a row starts the note screen. Pausing the list mimics it leaving the foreground, so
     * a later resume reloads it.
     */
    private static AddNoteBookActivity openNote(ActivityController<BookNoteActivity> notes, int row) {
        tapRow((ListView) notes.get().findViewById(R.id.lsv_chapter), row);
        notes.pause();
        return follow(notes.get(), AddNoteBookActivity.class);
    }

    /**
     * Measures the view exactly 480 by 700 pixels and lays it out, so any fault in drawing the
     * list, including an empty one, surfaces in the test.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 700);
    }
}
