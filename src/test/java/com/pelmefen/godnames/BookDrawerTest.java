package com.pelmefen.godnames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.example.util.BiblePreferences;
import com.example.util.PaidUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Jobs 11-13: the reader's drawer entries, the purchases (billing stand-in unpaid unless a test
 * owns a SKU) and the rating dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDrawerTest {

    private static final String REMOVE_ADS = "pelmefen.godnames.remove.ads";
    private static final String NO_PURCHASE = "Could not purchase the product at the moment.";

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static BookMainActivity openBook() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        BookMainActivity book = Robolectric.buildActivity(BookMainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndIntents() throws Exception {
        BookMainActivity book = openBook();
        assertEquals(MainActivity.class.getName(), screen(tap(book, R.id.menu_read_bible)));
        assertEquals(BookReadingPlanActivity.class.getName(), screen(tap(book, R.id.menu_reading_plan)));
        assertEquals(BookBookMarkActivity.class.getName(), screen(tap(book, R.id.menu_bookmarks)));
        assertEquals(BookNoteActivity.class.getName(), screen(tap(book, R.id.menu_notes)));
        Intent settings = tap(book, R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), screen(settings));
        assertTrue(settings.getBooleanExtra("isbook", false));

        Intent share = tap(book, R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(book.getString(R.string.shareapp) + "com.pelmefen.godnames",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("market://details?id=com.pelmefen.godnames"), tap(book, R.id.menu_rate).getData());
        assertEquals(Uri.parse(book.getString(R.string.play_more_apps)), tap(book, R.id.menu_moreapp).getData());

        Intent aboutIntent = tap(book, R.id.menu_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        try (InputStream in = book.getAssets().open("index.html")) {
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            WebView web = about.findViewById(R.id.webView1);
            assertEquals(html, shadowOf(web).getLastLoadData().data);
        }
    }

    @Test
    public void verseOfDayViewInOpensBibleThere() {
        BiblePreferences prefs = BiblePreferences.getInstance();
        prefs.setVerse_of_day("John 2 : 3<br>The water became wine, and the guests were amazed.");
        prefs.setVerse_of_chapter(3);
        prefs.setVerse_of_sub_chapter(2);
        prefs.setVerse_of_rank(3);
        prefs.save();
        BookMainActivity book = openBook();

        tap(book, R.id.menu_verse_of_day);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("John 2 : 3\nThe water became wine, and the guests were amazed.",
                ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        dialog.findViewById(R.id.btn_view_in).performClick();
        assertFalse(dialog.isShowing());
        Intent viewIn = shadowOf(book).getNextStartedActivity();
        assertEquals(3, viewIn.getIntExtra("chapter_id", 0));
        assertEquals(2, viewIn.getIntExtra("subchapter_id", 0));
        assertEquals(2, viewIn.getIntExtra("rank", 0));
        MainActivity bible = Robolectric.buildActivity(MainActivity.class, viewIn).setup().get();
        assertEquals("John 2", ((TextView) bible.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void exitAsksAndOnlyYesFinishes() {
        BookMainActivity book = openBook();
        tap(book, R.id.menu_exit);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(book.getString(R.string.exit_msg),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(book.isFinishing());

        tap(book, R.id.menu_exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(book.isFinishing());
    }

    @Test
    public void unpaidPurchasesAndVideoLeaveEverythingLocked() {
        PaidActivity paid = Robolectric.buildActivity(PaidActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaidActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        paid.findViewById(R.id.button).performClick();
        assertEquals(NO_PURCHASE, ShadowToast.getTextOfLatestToast());
        paid.findViewById(R.id.buttonWatch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(paid.getString(R.string.paid_6)));
        assertFalse(paid.isFinishing());
        assertFalse(BiblePreferences.getInstance().isBookPurchased());

        BookMainActivity book = openBook();
        tap(book, R.id.menu_no_advertising);
        assertEquals(NO_PURCHASE, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, book.findViewById(R.id.menu_no_advertising).getVisibility());
        assertFalse(BiblePreferences.getInstance().isPurchased());
    }

    @Test
    public void ownedSkusUnlockPaidChapterAndRemoveAds() {
        IInAppBillingService.Stub.addOwnedSku(PaidUtil.CHAPTER_SKU);
        IInAppBillingService.Stub.addOwnedSku(REMOVE_ADS);
        BookMainActivity book = openBook();
        assertEquals(View.GONE, book.findViewById(R.id.menu_no_advertising).getVisibility());
        for (int page = 0; page < 4; page++) {
            assertNull(tap(book, R.id.img_next));
        }
        assertEquals("The Shepherd", ((TextView) book.findViewById(R.id.txt_title)).getText().toString());

        BookMainActivity again = openBook();
        Fragment banner = again.getSupportFragmentManager().findFragmentById(R.id.adFragment);
        assertEquals(View.GONE, banner.getView().getVisibility());
    }

    @Test
    public void completedRemoveAdsPurchaseIsAppliedAtOnce() {
        BookMainActivity book = openBook();
        Fragment banner = book.getSupportFragmentManager().findFragmentById(R.id.adFragment);
        assertEquals(View.VISIBLE, banner.getView().getVisibility());
        tap(book, R.id.menu_no_advertising);

        shadowOf(book).callOnActivityResult(10001, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("successful purchase", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, book.findViewById(R.id.menu_no_advertising).getVisibility());
        assertTrue(banner.isHidden());
        assertTrue(BiblePreferences.getInstance().isPurchased());
    }

    @Test
    public void ratingDialogOnThirdStartAndLowRatingFeedbackEmails() {
        openBook();
        openBook();
        assertNull(ShadowDialog.getLatestDialog());
        BookMainActivity book = openBook();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog && rating.isShowing());

        ((RatingBar) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)).setRating(2f);
        ((EditText) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("Too short");
        rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();
        Intent chooser = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("feedback@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Feedback\nToo short", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
