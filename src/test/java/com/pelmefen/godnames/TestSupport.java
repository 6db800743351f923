package com.pelmefen.godnames;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.example.util.AdsConstant;
import com.google.android.gms.ads.MobileAds;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: waiting for the app's background work (loaders, AsyncTask run on real
 * threads) and resetting the static state that lives across tests in one sandbox.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper, its clock moving on too (for delayed posts), until the condition
     * holds, letting background threads finish.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Clears what a test may have set in static state: open dialogs (DialogUtil keeps the note and
     * font dialogs until they are dismissed), purchases, ad fill, the book search.
     */
    public static void reset() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        IInAppBillingService.Stub.clearOwned();
        MobileAds.setTestFill(false);
        AdsConstant.ISSEARCH = false;
        AdsConstant.ISSEARCHSINGLE = false;
        AdsConstant.SEARCH = null;
        AdsConstant.SINGLEIDS = null;
    }
}
