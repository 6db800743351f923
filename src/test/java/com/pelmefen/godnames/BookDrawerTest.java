/*
 * Checks BookMainActivity's drawer: read Bible, share, rate, more apps, about, verse of the day,
 * exit and remove ads. It also covers PaidActivity's buttons, the unlocks from SKUs made owned
 * through IInAppBillingService.Stub.addOwnedSku, and the rating dialog. Each test builds its
 * activity with TestSupport.launch and checks started Intents, toasts, dialogs and
 * BiblePreferences. Any preference state a screen reads, such as the verse of the day, is saved
 * before launch.
 */
package com.pelmefen.godnames;

import static com.pelmefen.godnames.TestSupport.answer;
import static com.pelmefen.godnames.TestSupport.assertVerse;
import static com.pelmefen.godnames.TestSupport.dialogText;
import static com.pelmefen.godnames.TestSupport.follow;
import static com.pelmefen.godnames.TestSupport.launch;
import static com.pelmefen.godnames.TestSupport.openBible;
import static com.pelmefen.godnames.TestSupport.press;
import static com.pelmefen.godnames.TestSupport.startedIntent;
import static com.pelmefen.godnames.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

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
 * The reader's drawer entries, the purchases (billing stand-in unpaid unless a test
 * owns a SKU) and the rating dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDrawerTest {

    /**
     * This SKU is made owned in the SKU test so the remove-ads entry and the banner start hidden.
     */
    private static final String REMOVE_ADS = "pelmefen.godnames.remove.ads";
    /**
     * This toast text appears when a purchase cannot be started, from both PaidActivity and the
     * drawer.
     */
    private static final String NO_PURCHASE = "Could not purchase the product at the moment.";

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndIntents() throws Exception {
        BookMainActivity book = launch();
        press(book, R.id.menu_read_bible);
        startedIntent(book, MainActivity.class);

        press(book, R.id.menu_share);
        Intent share = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the shareapp string with the app's package name appended directly
        // after it.
        assertEquals(book.getString(R.string.shareapp) + "com.pelmefen.godnames",
                share.getStringExtra(Intent.EXTRA_TEXT));
        press(book, R.id.menu_rate);
        assertEquals(Uri.parse("market://details?id=com.pelmefen.godnames"),
                shadowOf(book).getNextStartedActivity().getData());
        press(book, R.id.menu_moreapp);
        assertEquals(Uri.parse(book.getString(R.string.play_more_apps)),
                shadowOf(book).getNextStartedActivity().getData());

        press(book, R.id.menu_about);
        AboutActivity about = follow(book, AboutActivity.class);
        // Scanner with the \A delimiter returns the whole stream as one token. The About WebView
        // must have loaded exactly this asset's text as data.
        try (InputStream in = book.getAssets().open("index.html")) {
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            WebView web = about.findViewById(R.id.webView1);
            assertEquals(html, shadowOf(web).getLastLoadData().data);
        }
    }

    @Test
    public void verseOfDayViewInOpensBibleThere() throws Exception {
        BiblePreferences prefs = BiblePreferences.getInstance();
        // The verse text and its chapter 3, sub chapter 2 and rank 3 are saved before launch so
        // the verse-of-day dialog can read them.
        prefs.setVerse_of_day("John 2 : 3<br>The water became wine, and the guests were amazed.");
        prefs.setVerse_of_chapter(3);
        prefs.setVerse_of_sub_chapter(2);
        prefs.setVerse_of_rank(3);
        prefs.save();
        BookMainActivity book = launch();

        press(book, R.id.menu_verse_of_day);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // View in closes the dialog and starts the reader with the values 3, 2, 2 from the stored
        // chapter, sub chapter and rank.
        dialog.findViewById(R.id.btn_view_in).performClick();
        assertFalse(dialog.isShowing());
        Intent viewIn = startedIntent(book, MainActivity.class);
        assertVerse(viewIn, 3, 2, 2);
        assertEquals("John 2", text(openBible(viewIn), R.id.title_text));
    }

    @Test
    public void exitAsksAndOnlyYesFinishes() {
        BookMainActivity book = launch();
        press(book, R.id.menu_exit);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(book.getString(R.string.exit_msg), dialogText(android.R.id.message));
        // The negative answer only dismisses the question; the activity is not finishing until the
        // positive answer is given.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertFalse(book.isFinishing());

        press(book, R.id.menu_exit);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(book.isFinishing());
    }

    @Test
    public void unpaidPurchasesAndVideoLeaveEverythingLocked() {
        PaidActivity paid = Robolectric.buildActivity(PaidActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaidActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing owned, both purchase buttons show the no-purchase toast. The watch button
        // shows no paid_6 toast and does not finish the screen.
        paid.findViewById(R.id.button).performClick();
        assertEquals(NO_PURCHASE, ShadowToast.getTextOfLatestToast());
        press(paid, R.id.buttonWatch);
        assertFalse(ShadowToast.showedToast(paid.getString(R.string.paid_6)));
        assertFalse(paid.isFinishing());
        assertFalse(BiblePreferences.getInstance().isBookPurchased());

        BookMainActivity book = launch();
        press(book, R.id.menu_no_advertising);
        assertEquals(NO_PURCHASE, ShadowToast.getTextOfLatestToast());
        // After the failed purchase, the remove-ads entry stays visible and the purchased flag
        // stays false.
        assertEquals(View.VISIBLE, book.findViewById(R.id.menu_no_advertising).getVisibility());
        assertFalse(BiblePreferences.getInstance().isPurchased());
    }

    @Test
    public void ownedSkusUnlockPaidChapterAndRemoveAds() {
        IInAppBillingService.Stub.addOwnedSku(PaidUtil.CHAPTER_SKU);
        IInAppBillingService.Stub.addOwnedSku(REMOVE_ADS);
        BookMainActivity book = launch();
        assertEquals(View.GONE, book.findViewById(R.id.menu_no_advertising).getVisibility());
        // With the chapter SKU owned, four presses of next stay within this activity and reach the
        // page titled The Shepherd, so no other activity is started.
        for (int page = 0; page < 4; page++) {
            press(book, R.id.img_next);
        }
        assertNull(shadowOf(book).getNextStartedActivity());
        assertEquals("The Shepherd", text(book, R.id.txt_title));

        BookMainActivity again = launch();
        // A later launch also reads the owned remove-ads SKU and hides the banner fragment's view.
        Fragment banner = again.getSupportFragmentManager().findFragmentById(R.id.adFragment);
        assertEquals(View.GONE, banner.getView().getVisibility());
    }

    @Test
    public void completedRemoveAdsPurchaseIsAppliedAtOnce() {
        BookMainActivity book = launch();
        Fragment banner = book.getSupportFragmentManager().findFragmentById(R.id.adFragment);
        assertEquals(View.VISIBLE, banner.getView().getVisibility());
        press(book, R.id.menu_no_advertising);

        // A RESULT_OK result is delivered with request code 10001. Idling lets the posted purchase
        // handling run before the toast, menu, banner and flag are checked.
        shadowOf(book).callOnActivityResult(10001, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("successful purchase", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, book.findViewById(R.id.menu_no_advertising).getVisibility());
        assertTrue(banner.isHidden());
        assertTrue(BiblePreferences.getInstance().isPurchased());
    }

    @Test
    public void ratingDialogOnThirdStartAndLowRatingFeedbackEmails() {
        // The first two launches show no dialog; each launch builds a new activity, so the launch
        // count carries across instances.
        launch();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        BookMainActivity book = launch();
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
