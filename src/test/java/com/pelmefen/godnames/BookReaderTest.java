package com.pelmefen.godnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.example.util.PaidUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The book reader: the first page and the reopened last page, paging with the paid chapter's
 * paywall, and the contents with its sub chapters (jobs 1-3).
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
        assertEquals("Why Names Matter", title(reader));
        assertTrue(html(reader).contains("a name was more than a label"));

        reader.findViewById(R.id.img_next).performClick();
        assertEquals("God the Creator", title(reader));

        BookMainActivity again = launch();
        assertEquals("God the Creator", title(again));
        assertTrue(html(again).contains("The Creator is named at the very start"));
    }

    @Test
    public void pagingStopsBeforeThePaidChapterUnlessTheBookIsPurchased() {
        BookMainActivity reader = launch();
        View next = reader.findViewById(R.id.img_next);
        next.performClick();
        next.performClick();
        assertEquals("I Am Who I Am", title(reader));
        reader.findViewById(R.id.img_prev).performClick();
        assertEquals("God the Creator", title(reader));
        next.performClick();
        next.performClick();
        assertEquals("The Lord Who Provides", title(reader));

        next.performClick();
        assertStarted(reader, PaidActivity.class);
        assertEquals("The Lord Who Provides", title(reader));
        assertEquals(3, pager(reader).getCurrentItem());

        pager(reader).setCurrentItem(4, true);
        assertStarted(reader, PaidActivity.class);
        assertEquals(3, pager(reader).getCurrentItem());

        IInAppBillingService.Stub.addOwnedSku(PaidUtil.CHAPTER_SKU);
        BookMainActivity paid = launch();
        paid.findViewById(R.id.img_next).performClick();
        assertEquals("The Shepherd", title(paid));
        assertTrue(html(paid).contains("A shepherd leads"));
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void contentsFilterAndTapOpenChaptersAndSubChapters() {
        BookMainActivity reader = launch();
        reader.findViewById(R.id.txt_title).performClick();
        assertStarted(reader, BookChapterActivity.class);
        reader.findViewById(R.id.chapter_btn).performClick();
        BookChapterActivity contents = follow(reader, BookChapterActivity.class);
        ListView chapters = contents.findViewById(R.id.lsv_chapter);
        assertEquals(Arrays.asList("Why Names Matter", "God the Creator", "The Name Given to Moses",
                "The Shepherd", "Closing Thoughts"), rows(chapters));

        filter(contents, "god");
        assertEquals(Arrays.asList("God the Creator"), rows(chapters));
        shadowOf(chapters).performItemClick(0);
        BookMainActivity chapter = follow(contents, BookMainActivity.class);
        assertEquals("God the Creator", title(chapter));

        filter(contents, "shepherd");
        shadowOf(chapters).performItemClick(0);
        assertStarted(contents, PaidActivity.class);

        filter(contents, "name");
        assertEquals(Arrays.asList("Why Names Matter", "The Name Given to Moses"), rows(chapters));
        shadowOf(chapters).performItemClick(1);
        BookSubChapterActivity subContents = follow(contents, BookSubChapterActivity.class);
        assertEquals("The Name Given to Moses",
                ((TextView) subContents.findViewById(R.id.bookmarks_page_title_text)).getText().toString());
        ListView subChapters = subContents.findViewById(R.id.lsv_chapter);
        assertEquals(Arrays.asList("I Am Who I Am", "The Lord Who Provides"), rows(subChapters));

        filter(subContents, "lord");
        assertEquals(Arrays.asList("The Lord Who Provides"), rows(subChapters));
        shadowOf(subChapters).performItemClick(0);
        BookMainActivity subChapter = follow(subContents, BookMainActivity.class);
        assertEquals("The Lord Who Provides", title(subChapter));
        assertTrue(html(subChapter).contains("the Lord will provide"));

        subChapter.findViewById(R.id.txt_title).performClick();
        Intent list = shadowOf(subChapter).getNextStartedActivity();
        assertEquals(BookSubChapterActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("3", list.getStringExtra("chapterid"));
    }

    private static BookMainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(BookMainActivity.class, launch).setup().get();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void assertStarted(Activity from, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String title(BookMainActivity reader) {
        return ((TextView) reader.findViewById(R.id.txt_title)).getText().toString();
    }

    private static ViewPager pager(BookMainActivity reader) {
        return reader.findViewById(R.id.main_page_frame_container);
    }

    /** The HTML of the page the pager shows once its page turn has run to the end. */
    private static String html(BookMainActivity reader) {
        ViewPager pager = pager(reader);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return shadowOf((WebView) page.findViewById(R.id.content_web)).getLastLoadDataWithBaseURL().data;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void filter(Activity screen, String text) {
        screen.findViewById(R.id.bookmarks_page_search_btn).performClick();
        ((EditText) screen.findViewById(R.id.bookmarks_page_search_text)).setText(text);
    }

    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.txt_row_chapter)).getText().toString());
        }
        return titles;
    }
}
