package com.pelmefen.godnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Bible reader (jobs 14 and 15): chapter pages, opening at a verse, and the verse toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.reset();
    }

    @Test
    public void readsChapterPagesAndReopensTheLastOne() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity reader = open(controller);
        assertEquals("Genesis 1", title(reader));
        assertEquals(4, list(reader).getAdapter().getCount());
        assertEquals(6, ((ViewPager) reader.findViewById(R.id.main_page_frame_container)).getAdapter().getCount());

        ((ViewPager) reader.findViewById(R.id.main_page_frame_container)).setCurrentItem(1);
        TestSupport.waitFor(() -> list(reader) != null && list(reader).getAdapter().getCount() == 3);
        assertEquals("Genesis 2", title(reader));
        controller.pause().stop().destroy();

        assertEquals("Genesis 2", title(open(Robolectric.buildActivity(MainActivity.class))));
    }

    @Test
    public void opensAtTheVerseOtherScreensName() throws Exception {
        Intent link = new Intent(context, MainActivity.class)
                .putExtra("chapter_id", 3).putExtra("subchapter_id", 1).putExtra("rank", 1)
                .putExtra("selected", true).putExtra("positionArray", new String[]{"2", "3"});
        MainActivity reader = open(Robolectric.buildActivity(MainActivity.class, link));
        assertEquals("John 1", title(reader));
        assertEquals("[2, 3]", selected(list(reader)).toString());

        Intent note = new Intent(context, MainActivity.class)
                .putExtra("chapter_id", 1).putExtra("subchapter_id", 2).putExtra("rank", 0)
                .putExtra("note", true);
        reader = open(Robolectric.buildActivity(MainActivity.class, note));
        assertEquals("Genesis 2", title(reader));
        assertEquals("Genesis 2:1", dialogText(R.id.note_dialog_title_text));
    }

    @Test
    public void toolbarBookmarksAndHighlightsSelectedVerses() throws Exception {
        MainActivity reader = open(Robolectric.buildActivity(MainActivity.class));
        ListView list = list(reader);
        DataBaseHelper db = new DataBaseHelper(context);

        tap(list, 0, 1);
        assertEquals(View.VISIBLE, page(reader).findViewById(R.id.fabtoolbar_fab).getVisibility());
        assertEquals("[1, 2]", selected(list).toString());
        act(reader, R.id.tl_bookmark);
        assertTrue(bookmarked(list, 0) && bookmarked(list, 1));
        tap(list, 0);
        act(reader, R.id.tl_bookmark);
        assertTrue(!bookmarked(list, 0) && bookmarked(list, 1));

        tap(list, 2);
        act(reader, R.id.rainbow_green);
        tap(list, 1);
        act(reader, R.id.rainbow_red);
        tap(list, 3);
        act(reader, R.id.tl_underline);
        assertEquals(3, only(db.getHighlights(4)).getPosition());
        assertEquals(2, only(db.getHighlights(7)).getPosition());
        assertEquals(1, ((Spanned) rowText(list, 3)).getSpans(0, rowText(list, 3).length(),
                UnderlineSpan.class).length);

        tap(list, 2);
        act(reader, R.id.tl_off);
        assertTrue(db.getHighlights(4).isEmpty());
        assertEquals(2, db.getHighlights(0).size());
    }

    @Test
    public void toolbarNoteSavesWarnsOnBlankAndDeletes() throws Exception {
        MainActivity reader = open(Robolectric.buildActivity(MainActivity.class));
        ListView list = list(reader);

        tap(list, 1);
        act(reader, R.id.tl_note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Genesis 1:2", dialogText(R.id.note_dialog_title_text));
        dialog.findViewById(R.id.add_note_done_btn).performClick();
        assertEquals(context.getString(R.string.note), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.add_a_note_edit)).setText(" Why? ");
        dialog.findViewById(R.id.add_note_done_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Why?", new DataBaseHelper(context).getNote(1, 1, 2));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.text_item_note).getVisibility());

        tap(list, 1);
        act(reader, R.id.tl_note);
        assertEquals("Why?", dialogText(R.id.add_a_note_edit));
        ShadowDialog.getLatestDialog().findViewById(R.id.add_note_delete_btn).performClick();
        assertNull(new DataBaseHelper(context).getNote(1, 1, 2));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.text_item_note).getVisibility());
    }

    @Test
    public void toolbarCopiesSharesAndCloses() throws Exception {
        MainActivity reader = open(Robolectric.buildActivity(MainActivity.class));
        ListView list = list(reader);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        tap(list, 0, 1);
        act(reader, R.id.tl_copy);
        assertEquals("Genesis 1:1-2\n[1]At the very beginning, God made the sky above and the earth below."
                        + "\n[2]The land had no shape and lay in darkness, while the breath of God hovered over the waters.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        tap(list, 0, 1);
        tap(list, 3);
        act(reader, R.id.tl_share);
        Intent send = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Genesis 1:4\n[4]God saw that the light was good, and he set it apart from the dark.",
                send.getStringExtra(Intent.EXTRA_TEXT));

        tap(list, 2);
        act(reader, R.id.tl_close);
        assertEquals(View.GONE, page(reader).findViewById(R.id.fabtoolbar_toolbar).getVisibility());
        assertTrue(selected(list).isEmpty());
    }

    @Test
    public void longPressShowsTheVerseToShareOrCopy() throws Exception {
        MainActivity reader = open(Robolectric.buildActivity(MainActivity.class));
        ListView list = list(reader);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 3);
        TextView verse = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        assertEquals("3 God spoke: Let light appear. And light was there.", verse.getText().toString());

        ActionMode mode = verse.startActionMode(verse.getCustomSelectionActionModeCallback());
        verse.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_item_share));
        Intent send = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(verse.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 1);
        verse = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        mode = verse.startActionMode(verse.getCustomSelectionActionModeCallback());
        verse.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_item_copy));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 At the very beginning, God made the sky above and the earth below.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Starts the reader and waits until its page shows verses and it has gone to the intent's verse. */
    private static MainActivity open(ActivityController<MainActivity> controller) throws Exception {
        MainActivity reader = controller.setup().get();
        TestSupport.waitFor(() -> list(reader) != null && list(reader).getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return reader;
    }

    private static String title(MainActivity reader) {
        return ((TextView) reader.findViewById(R.id.title_text)).getText().toString();
    }

    /** The shown page's view. */
    private static View page(MainActivity reader) {
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static ListView list(MainActivity reader) {
        View page = page(reader);
        return page == null ? null : (ListView) page.findViewById(R.id.lvData);
    }

    private static View row(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    private static CharSequence rowText(ListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.item_text2)).getText();
    }

    private static boolean bookmarked(ListView list, int index) {
        return row(list, index).findViewById(R.id.text_item_bookmark).getVisibility() == View.VISIBLE;
    }

    /** The verse numbers shown with the selection background. */
    private static List<Integer> selected(ListView list) {
        List<Integer> verses = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Spanned text = (Spanned) rowText(list, i);
            for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
                if (span.getBackgroundColor() == list.getResources().getColor(R.color.selected_item_text_n)) {
                    verses.add(i + 1);
                }
            }
        }
        return verses;
    }

    private static void tap(ListView list, int... indexes) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i : indexes) {
            list.performItemClick(row(list, i), i, i + 1);
        }
    }

    /** Opens the verse toolbar with its button and presses one of its buttons. */
    private static void act(MainActivity reader, int button) {
        page(reader).findViewById(R.id.fabtoolbar_fab).performClick();
        assertEquals(View.VISIBLE, page(reader).findViewById(R.id.fabtoolbar_toolbar).getVisibility());
        page(reader).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static BookMarkItem only(List<BookMarkItem> items) {
        assertEquals(1, items.size());
        return items.get(0);
    }
}
