/*
 * Drives the book reader under Robolectric and checks the title text and the HTML shown in the
 * pager's WebView after each step. Each test starts from TestSupport.launch and clicks views on
 * the reader or on the screens it opens. The screens it opens are reached with startedIntent and
 * follow. The pager holds the pages in this order: "Why Names Matter", "God the Creator", "I Am
 * Who I Am", "The Lord Who Provides" and then the paid chapter. The html helper runs the main
 * looper and the pager's scroller first, so it reads the page the pager settled on and not a
 * neighbour it keeps offscreen.
 */
package com.pelmefen.godnames;

import static com.pelmefen.godnames.TestSupport.filter;
import static com.pelmefen.godnames.TestSupport.follow;
import static com.pelmefen.godnames.TestSupport.launch;
import static com.pelmefen.godnames.TestSupport.rows;
import static com.pelmefen.godnames.TestSupport.startedIntent;
import static com.pelmefen.godnames.TestSupport.tapRow;
import static com.pelmefen.godnames.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * The book reader: the first page and the reopened last page, paging with the paid chapter's
 * paywall, and the contents with its sub chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void launcherShowsFirstPageAndReopensTheLastPageShown() {
        BookMainActivity reader = launch();
        assertEquals("Why Names Matter", text(reader, R.id.txt_title));
        // Reading the HTML waits for the page turn to end, so this checks the body of the first
        // page and not only its title.
        assertTrue(html(reader).contains("a name was more than a label"));

        reader.findViewById(R.id.img_next).performClick();
        assertEquals("God the Creator", text(reader, R.id.txt_title));

        // The first reader is never finished, so this second launch must get the title of the last
        // page shown, "God the Creator", from state that outlives one activity.
        BookMainActivity again = launch();
        assertEquals("God the Creator", text(again, R.id.txt_title));
        assertTrue(html(again).contains("The Creator is named at the very start"));
    }

    @Test
    public void pagingStopsBeforeThePaidChapterAndOpensThePurchaseScreen() {
        BookMainActivity reader = launch();
        View next = reader.findViewById(R.id.img_next);
        // Two taps on next from index 0 reach index 2, and prev then steps back by exactly one
        // page.
        next.performClick();
        next.performClick();
        assertEquals("I Am Who I Am", text(reader, R.id.txt_title));
        reader.findViewById(R.id.img_prev).performClick();
        assertEquals("God the Creator", text(reader, R.id.txt_title));
        next.performClick();
        next.performClick();
        assertEquals("The Lord Who Provides", text(reader, R.id.txt_title));

        // From index 3, next must start PaidActivity and must not move the pager, so the title and
        // the current item both stay at "The Lord Who Provides" and 3.
        next.performClick();
        startedIntent(reader, PaidActivity.class);
        assertEquals("The Lord Who Provides", text(reader, R.id.txt_title));
        assertEquals(3, pager(reader).getCurrentItem());

        // A smooth-scroll swipe to index 4 is a second way into the paid page, and it must be
        // blocked the same way: the purchase screen starts and the pager ends back on 3.
        pager(reader).setCurrentItem(4, true);
        startedIntent(reader, PaidActivity.class);
        assertEquals(3, pager(reader).getCurrentItem());
    }

    @Test
    public void contentsFilterAndTapOpenChaptersAndSubChapters() {
        BookMainActivity reader = launch();
        // The title tap is only checked for the intent it starts. The contents screen the test
        // walks through is the one followed after the chapter button's tap.
        reader.findViewById(R.id.txt_title).performClick();
        startedIntent(reader, BookChapterActivity.class);
        reader.findViewById(R.id.chapter_btn).performClick();
        BookChapterActivity contents = follow(reader, BookChapterActivity.class);
        ListView chapters = contents.findViewById(R.id.lsv_chapter);
        // The contents list shows top-level chapters only. "I Am Who I Am" and "The Lord Who
        // Provides" are pages of the pager, but they appear only under their parent.
        assertEquals(Arrays.asList("Why Names Matter", "God the Creator", "The Name Given to Moses",
                "The Shepherd", "Closing Thoughts"), rows(chapters, R.id.txt_row_chapter));

        // The lowercase query "god" matches "God the Creator" and nothing else, so the filter
        // ignores case.
        filter(contents, "god");
        assertEquals(Arrays.asList("God the Creator"), rows(chapters, R.id.txt_row_chapter));
        tapRow(chapters, 0);
        BookMainActivity chapter = follow(contents, BookMainActivity.class);
        assertEquals("God the Creator", text(chapter, R.id.txt_title));

        // "The Shepherd" is the paid chapter, so tapping its only row starts PaidActivity instead
        // of a reader.
        filter(contents, "shepherd");
        tapRow(chapters, 0);
        startedIntent(contents, PaidActivity.class);

        // "name" matches two chapters. Row 1, "The Name Given to Moses", has sub chapters, so
        // tapping it opens BookSubChapterActivity and not the reader.
        filter(contents, "name");
        assertEquals(Arrays.asList("Why Names Matter", "The Name Given to Moses"),
                rows(chapters, R.id.txt_row_chapter));
        tapRow(chapters, 1);
        BookSubChapterActivity subContents = follow(contents, BookSubChapterActivity.class);
        assertEquals("The Name Given to Moses", text(subContents, R.id.bookmarks_page_title_text));
        ListView subChapters = subContents.findViewById(R.id.lsv_chapter);
        assertEquals(Arrays.asList("I Am Who I Am", "The Lord Who Provides"), rows(subChapters, R.id.txt_row_chapter));

        // The sub chapter list filters the same way, so "lord" leaves only "The Lord Who
        // Provides".
        filter(subContents, "lord");
        assertEquals(Arrays.asList("The Lord Who Provides"), rows(subChapters, R.id.txt_row_chapter));
        tapRow(subChapters, 0);
        BookMainActivity subChapter = follow(subContents, BookMainActivity.class);
        assertEquals("The Lord Who Provides", text(subChapter, R.id.txt_title));
        assertTrue(html(subChapter).contains("the Lord will provide"));

        // A title tap on a sub chapter's page goes back to the sub chapter list and passes its
        // chapter as the string extra "chapterid", not as an int.
        subChapter.findViewById(R.id.txt_title).performClick();
        Intent list = startedIntent(subChapter, BookSubChapterActivity.class);
        assertEquals("3", list.getStringExtra("chapterid"));
    }

    private static ViewPager pager(BookMainActivity reader) {
        return reader.findViewById(R.id.main_page_frame_container);
    }

    /** The HTML of the page the pager shows once its page turn has run to the end. */
    private static String html(BookMainActivity reader) {
        // idleFor runs the posted tasks and animations for one second of looper time.
        // computeScroll then brings the scroller to its end, so scrollX equals the left edge of
        // the page on screen.
        ViewPager pager = pager(reader);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children too. Only the page whose left edge
            // equals the scroll offset is the one being shown.
            if (page.getLeft() == pager.getScrollX()) {
                return shadowOf((WebView) page.findViewById(R.id.content_web)).getLastLoadDataWithBaseURL().data;
            }
        }
        // If no child lines up with the scroll offset, the pager is mid-turn or empty, and the
        // test fails here.
        throw new AssertionError("no page shown");
    }
}
