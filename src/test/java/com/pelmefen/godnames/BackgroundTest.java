/*
 * Drives the app's alarm receivers through Robolectric's AlarmManager shadow. fire finds the
 * scheduled alarm whose saved intent targets a receiver class, fires it, then idles the main
 * looper so the broadcast runs. The tests cover the daily backup and restoring it from
 * SettingsActivity, rescheduling on boot, the verse of the day shown from the book's menu, and the
 * end of the rewarded period. Preferences are reloaded with restore after each broadcast before
 * their values are checked.
 */
package com.pelmefen.godnames;

import static com.pelmefen.godnames.TestSupport.backupFile;
import static com.pelmefen.godnames.TestSupport.clearAppData;
import static com.pelmefen.godnames.TestSupport.dialogText;
import static com.pelmefen.godnames.TestSupport.launch;
import static com.pelmefen.godnames.TestSupport.marks;
import static com.pelmefen.godnames.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;

import com.example.backup.BackupUtil;
import com.example.db.DataBaseHelper;
import com.example.util.BiblePreferences;
import com.example.util.Constants;
import com.example.util.VideoAdsReceiver;
import com.example.verseofday.Verse_Of_Day;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * The alarms the app sets and the broadcasts they deliver: daily backup, the boot
 * receivers, verse of the day and the end of the rewarded period.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BiblePreferences prefs = BiblePreferences.getInstance();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void dailyBackupWritesPlanOnlyAndFourMarkVersesThatRestoreBack() throws Exception {
        // Opening the book screen schedules the backup alarm; without it alarmFor below would
        // throw.
        launch();
        DataBaseHelper db = new DataBaseHelper(app);
        db.addReadingPlan(9);
        db.addRemoveBookmark(16);
        db.addHighLight(16, 5);
        db.addNote(16, "All four's \"marks\"");
        db.addReadingPlan(16);
        // These calls leave three entries in marks: the plan-only verse, the verse with all four
        // marks, and the chapter note with its quotes and line break.
        db.updateNoteDel("Chapter", "id", "The book's\n\"note\"", 1, "Jan 2");
        List<String> marks = marks(db);
        assertEquals(3, marks.size());
        // No backup file exists until the alarm fires.
        assertFalse(backupFile().exists());

        fire(BackupUtil.class);
        assertTrue(backupFile().length() > 0);
        prefs.restore();
        assertTrue(prefs.isBackUp());

        // After the app data is wiped, a new settings screen's restore button must bring back
        // exactly the marks read before the backup.
        clearAppData();
        Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.scr_restore_btn).performClick();
        assertEquals(marks, marks(db));
    }

    @Test
    public void bootReceiversSetTheDailyAlarmsAgain() {
        // No alarms exist until the boot broadcast reschedules them.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertDaily(alarmFor(BackupUtil.class), R.integer.hour);
        assertDaily(alarmFor(Verse_Of_Day.class), R.integer.verse_of_day_hour);
    }

    @Test
    public void verseOfDayStoresARandomVerseTheDrawerShows() {
        BookMainActivity book = launch();
        fire(Verse_Of_Day.class);
        prefs.restore();
        assertFalse(Constants.VOD_DEFAULT.equals(prefs.getVerse_of_day()));

        press(book, R.id.menu_verse_of_day);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String shown = dialogText(R.id.textView);
        DataBaseHelper db = new DataBaseHelper(app);
        int chapter = prefs.getVerse_of_chapter(), sub = prefs.getVerse_of_sub_chapter();
        int rank = prefs.getVerse_of_rank();
        // The dialog shows "Book chapter : verse", a line break and the verse text with its HTML
        // removed, so the expected value is built the same way.
        assertEquals(db.getChapterNameById(chapter) + " " + sub + " : " + rank + "\n"
                + Html.fromHtml(db.getText(chapter, sub, rank)), shown.trim());
    }

    @Test
    public void rewardedPeriodEndClearsTheBookPurchase() {
        // Test fill lets the watch button grant the reward, which sets the book purchase.
        MobileAds.setTestFill(true);
        PaidActivity paid = Robolectric.buildActivity(PaidActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        press(paid, R.id.buttonWatch);
        prefs.restore();
        assertTrue(prefs.isBookPurchased());

        ScheduledAlarm end = alarmFor(VideoAdsReceiver.class);
        // Rounding to the nearest hour absorbs the milliseconds that passed between scheduling the
        // alarm and this check.
        long hours = Math.round((end.getTriggerAtMs() - System.currentTimeMillis())
                / (double) AlarmManager.INTERVAL_HOUR);
        assertEquals(app.getResources().getInteger(R.integer.video_ads_hour), hours);
        fire(VideoAdsReceiver.class);
        prefs.restore();
        assertFalse(prefs.isBookPurchased());
        assertFalse(prefs.isVideoAds());
    }

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            // The first alarm whose intent names the receiver's class wins; if none matches, the
            // lookup fails with the receiver's name.
            if (sent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private void fire(Class<?> receiver) {
        alarms.fireAlarm(alarmFor(receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDaily(ScheduledAlarm alarm, int hourRes) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // A daily alarm repeats every day and fires at the hour set in resources. Its first
        // trigger falls within the next day, with one minute of slack for time already passed.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(app.getResources().getInteger(hourRes), at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 60000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }
}
