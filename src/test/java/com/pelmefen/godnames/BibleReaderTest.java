/*
 * Checks MainActivity as a chapter reader. It covers page swiping, reopening at the last page
 * read, the floating verse toolbar (bookmark, highlight colours, underline, note, copy, share,
 * close) and the long-press verse dialog. The helpers row, rowText and bookmarked inflate a fresh
 * row from the list adapter to read a verse's current marks. act opens the toolbar and presses one
 * of its buttons. Results are checked on the views, the clipboard, the started Intents and through
 * DataBaseHelper queries.
 */
package com.pelmefen.godnames;

import static com.pelmefen.godnames.TestSupport.dialogText;
import static com.pelmefen.godnames.TestSupport.openBible;
import static com.pelmefen.godnames.TestSupport.selectedVerses;
import static com.pelmefen.godnames.TestSupport.shownPage;
import static com.pelmefen.godnames.TestSupport.shownVerses;
import static com.pelmefen.godnames.TestSupport.tapRow;
import static com.pelmefen.godnames.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.db.DataBaseHelper;
import com.example.item.BookMarkItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The Bible reader: chapter pages, the last page reopened, and the verse toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleReaderTest {

    /**
     * Each test gets its own instance, so these fields are rebuilt per test. The plain Intent
     * carries no extras, which lets the reader pick its page by itself.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Intent bible = new Intent(context, MainActivity.class);

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void readsChapterPagesAndReopensTheLastOne() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, bible);
        MainActivity reader = controller.setup().get();
        // waitFor polls until the shown page's list exists and holds Genesis 1's four verses,
        // because the list may be filled after setup returns.
        TestSupport.waitFor(() -> shownVerses(reader) != null && shownVerses(reader).getAdapter().getCount() == 4);
        assertEquals("Genesis 1", text(reader, R.id.title_text));
        // The reader's pager holds six chapter pages in all.
        assertEquals(6, ((ViewPager) reader.findViewById(R.id.main_page_frame_container)).getAdapter().getCount());

        ((ViewPager) reader.findViewById(R.id.main_page_frame_container)).setCurrentItem(1);
        // Selecting page 1 shows Genesis 2, which has three verses.
        TestSupport.waitFor(() -> shownVerses(reader) != null && shownVerses(reader).getAdapter().getCount() == 3);
        assertEquals("Genesis 2", text(reader, R.id.title_text));
        // The first reader is fully destroyed before a second one opens with the same extra-less
        // Intent. That second reader lands on Genesis 2, so the last page read outlives the
        // activity instance.
        controller.pause().stop().destroy();

        assertEquals("Genesis 2", text(openBible(bible), R.id.title_text));
    }

    @Test
    public void toolbarBookmarksAndHighlightsSelectedVerses() throws Exception {
        MainActivity reader = openBible(bible);
        ListView list = shownVerses(reader);
        DataBaseHelper db = new DataBaseHelper(context);

        // Tapping a row toggles its selection. selectedVerses reports verse numbers, so rows 0 and
        // 1 give [1, 2], and the toolbar's fab appears once anything is selected.
        tapRow(list, 0);
        tapRow(list, 1);
        assertEquals(View.VISIBLE, shownPage(reader).findViewById(R.id.fabtoolbar_fab).getVisibility());
        assertEquals("[1, 2]", selectedVerses(list).toString());
        act(reader, R.id.tl_bookmark);
        assertTrue(bookmarked(list, 0) && bookmarked(list, 1));
        // The bookmark action clears the selection, so this tap selects verse 1 alone. Bookmarking
        // again removes only its mark and leaves verse 2 bookmarked.
        tapRow(list, 0);
        act(reader, R.id.tl_bookmark);
        assertTrue(!bookmarked(list, 0) && bookmarked(list, 1));

        // Each action here acts on a single freshly tapped verse: row 2 (verse 3) green, row 1
        // (verse 2) red, and row 3 (verse 4) underlined.
        tapRow(list, 2);
        act(reader, R.id.rainbow_green);
        tapRow(list, 1);
        act(reader, R.id.rainbow_red);
        tapRow(list, 3);
        act(reader, R.id.tl_underline);
        // getHighlights is queried with the keys 4 and 7. Each must return exactly one entry,
        // whose positions 3 and 2 are the verse numbers that were marked.
        assertEquals(3, only(db.getHighlights(4)).getPosition());
        assertEquals(2, only(db.getHighlights(7)).getPosition());
        // The underline shows as exactly one UnderlineSpan over the whole text of row 3.
        assertEquals(1, ((Spanned) rowText(list, 3)).getSpans(0, rowText(list, 3).length(),
                UnderlineSpan.class).length);

        // tl_off removes verse 3's mark, so the key-4 query is empty, and the key-0 query still
        // returns the two remaining entries.
        tapRow(list, 2);
        act(reader, R.id.tl_off);
        assertTrue(db.getHighlights(4).isEmpty());
        assertEquals(2, db.getHighlights(0).size());
    }

    @Test
    public void toolbarNoteSavesWarnsOnBlankAndDeletes() throws Exception {
        MainActivity reader = openBible(bible);
        ListView list = shownVerses(reader);

        // Row 1 is verse 2, so the note dialog's title reads Genesis 1:2.
        tapRow(list, 1);
        act(reader, R.id.tl_note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Genesis 1:2", dialogText(R.id.note_dialog_title_text));
        // Pressing done with a blank note toasts the note string and keeps the dialog open for
        // input.
        dialog.findViewById(R.id.add_note_done_btn).performClick();
        assertEquals(context.getString(R.string.note), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.add_a_note_edit)).setText(" Why? ");
        dialog.findViewById(R.id.add_note_done_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Why?", new DataBaseHelper(context).getNote(1, 1, 2));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.text_item_note).getVisibility());

        // Reopening the note on the same verse fills the edit box with the saved text. Delete
        // removes it from the database and hides the icon.
        tapRow(list, 1);
        act(reader, R.id.tl_note);
        assertEquals("Why?", dialogText(R.id.add_a_note_edit));
        ShadowDialog.getLatestDialog().findViewById(R.id.add_note_delete_btn).performClick();
        assertNull(new DataBaseHelper(context).getNote(1, 1, 2));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.text_item_note).getVisibility());

        // A reader destroyed with the dialog open, as by a rotation, does not block the next one's.
        tapRow(list, 1);
        // The note dialog is left open while the reader is recreated. The next reader must build a
        // new dialog rather than hand back the old one.
        act(reader, R.id.tl_note);
        Dialog left = ShadowDialog.getLatestDialog();
        reader.recreate();
        MainActivity next = openBible(bible);
        tapRow(shownVerses(next), 1);
        act(next, R.id.tl_note);
        assertNotSame(left, ShadowDialog.getLatestDialog());
    }

    @Test
    public void toolbarCopiesSharesAndCloses() throws Exception {
        MainActivity reader = openBible(bible);
        ListView list = shownVerses(reader);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Copying verses 1 and 2 gives a header with the range "1-2", then one line per verse
        // prefixed with its number in brackets, joined by newlines.
        tapRow(list, 0);
        tapRow(list, 1);
        act(reader, R.id.tl_copy);
        assertEquals("Genesis 1:1-2\n[1]At the very beginning, God made the sky above and the earth below."
                        + "\n[2]The land had no shape and lay in darkness, while the breath of God hovered over the waters.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // Copy leaves the selection in place, so these taps clear verses 1 and 2 and add verse 4.
        // The share text therefore has a single-verse header and one line.
        tapRow(list, 0);
        tapRow(list, 1);
        tapRow(list, 3);
        act(reader, R.id.tl_share);
        Intent send = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Genesis 1:4\n[4]God saw that the light was good, and he set it apart from the dark.",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Closing hides the toolbar and empties the selection even though a verse was selected.
        tapRow(list, 2);
        act(reader, R.id.tl_close);
        assertEquals(View.GONE, shownPage(reader).findViewById(R.id.fabtoolbar_toolbar).getVisibility());
        assertTrue(selectedVerses(list).isEmpty());
    }

    @Test
    public void longPressShowsTheVerseToShareOrCopy() throws Exception {
        MainActivity reader = openBible(bible);
        ListView list = shownVerses(reader);
        // The long click is sent for position 2 with id 3. The dialog shows the verse number, a
        // space and the text of verse 3.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 3);
        TextView verse = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        assertEquals("3 God spoke: Let light appear. And light was there.", verse.getText().toString());

        // An action mode is started with the TextView's own selection callback so that its menu,
        // holding the share and copy items, exists to be clicked.
        ActionMode mode = verse.startActionMode(verse.getCustomSelectionActionModeCallback());
        verse.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_item_share));
        Intent send = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(verse.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        // The copy item puts the dialog's text on the clipboard and also dismisses the dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 1);
        verse = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        mode = verse.startActionMode(verse.getCustomSelectionActionModeCallback());
        verse.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_item_copy));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 At the very beginning, God made the sky above and the earth below.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A null convertView makes the adapter inflate a new row from its current data. This reads
     * marks the on-screen rows may not have redrawn yet.
     */
    private static View row(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    private static CharSequence rowText(ListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.item_text2)).getText();
    }

    /**
     * A verse counts as bookmarked only while its bookmark icon is VISIBLE; INVISIBLE or GONE both
     * count as unmarked.
     */
    private static boolean bookmarked(ListView list, int index) {
        return row(list, index).findViewById(R.id.text_item_bookmark).getVisibility() == View.VISIBLE;
    }

    /** Opens the verse toolbar with its button and presses one of its buttons. */
    private static void act(MainActivity reader, int button) {
        // The fab must be clicked first, because the toolbar buttons are reached only once the
        // toolbar is VISIBLE.
        shownPage(reader).findViewById(R.id.fabtoolbar_fab).performClick();
        assertEquals(View.VISIBLE, shownPage(reader).findViewById(R.id.fabtoolbar_toolbar).getVisibility());
        shownPage(reader).findViewById(button).performClick();
        // Idling after the press lets work the button posted to the main looper finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BookMarkItem only(List<BookMarkItem> items) {
        // The assertion makes the calling check fail loudly when a query returns zero or several
        // entries, instead of silently using the first.
        assertEquals(1, items.size());
        return items.get(0);
    }
}
