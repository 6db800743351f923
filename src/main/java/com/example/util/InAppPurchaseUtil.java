/*
 * Buys, or confirms ownership of, one in-app product through the billing service in the
 * com.android.vending package (API version 3), and reports the outcome to an
 * OnPurchaseCompletedListener. The constructor binds to the service at once, but the binder only
 * arrives later in onServiceConnected, so makePurchase needs that callback to have run first.
 * makePurchase either reports an owned item at once or opens the store's buy screen. The activity
 * must pass that screen's result to handleIntentResult, which reads the SKU saved by makePurchase.
 */
package com.example.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class InAppPurchaseUtil implements ServiceConnection {
    private Activity activity;
    private IInAppBillingService billingService;
    private OnPurchaseCompletedListener listener;
    /**
     * Request code the buy screen is started with; handleIntentResult only treats a result
     * carrying this code as a purchase.
     */
    private final int REQUEST_CODE = 10001;
    private int responseCode;
    private String product_sku;

    public InAppPurchaseUtil(Activity activity, OnPurchaseCompletedListener listener) {
        this.activity = activity;
        this.listener = listener;
        initialize();
    }

    private void initialize() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes this an explicit service intent, which newer Android versions
        // require for bindService.
        intent.setPackage("com.android.vending");
        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void makePurchase(String product_sku) {
        this.product_sku = product_sku;
        if (this.product_sku != null) {
            try {
                // Asks for items already owned (type inapp, no continuation token); a
                // RESPONSE_CODE of 0 means the call succeeded.
                Bundle purchases = billingService.getPurchases(3, this.activity.getPackageName(), "inapp", null);

                responseCode = purchases.getInt("RESPONSE_CODE");
                if (responseCode == 0) {
                    ArrayList<String> arrayList = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    // An owned SKU is reported as completed at once and the buy screen is skipped.
                    if (arrayList.contains(this.product_sku)) {
                        listener.onPurchaseCompleted(this.product_sku);
                    } else {
                        Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), this.product_sku,
                                "inapp", "");
                        responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                        if (responseCode == 0) {
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            // The purchase screen runs on top of the caller's activity; its
                            // outcome arrives in that activity's onActivityResult with
                            // REQUEST_CODE, not here.
                            this.activity.startIntentSenderForResult(
                                    pendingIntent.getIntentSender(),
                                    REQUEST_CODE,
                                    new Intent(),
                                    Integer.valueOf(0),
                                    Integer.valueOf(0),
                                    Integer.valueOf(0)
                            );
                        } else {
                            Toast toast = Toast.makeText(activity, "Could not purchase the product at the moment.", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(activity, "Could not get purchase information at the moment.", Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // A null SKU is reported as a null completion, the same signal used for a failed or
            // cancelled purchase.
            listener.onPurchaseCompleted(null);
        }
    }

    public boolean handleIntentResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK; any other pair, including results for unrelated request codes,
        // reports null and returns false.
        if (requestCode == REQUEST_CODE && resultCode == -1) {
            listener.onPurchaseCompleted(this.product_sku);
            return true;
        } else {
            listener.onPurchaseCompleted(null);
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        billingService = IInAppBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        billingService = null;
    }


    /**
     * Unbinds only while a binder is held; onServiceDisconnected clears it, so after a dropped
     * connection this call does nothing.
     */
    public void stopBillingService() {
        if (billingService != null)
            activity.unbindService(this);
    }
}
