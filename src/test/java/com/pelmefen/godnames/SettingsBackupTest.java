/*
 * Covers the settings screen opened from the book reader and from the Bible reader, and the backup
 * screen. It also covers restoring a backup from settings. The settings tests click switches and
 * buttons, re-read the shared BiblePreferences with restore, and build a new reader from the
 * intent settings starts on the way back. That fresh reader is checked for night mode's black
 * background and for the screen-on flag. The restore test fills DataBaseHelper with marks of every
 * kind, backs up, clears the app data and restores. It then compares the marks and preferences
 * with those taken before.
 */
package com.pelmefen.godnames;

import static com.pelmefen.godnames.TestSupport.backupFile;
import static com.pelmefen.godnames.TestSupport.clearAppData;
import static com.pelmefen.godnames.TestSupport.launch;
import static com.pelmefen.godnames.TestSupport.marks;
import static com.pelmefen.godnames.TestSupport.startedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.db.DataBaseHelper;
import com.example.dialog.FontStyleDialog;
import com.example.util.BiblePreferences;
import com.example.util.DateFormatUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The settings screen, the backup screen and restoring a backup.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences instance the screens write through. Tests call restore on it before
     * reading what a click saved.
     */
    private final BiblePreferences prefs = BiblePreferences.getInstance();

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void settingsFromBookSavesChoicesAndReopensTheBookDark() {
        BookMainActivity book = launch();
        // The book reader keeps the screen on until the setting is switched off.
        assertTrue(keepsScreenOn(book));
        book.findViewById(R.id.menu_settings).performClick();
        Intent toSettings = startedIntent(book, SettingsActivity.class);
        // Opening settings from the book sets the "isbook" extra to true, and that extra decides
        // which reader the back button returns to.
        assertTrue(toSettings.getBooleanExtra("isbook", false));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();

        // One tap on each switch turns night mode on and the screen-stay setting off, and both are
        // read back after restore.
        settings.findViewById(R.id.scr_night_switch).performClick();
        settings.findViewById(R.id.scr_screen_switch).performClick();
        prefs.restore();
        assertTrue(prefs.isNightMode());
        assertFalse(prefs.isScreenStay());

        settings.findViewById(R.id.scr_font_btn).performClick();
        Dialog font = ShadowDialog.getLatestDialog();
        assertTrue(font instanceof FontStyleDialog && font.isShowing());
        font.dismiss();

        // With no backup made yet, restore only shows a toast.
        settings.findViewById(R.id.scr_restore_btn).performClick();
        assertEquals("No Backup Found", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.scr_backup_btn).performClick();
        startedIntent(settings, BackupActivity.class);

        // The back button starts a book reader with CLEAR_TOP and finishes settings. The reader
        // built from that intent must come up with a black background and without the
        // keep-screen-on flag.
        settings.findViewById(R.id.back_btn).performClick();
        Intent back = startedIntent(settings, BookMainActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
        BookMainActivity dark = Robolectric.buildActivity(BookMainActivity.class, back).setup().get();
        assertEquals(Color.BLACK, background((View) dark.findViewById(R.id.main_page_frame_container).getParent()));
        assertFalse(keepsScreenOn(dark));
    }

    @Test
    public void settingsFromBibleReopensTheBibleReaderDark() {
        MainActivity bible = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Bible reader is not black before night mode is switched on, so the later check shows
        // a change.
        assertTrue(Color.BLACK != background(contentRoot(bible)));
        bible.findViewById(R.id.scr_settings_btn).performClick();
        Intent toSettings = startedIntent(bible, SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.scr_night_switch).performClick();
        // Here the system back press, not the back button, must also start a fresh reader. This
        // time the reader is MainActivity.
        settings.onBackPressed();
        Intent back = startedIntent(settings, MainActivity.class);
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(Color.BLACK, background(contentRoot(dark)));
    }

    @Test
    public void backupShowsNoBackupThenWritesTheFile() {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        TextView time = (TextView) backup.findViewById(R.id.backup_time);
        TextView size = (TextView) backup.findViewById(R.id.backup_size);
        // Before any backup the time label says so, the size label is hidden and no backup file
        // exists.
        assertEquals("No Backup Found", time.getText().toString());
        assertEquals(View.GONE, size.getVisibility());
        assertFalse(backupFile().exists());

        backup.findViewById(R.id.btn_backup).performClick();
        File file = backupFile();
        assertTrue(file.length() > 0);
        assertEquals(View.VISIBLE, size.getVisibility());
        // After a backup the size label shows the file's length formatted by readableFileSize. The
        // time label shows the saved last backup date in bookmark time format.
        assertEquals(BackupActivity.readableFileSize(file.length()), size.getText().toString());
        prefs.restore();
        assertTrue(prefs.isBackUp());
        assertEquals(DateFormatUtil.getInstance().getBookmarkTime(prefs.getLastBackupDate()),
                time.getText().toString());

        // A new backup screen shows the same size, so it reads the existing backup on start.
        BackupActivity again = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertEquals(size.getText(), ((TextView) again.findViewById(R.id.backup_size)).getText());
    }

    @Test
    public void restoreBringsBackTheBackedUpMarksAndSettings() throws Exception {
        DataBaseHelper db = new DataBaseHelper(app);
        db.addRemoveBookmark(1);
        db.addHighLight(3, 2);
        // The note text holds double quotes and a line break. The backup and restore must carry
        // them through unchanged for the comparison at the end to pass.
        db.addNote(15, "Let's say \"light\"\nfirst");
        db.addReadingPlan(9);
        db.addRemoveBookmark(16);
        db.addHighLight(16, 5);
        db.addNote(16, "All four");
        db.addReadingPlan(16);
        db.updateFavDel("Chapter", "id", 1, 2, "Jan 1");
        db.updateNoteDel("Chapter", "id", "The \"book's\" note", 1, "Jan 2");
        db.addReadingPlanBook("4");
        db.updateFavDel("SubChapter", "SubChapterId", 1, 1, "Jan 3");
        prefs.setTextSize(24f);
        prefs.setNightMode(true);
        prefs.save();
        List<String> marks = marks(db);
        // The marks read here are kept as the expected list for after the restore.
        assertEquals(5 + 3 + 1, marks.size());

        Robolectric.buildActivity(BackupActivity.class).setup().get()
                .findViewById(R.id.btn_backup).performClick();
        db.close();
        // After the data is cleared the same helper reads no marks at all, so any marks found
        // later come from the restore.
        clearAppData();
        assertEquals(0, marks(db).size());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Restoring from a fresh settings screen brings back both the marks and the preferences.
        // Text size 24 and night mode, saved before the backup, come back as well.
        settings.findViewById(R.id.scr_restore_btn).performClick();
        assertEquals(marks, marks(db));
        assertEquals(24f, prefs.getTextSize(), 0);
        assertTrue(prefs.isNightMode());
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static View contentRoot(Activity activity) {
        // The first child of the content frame is the root of the layout the activity set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Fails unless the view has a background. Casting to ColorDrawable means a background that is
     * not a plain color throws instead of returning a color.
     */
    private static int background(View view) {
        assertNotNull(view.getBackground());
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
