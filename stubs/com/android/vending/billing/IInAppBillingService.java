package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Play Store in-app billing service (version 3), which is not served here.
 * Stub.asInterface gives an in-process service that answers unpaid: getPurchases succeeds with no
 * owned items, and getBuyIntent answers BILLING_UNAVAILABLE (3) without a BUY_INTENT. Only a test's
 * own Stub.addOwnedSku adds an owned item.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Returns RESPONSE_CODE and, for type "inapp", the owned SKUs in INAPP_PURCHASE_ITEM_LIST.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * Returns RESPONSE_CODE and, only when a purchase can start, a PendingIntent in BUY_INTENT.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final int RESULT_OK = 0;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static final Set<String> ownedSkus = new LinkedHashSet<>();

        /**
         * Gives the in-process service for any binder, null included (Robolectric connects with a
         * null binder).
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            // A null binder gets a working service here. The AIDL-generated asInterface returns
            // null for null. Every instance shares one owned set.
            return new Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type,
                                           String continuationToken) {
                    ArrayList<String> items = new ArrayList<>();
                    if ("inapp".equals(type)) {
                        synchronized (ownedSkus) {
                            items.addAll(ownedSkus);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", RESULT_OK);
                    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                    return bundle;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                                           String type, String developerPayload) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                    return bundle;
                }
            };
        }

        /**
         * Test hook: makes getPurchases report the SKU as owned (type "inapp").
         */
        public static void addOwnedSku(String sku) {
            synchronized (ownedSkus) {
                ownedSkus.add(sku);
            }
        }

        /**
         * Test hook: back to the default, nothing owned.
         */
        public static void clearOwned() {
            synchronized (ownedSkus) {
                ownedSkus.clear();
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
