package com.pelmefen.godnames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.fragment.MainSlideFragment;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs 8-10: the Bible, audio and video links of the first book page, followed through the
 * page's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class BookLinksTest {

    private static final Pattern HREF = Pattern.compile("href=\"([^\"]+)\"");

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** Opens the launcher and taps the first link of the shown pages whose URL contains part. */
    private static Activity followLink(String part) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        BookMainActivity book = Robolectric.buildActivity(BookMainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = book.findViewById(R.id.main_page_frame_container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = pager.getChildAt(i).findViewById(R.id.content_web);
            Matcher href = HREF.matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
            while (href.find()) {
                if (href.group(1).contains(part)) {
                    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1)));
                    return book;
                }
            }
        }
        throw new AssertionError("no link with " + part);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String rowText(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.item_text2)).getText().toString();
    }

    private static boolean rowSelected(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        CharSequence text = ((TextView) view.findViewById(R.id.item_text2)).getText();
        int selected = list.getResources().getColor(R.color.selected_item_text_n);
        for (BackgroundColorSpan span : ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class)) {
            if (span.getBackgroundColor() == selected) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bibleLinkListsVersesAndReadOpensThemSelected() throws Exception {
        Activity book = followLink("activity-run://");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Genesis 1:1-2", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        ListView verses = dialog.findViewById(R.id.dialogList);
        assertEquals(2, verses.getAdapter().getCount());
        assertTrue(rowText(verses, 0).contains("At the very beginning, God made the sky"));
        assertTrue(rowText(verses, 1).contains("The land had no shape"));

        dialog.findViewById(R.id.btnRead).performClick();
        Intent read = shadowOf(book).getNextStartedActivity();
        assertArrayEquals(new String[]{"1", "2"}, read.getStringArrayExtra("positionArray"));
        MainActivity bible = Robolectric.buildActivity(MainActivity.class, read).setup().get();
        assertEquals("Genesis 1", ((TextView) bible.findViewById(R.id.title_text)).getText().toString());
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return genesisOne(bible) != null && rowSelected(genesisOne(bible), 0);
        });
        ListView list = genesisOne(bible);
        assertTrue(rowSelected(list, 1));
        assertFalse(rowSelected(list, 2));
    }

    private static ListView genesisOne(MainActivity bible) {
        for (Fragment f : bible.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainSlideFragment && f.getView() != null
                    && f.getArguments().getInt(MainSlideFragment.CHAPTER) == 1
                    && f.getArguments().getInt(MainSlideFragment.SUB_CHAPTER) == 1) {
                ListView list = f.getView().findViewById(R.id.lvData);
                return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
            }
        }
        return null;
    }

    @Test
    // Dexter's class files lack stack map frames, which the JVM verifier wants; instrumenting adds them.
    @Config(instrumentedPackages = "com.karumi.dexter")
    public void audioLinkPlaysBundledSoundWithPauseSeekAndTimes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/sample_sound");
        try (InputStream in = context.getContentResolver().openInputStream(sound)) {
            assertTrue(in.read() >= 0);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound),
                new ShadowMediaPlayer.MediaInfo(65000, 0));

        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class,
                shadowOf(followLink(".mp3")).getNextStartedActivity()).setup();
        AudioPlayActivity audio = controller.get();
        TextView current = audio.findViewById(R.id.position);
        SeekBar seek = audio.findViewById(R.id.seeker);
        TestSupport.waitFor(() -> audio.findViewById(R.id.bvp_include_relativelayout).getVisibility() == View.VISIBLE);
        assertEquals(65000, seek.getMax());
        assertEquals("1:05", ((TextView) audio.findViewById(R.id.duration)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        assertEquals("0:02", current.getText().toString());
        ImageButton play = audio.findViewById(R.id.btnPlayPause);
        play.performClick();
        assertEquals(R.drawable.bvp_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:02", current.getText().toString());

        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 40000, true);
        assertEquals("0:40", current.getText().toString());
        play.performClick();
        assertEquals(R.drawable.bvp_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
        assertEquals("0:41", current.getText().toString());

        Intent dexter = shadowOf(audio).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        ActivityController<DexterActivity> asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions);
        asking.destroy();
        controller.destroy();
    }

    @Test
    public void videoLinkPlaysTheLinkedVideo() {
        VideoPlayActivity video = startNext(followLink(".mp4"), VideoPlayActivity.class);
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.scr_video_view));
        assertEquals("https://example.com/video/names.mp4", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }
}
