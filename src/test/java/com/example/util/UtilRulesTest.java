/*
 * Checks small static rules under Robolectric. ShareTextUtil joins verse runs in the shared
 * heading, and the book page's Bible link is recognised and split into parts. It also checks
 * BackupActivity's size text and AudioPlayActivity's time text. One BookMainActivity flow checks
 * that, with rewarded ads on, the previous-page button opens the earlier page in place.
 * TestSupport.reset runs after each test.
 */
package com.example.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.example.item.BookUrl;
import com.pelmefen.godnames.AudioPlayActivity;
import com.pelmefen.godnames.BackupActivity;
import com.pelmefen.godnames.BookMainActivity;
import com.pelmefen.godnames.R;
import com.pelmefen.godnames.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

/**
 * The small rules the jobs rest on: shared verse ranges, the page's Bible links, the backup size and
 * audio time texts, and the paywall's rewarded-period branch.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    /**
     * The verse list is comma-separated, and the word part stays percent-encoded after parsing, as
     * the word check expects.
     */
    private static final String LINK = "activity-run://aah?book=Genesis&chapter=1&verse=1,2&word=Genesis%201:1-2";

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void sharedTextJoinsRunsOfVersesIntoRanges() {
        // Two or more consecutive verses collapse to a-b and single ones stay alone, joined by
        // commas: {1, 2, 4} gives 1-2,4.
        assertEquals("Genesis 1:1-3", heading(1, 2, 3));
        assertEquals("Genesis 1:1,3", heading(1, 3));
        assertEquals("Genesis 1:1-2,4", heading(1, 2, 4));
        assertEquals("Genesis 1:1,3-4", heading(1, 3, 4));
        // The last two arguments are book and chapter, so 3, 1 gives John 1. Each verse follows
        // the heading on its own line, prefixed by its number in brackets.
        assertEquals("John 1:2-3\n[2]The light shines in the darkness, and the darkness has not put it out."
                        + "\n[3]A man named John was sent to speak about the light.",
                ShareTextUtil.prepareText(RuntimeEnvironment.getApplication(), new TreeSet<>(asList(2, 3)), 3, 1));
    }

    @Test
    public void bibleLinkIsRecognisedAndSplitIntoItsParts() {
        // Recognition ignores case, and an asset file URL is not taken for a verse link.
        assertTrue(BookMainActivity.containsVerse(LINK));
        assertTrue(BookMainActivity.containsVerse(LINK.toUpperCase()));
        assertFalse(BookMainActivity.containsVerse("file:///android_asset/raw/sample_sound.mp3"));

        BookUrl url = UrlUtil.convertUrl(LINK);
        assertEquals("Genesis", url.getChapter());
        assertEquals("1", url.getChapterNum());
        assertEquals(asList("1", "2"), asList(url.getPositions()));
        assertEquals("Genesis%201:1-2", url.getRword());
    }

    @Test
    public void sizesAndTimesReadAsTheScreensShowThem() {
        // Zero prints as a bare 0, and sizes under 1024 stay in bytes with grouping. From 1024 the
        // units step by 1024 and keep one decimal only when needed, so 1536 gives 1.5 Kb.
        assertEquals("0", BackupActivity.readableFileSize(0));
        assertEquals("1,000 b", BackupActivity.readableFileSize(1000));
        assertEquals("1 Kb", BackupActivity.readableFileSize(1024));
        assertEquals("1.5 Kb", BackupActivity.readableFileSize(1536));
        assertEquals("3 Mb", BackupActivity.readableFileSize(3 * 1024 * 1024));

        // Seconds are truncated, so 9999 ms shows 0:09. The hour appears only from one hour up,
        // and then the minutes are zero-padded: 3903000 ms is 1:05:03.
        assertEquals("0:00", AudioPlayActivity.milliSecondsToTimer(0));
        assertEquals("0:09", AudioPlayActivity.milliSecondsToTimer(9999));
        assertEquals("1:01", AudioPlayActivity.milliSecondsToTimer(61000));
        assertEquals("1:00:00", AudioPlayActivity.milliSecondsToTimer(3600000));
        assertEquals("1:05:03", AudioPlayActivity.milliSecondsToTimer(3903000));
    }

    @Test
    public void previousPageOntoThePaidChapterOpensInTheRewardedPeriod() {
        BiblePreferences preferences = BiblePreferences.getInstance();
        // Page 5 is saved as the current book page and video ads are turned on, so the launch
        // opens on "Closing Thoughts".
        preferences.setCurrentPageBook(5);
        preferences.setVideoAds(true);
        preferences.save();
        BookMainActivity rewarded = TestSupport.launch();
        assertEquals("Closing Thoughts", TestSupport.text(rewarded, R.id.txt_title));
        rewarded.findViewById(R.id.img_prev).performClick();
        assertEquals("The Shepherd", TestSupport.text(rewarded, R.id.txt_title));
        // The earlier page opens in place and no other activity is started.
        assertEquals(null, shadowOf(rewarded).getNextStartedActivity());
    }

    private static String heading(Integer... verses) {
        Context context = RuntimeEnvironment.getApplication();
        // Only the first line of the shared text, the heading, is compared.
        return ShareTextUtil.prepareText(context, new TreeSet<>(asList(verses)), 1, 1).split("\n")[0];
    }
}
