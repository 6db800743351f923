package com.pelmefen.godnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.example.db.DataBaseHelper;
import com.example.item.UpdateCategoryRecord;
import com.example.item.UpdateRecord;
import com.example.util.AdsConstant;
import com.example.util.BiblePreferences;
import com.google.android.gms.ads.MobileAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: waiting for the app's background work (loaders, AsyncTask run on real
 * threads), resetting the static state that lives across tests in one sandbox, and the user's
 * moves (launching, pressing, following to the next screen, tapping rows) with the readers of
 * what the screens show.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper, its clock moving on too (for delayed posts), until the condition
     * holds, letting background threads finish.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds, each moving the looper clock 25 ms and sleeping 25 ms of real time.
        // That is about 5 s of each before giving up. The sleep is what lets the real background
        // threads progress.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // The condition is checked once more after the last round, so a failure comes with this
        // message.
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Clears what a test may have set in static state: open dialogs (DialogUtil keeps the note and
     * font dialogs until they are dismissed), purchases, ad fill, the book search.
     */
    public static void reset() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Dismissing posts work to the main looper; it runs here, before the static state is
        // cleared.
        shadowOf(Looper.getMainLooper()).idle();
        IInAppBillingService.Stub.clearOwned();
        MobileAds.setTestFill(false);
        // These statics outlive a test in the same sandbox, so a search left on would filter the
        // next test's lists.
        AdsConstant.ISSEARCH = false;
        AdsConstant.ISSEARCHSINGLE = false;
        AdsConstant.SEARCH = null;
        AdsConstant.SINGLEIDS = null;
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER intent, which opens the book reader. */
    public static BookMainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A manifest without a MAIN/LAUNCHER entry gives a null intent, which fails here with a
        // NullPointerException.
        assertEquals(BookMainActivity.class.getName(), launch.getComponent().getClassName());
        BookMainActivity book = Robolectric.buildActivity(BookMainActivity.class, launch).setup().get();
        // Runs what the activity posted while being created and resumed.
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    /** Clicks the view with that id and lets the main looper run what the click posted. */
    public static void press(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the screen started last, checked to open that activity. */
    public static Intent startedIntent(Activity from, Class<? extends Activity> screen) {
        // Robolectric hands each started intent out only once. A second call gives the one started
        // before it, or null, which fails the check with a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the activity the screen asked for last, as the system does, checked to be that one. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // This takes the started intent itself, so don't call startedIntent for the same start
        // first.
        return Robolectric.buildActivity(screen, startedIntent(from, screen)).setup().get();
    }

    /** Opens a list screen's search field with its button and types the text that filters the list. */
    public static void filter(Activity screen, String text) {
        screen.findViewById(R.id.bookmarks_page_search_btn).performClick();
        ((EditText) screen.findViewById(R.id.bookmarks_page_search_text)).setText(text);
    }

    /** Presses a button of the alert dialog shown last. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with that id on the screen. */
    public static String text(Activity screen, int textViewId) {
        // This fails with a ClassCastException if the view is not a TextView, and with a
        // NullPointerException if the id is not on the screen.
        return ((TextView) screen.findViewById(textViewId)).getText().toString();
    }

    /** The text of the TextView with that id in the dialog shown last. */
    public static String dialogText(int textViewId) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(textViewId)).getText().toString();
    }

    /** The text of the TextView with that id in every row the list's adapter makes. */
    public static List<String> rows(ListView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for every position. Rows that are not
            // on screen are read too, whatever the layout.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /** Taps a shown row of the list (or grid) once it has laid out its rows. */
    public static void tapRow(AbsListView list, int position) {
        // Runs the pending layout so the list has child views. getChildAt counts only shown rows,
        // so the position matches only while the list is scrolled to its top.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Starts the Bible reader with the intent, waits until its shown page lists verses and lets it
     * go to the intent's verse.
     */
    public static MainActivity openBible(Intent intent) throws Exception {
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for an adapter with at least one verse. A missing page or adapter counts as not
        // ready, not as a failure.
        waitFor(() -> shownVerses(reader) != null && shownVerses(reader).getAdapter().getCount() > 0);
        // One second of looper time lets posts delayed up to that long run, among them the move to
        // the intent's verse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return reader;
    }

    /** The view of the page the Bible reader shows. */
    public static View shownPage(MainActivity reader) {
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            // The first fragment that has both the visible hint and a view wins. With none, the
            // result is null.
            if (f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** The verse list of the page the Bible reader shows, or null before it has its adapter. */
    public static ListView shownVerses(MainActivity reader) {
        View page = shownPage(reader);
        ListView verses = page == null ? null : (ListView) page.findViewById(R.id.lvData);
        return verses == null || verses.getAdapter() == null ? null : verses;
    }

    /** The numbers of the verses shown with the selection background. */
    public static List<Integer> selectedVerses(ListView verses) {
        // The colour is compared as an exact ARGB value.
        int selected = verses.getResources().getColor(R.color.selected_item_text_n);
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < verses.getAdapter().getCount(); i++) {
            View row = verses.getAdapter().getView(i, null, verses);
            Spanned text = (Spanned) ((TextView) row.findViewById(R.id.item_text2)).getText();
            for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
                if (span.getBackgroundColor() == selected) {
                    // Numbers are 1-based, so row 0 is verse 1. A row with several spans in the
                    // selection colour is listed once per span.
                    numbers.add(i + 1);
                }
            }
        }
        return numbers;
    }

    /** Checks that the intent opens the Bible reader at that book (chapter_id), chapter and verse rank. */
    public static void assertVerse(Intent intent, int chapterId, int subchapterId, int rank) {
        // A missing extra reads as -1 and so fails the check.
        assertEquals(chapterId, intent.getIntExtra("chapter_id", -1));
        assertEquals(subchapterId, intent.getIntExtra("subchapter_id", -1));
        assertEquals(rank, intent.getIntExtra("rank", -1));
    }

    /** The file the backup screen and the daily backup write. */
    public static File backupFile() {
        // The path is relative to the external storage root, and the folder name contains a space.
        return new File(Environment.getExternalStorageDirectory(), "God Names/god_names_.setting");
    }

    /** What a reinstall leaves: the database copied again from the asset, no saved settings. */
    public static void clearAppData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is deleted first, so createDataBase starts with no database file.
        app.deleteDatabase(DataBaseHelper.DATABASE_NAME);
        new DataBaseHelper(app).createDataBase();
        // Mode 0 is MODE_PRIVATE. commit writes at once, so the restore below reads the emptied
        // settings.
        app.getSharedPreferences(BiblePreferences.Param.PREFS_KEY, 0).edit().clear().commit();
        BiblePreferences.getInstance().restore();
    }

    /** Every verse, chapter and sub chapter mark the backup carries, one line each. */
    public static List<String> marks(DataBaseHelper db) {
        List<String> out = new ArrayList<>();
        for (UpdateRecord r : db.getUpdateRecords()) {
            // Lines come in a fixed order: verses, then chapters, then sub chapters. Lists
            // compared with equals therefore depend on that order too.
            out.add("verse " + r.getId() + " " + r.getBookmark() + " " + r.getBookmarkDate() + " "
                    + r.getHighlight() + " " + r.getHighlightDate() + " " + r.getNote() + " "
                    + r.getNoteDate() + " " + r.getRead());
        }
        for (UpdateCategoryRecord r : db.getUpdateRecordsBook()) {
            out.add("chapter " + r.getId() + " " + r.getBookmark() + " " + r.getBookmarkDate() + " "
                    + r.getNote() + " " + r.getNoteDate() + " " + r.getRead());
        }
        for (UpdateCategoryRecord r : db.getUpdateRecordsBookSub()) {
            out.add("sub " + r.getId() + " " + r.getBookmark() + " " + r.getBookmarkDate() + " "
                    + r.getNote() + " " + r.getNoteDate());
        }
        return out;
    }
}
