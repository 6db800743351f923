/*
 * Follows the links embedded in the book pages' HTML. followLink launches BookMainActivity, scans
 * each attached pager page's WebView data for href values, and hands the first match to that
 * page's WebViewClient. The activity-run link opens a verse dialog whose Read button opens the
 * reader with those verses selected. The .mp3 link opens AudioPlayActivity, and the .mp4 link
 * opens VideoPlayActivity. The audio tests control ShadowMediaPlayer's clock, call states, the
 * phone-state permission request, a prepare failure and a screen closed mid-prepare.
 */
package com.pelmefen.godnames;

import static com.pelmefen.godnames.TestSupport.dialogText;
import static com.pelmefen.godnames.TestSupport.follow;
import static com.pelmefen.godnames.TestSupport.launch;
import static com.pelmefen.godnames.TestSupport.openBible;
import static com.pelmefen.godnames.TestSupport.rows;
import static com.pelmefen.godnames.TestSupport.selectedVerses;
import static com.pelmefen.godnames.TestSupport.shownVerses;
import static com.pelmefen.godnames.TestSupport.startedIntent;
import static com.pelmefen.godnames.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Bible, audio and video links of the first book page, followed through the
 * page's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class BookLinksTest {

    /**
     * Group 1 captures the URL inside the double quotes, stopping at the first closing quote.
     */
    private static final Pattern HREF = Pattern.compile("href=\"([^\"]+)\"");

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** Opens the launcher and taps the first link of the shown pages whose URL contains part. */
    private static Activity followLink(String part) {
        // Only the pager's current children are scanned, so a link must be on a page the pager has
        // created.
        BookMainActivity book = launch();
        ViewPager pager = book.findViewById(R.id.main_page_frame_container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = pager.getChildAt(i).findViewById(R.id.content_web);
            Matcher href = HREF.matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
            while (href.find()) {
                if (href.group(1).contains(part)) {
                    // shouldOverrideUrlLoading must return true, meaning the app's client handles
                    // the URL itself instead of letting the WebView load it.
                    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1)));
                    return book;
                }
            }
        }
        // An AssertionError is thrown when no attached page has a matching href, so the calling
        // test fails with the searched part named.
        throw new AssertionError("no link with " + part);
    }

    @Test
    public void bibleLinkListsVersesAndReadOpensThemSelected() throws Exception {
        Activity book = followLink("activity-run://");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The link's verse range 1-2 of Genesis 1 fills the dialog title and two list rows.
        assertEquals("Genesis 1:1-2", dialogText(R.id.txtTitle));
        List<String> verses = rows((ListView) dialog.findViewById(R.id.dialogList), R.id.item_text2);
        assertEquals(2, verses.size());
        assertTrue(verses.get(0).contains("At the very beginning, God made the sky"));
        assertTrue(verses.get(1).contains("The land had no shape"));

        dialog.findViewById(R.id.btnRead).performClick();
        Intent read = startedIntent(book, MainActivity.class);
        // The verse positions travel as strings. The reader opened from this Intent shows Genesis
        // 1 with verses 1 and 2 already selected.
        assertArrayEquals(new String[]{"1", "2"}, read.getStringArrayExtra("positionArray"));
        MainActivity bible = openBible(read);
        assertEquals("Genesis 1", text(bible, R.id.title_text));
        assertEquals(Arrays.asList(1, 2), selectedVerses(shownVerses(bible)));
    }

    @Test
    public void audioLinkPlaysBundledSoundWithPauseSeekAndTimes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/sample_sound");
        try (InputStream in = context.getContentResolver().openInputStream(sound)) {
            // Reading at least one byte proves the bundled raw resource exists before the player
            // is given it.
            assertTrue(in.read() >= 0);
        }
        // MediaInfo gives the sound a 65000 ms duration and no preparation delay, so it prepares
        // as soon as the activity asks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The one-slot array lets the lambda store the shadow of the player the activity creates,
        // which is needed later to change its invalid-state behaviour.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);

        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class,
                startedIntent(followLink(".mp3"), AudioPlayActivity.class)).setup();
        AudioPlayActivity audio = controller.get();
        TextView current = audio.findViewById(R.id.position);
        SeekBar seek = audio.findViewById(R.id.seeker);
        // The controls become visible only after preparation, so waiting for them ensures the
        // duration is known.
        TestSupport.waitFor(() -> audio.findViewById(R.id.bvp_include_relativelayout).getVisibility() == View.VISIBLE);
        // The seek bar's max is the duration in milliseconds; 65000 ms shows as 1:05.
        assertEquals(65000, seek.getMax());
        assertEquals("1:05", text(audio, R.id.duration));

        // Advancing the clock by 2050 ms moves playback to just past two seconds, shown as 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        assertEquals("0:02", current.getText().toString());
        ImageButton play = audio.findViewById(R.id.btnPlayPause);
        // Pausing switches the button to the play icon. Three more seconds pass with the time
        // still at 0:02.
        play.performClick();
        assertEquals(R.drawable.bvp_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:02", current.getText().toString());

        // A user drag to 40000 ms shows 0:40. After resuming, 1050 ms more gives 0:41.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 40000, true);
        assertEquals("0:40", current.getText().toString());
        play.performClick();
        assertEquals(R.drawable.bvp_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
        assertEquals("0:41", current.getText().toString());

        // The audio screen starts DexterActivity, which requests READ_PHONE_STATE so the
        // call-state listener can be registered.
        ActivityController<DexterActivity> asking = Robolectric.buildActivity(DexterActivity.class,
                startedIntent(audio, DexterActivity.class)).setup();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions);
        asking.destroy();

        // A ringing call pauses and its end resumes; after a manual pause a later call leaves it paused.
        ShadowTelephonyManager phone = shadowOf(audio.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(R.drawable.bvp_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(R.drawable.bvp_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // This manual pause comes before the call, so the call's end leaves playback paused.
        play.performClick();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(R.drawable.bvp_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Once the track has ended the player is reset, and a drag no longer seeks.
        play.performClick();
        // Resumed near 0:41, thirty more seconds pass the 65 s end, so completion returns the
        // button to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(R.drawable.bvp_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // ASSERT makes the shadow player fail on any call invalid in its reset state. The drag
        // therefore proves no seek reaches the player, while the label still shows 0:10.
        player[0].setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 10000, true);
        assertEquals("0:10", current.getText().toString());
        controller.destroy();
    }

    @Test
    public void audioThatFailsToPrepareOffersPlayAndAScreenLeftWhilePreparingIgnoresIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/sample_sound");
        // Setting the data source now throws an IOException. The permission is granted up front
        // for this run.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, sound), new IOException("offline"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent open = startedIntent(followLink(".mp3"), AudioPlayActivity.class);

        ActivityController<AudioPlayActivity> failed = Robolectric.buildActivity(AudioPlayActivity.class, open).setup();
        View controls = failed.get().findViewById(R.id.bvp_include_relativelayout);
        // Even after the failure the controls appear, with the play icon offered.
        TestSupport.waitFor(() -> controls.getVisibility() == View.VISIBLE);
        ImageButton play = failed.get().findViewById(R.id.btnPlayPause);
        assertEquals(R.drawable.bvp_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        failed.destroy();

        List<Runnable> preparing = new ArrayList<>();
        // AsyncTask work is queued in this list instead of run, so the second screen is destroyed
        // while its preparation is still pending.
        ShadowPausedAsyncTask.overrideExecutor(preparing::add);
        ActivityController<AudioPlayActivity> left = Robolectric.buildActivity(AudioPlayActivity.class, open).setup();
        left.destroy();
        // The queued preparation and its posted results run only after the destroy; the test
        // passes when they complete without throwing.
        preparing.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoLinkPlaysTheLinkedVideo() {
        VideoPlayActivity video = follow(followLink(".mp4"), VideoPlayActivity.class);
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.scr_video_view));
        // The player is given the link's URL and left in the START state.
        assertEquals("https://example.com/video/names.mp4", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }
}
