package com.pelmefen.godnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.db.DataBaseHelper;
import com.example.dialog.FontStyleDialog;
import com.example.item.UpdateCategoryRecord;
import com.example.item.UpdateRecord;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 23-25: the settings screen, the backup screen and restoring a backup.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BiblePreferences prefs = BiblePreferences.getInstance();

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void settingsFromBookSavesChoicesAndReopensTheBookDark() {
        BookMainActivity book = Robolectric.buildActivity(BookMainActivity.class).setup().get();
        assertTrue(keepsScreenOn(book));
        book.findViewById(R.id.menu_settings).performClick();
        Intent toSettings = shadowOf(book).getNextStartedActivity();
        assertTrue(toSettings.getBooleanExtra("isbook", false));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();

        settings.findViewById(R.id.scr_night_switch).performClick();
        settings.findViewById(R.id.scr_screen_switch).performClick();
        prefs.restore();
        assertTrue(prefs.isNightMode());
        assertFalse(prefs.isScreenStay());

        settings.findViewById(R.id.scr_font_btn).performClick();
        Dialog font = ShadowDialog.getLatestDialog();
        assertTrue(font instanceof FontStyleDialog && font.isShowing());
        font.dismiss();

        settings.findViewById(R.id.scr_restore_btn).performClick();
        assertEquals("No Backup Found", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.scr_backup_btn).performClick();
        assertEquals(BackupActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.back_btn).performClick();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(BookMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
        BookMainActivity dark = Robolectric.buildActivity(BookMainActivity.class, back).setup().get();
        assertEquals(Color.BLACK, background((View) dark.findViewById(R.id.main_page_frame_container).getParent()));
        assertFalse(keepsScreenOn(dark));
    }

    @Test
    public void settingsFromBibleReopensTheBibleReaderDark() {
        MainActivity bible = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Color.BLACK != background(contentRoot(bible)));
        bible.findViewById(R.id.scr_settings_btn).performClick();
        Intent toSettings = shadowOf(bible).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.scr_night_switch).performClick();
        settings.onBackPressed();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(Color.BLACK, background(contentRoot(dark)));
    }

    @Test
    public void backupShowsNoBackupThenWritesTheFile() {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        TextView time = (TextView) backup.findViewById(R.id.backup_time);
        TextView size = (TextView) backup.findViewById(R.id.backup_size);
        assertEquals("No Backup Found", time.getText().toString());
        assertEquals(View.GONE, size.getVisibility());
        assertFalse(backupFile().exists());

        backup.findViewById(R.id.btn_backup).performClick();
        File file = backupFile();
        assertTrue(file.length() > 0);
        assertEquals(View.VISIBLE, size.getVisibility());
        assertEquals(BackupActivity.readableFileSize(file.length()), size.getText().toString());
        prefs.restore();
        assertTrue(prefs.isbackUp());
        assertEquals(DateFormatUtil.getInstance().getBookmarkTime(prefs.getLastBackupDate()),
                time.getText().toString());

        BackupActivity again = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertEquals(size.getText(), ((TextView) again.findViewById(R.id.backup_size)).getText());
    }

    @Test
    public void restoreBringsBackTheBackedUpMarksAndSettings() throws Exception {
        DataBaseHelper db = new DataBaseHelper(app);
        db.addRemoveBookmark(1);
        db.addHighLight(3, 2);
        db.addNote(15, "Light first");
        db.addReadingPlan(9);
        db.addRemoveBookmark(16);
        db.addHighLight(16, 5);
        db.addNote(16, "All four");
        db.addReadingPlan(16);
        db.updateFavDel("Chapter", "id", 1, 2, "Jan 1");
        db.updateNoteDel("Chapter", "id", "Book note", 1, "Jan 2");
        db.addReadingPlanBook("4");
        db.updateFavDel("SubChapter", "SubChapterId", 1, 1, "Jan 3");
        prefs.setTextSize(24f);
        prefs.setNightMode(true);
        prefs.save();
        List<String> marks = marks(db);
        assertEquals(5 + 3 + 1, marks.size());

        Robolectric.buildActivity(BackupActivity.class).setup().get()
                .findViewById(R.id.btn_backup).performClick();
        db.close();
        clearAppData();
        assertEquals(0, marks(db).size());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.scr_restore_btn).performClick();
        assertEquals(marks, marks(db));
        assertEquals(24f, prefs.getTextSize(), 0);
        assertTrue(prefs.isNightMode());
    }

    static File backupFile() {
        return new File(Environment.getExternalStorageDirectory(), "God Names/god_names_.setting");
    }

    /** What a reinstall leaves: the database copied again from the asset, no saved settings. */
    static void clearAppData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase(DataBaseHelper.DATABASE_NAME);
        new DataBaseHelper(app).createDataBase();
        app.getSharedPreferences(BiblePreferences.Param.PREFS_KEY, 0).edit().clear().commit();
        BiblePreferences.getInstance().restore();
    }

    /** Every verse, chapter and sub chapter mark the backup carries, one line each. */
    static List<String> marks(DataBaseHelper db) {
        List<String> out = new ArrayList<>();
        for (UpdateRecord r : db.getUpdateRecords()) {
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

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static View contentRoot(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int background(View view) {
        assertNotNull(view.getBackground());
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
