package com.example.util;

/**
 * Told by InAppPurchaseUtil how a purchase ended: the SKU that is now owned, or null when the
 * purchase did not complete.
 */
public interface OnPurchaseCompletedListener {

    /**
     * Check sku for null before comparing it.
     */
    void onPurchaseCompleted(String sku);
}
