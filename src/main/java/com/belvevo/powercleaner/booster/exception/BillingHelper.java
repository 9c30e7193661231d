package com.belvevo.powercleaner.booster.exception;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's in-app billing client. No billing service can be reached from this build, so it is
 * never set up: every request reports BILLING_UNAVAILABLE to its listener and nothing is bought.
 */
public class BillingHelper {
    /**
     * The code is non-zero, so isFailure is true for every ErrorDetail this class creates.
     */
    public static final int BILLING_UNAVAILABLE = 3;

    ErrorDetail unavailable(String operation) {
        return new ErrorDetail(BILLING_UNAVAILABLE, operation + ": billing service unavailable");
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseListener listener, String extraData) {
        // The listener is called before this method returns, with a null purchase, and must not be
        // null. requestCode and extraData are ignored.
        listener.onPurchaseFinished(unavailable("purchase " + sku), null);
    }

    /**
     * No purchase flow is ever started, so no activity result belongs to billing.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventory(InventoryListener listener) {
        // The inventory is always null, so callers must check isFailure before reading it.
        listener.onInventoryQueried(unavailable("query inventory"), null);
    }

    public void consume(Purchase purchase, ConsumeListener listener) {
        // The purchase is handed back unchanged and nothing is consumed.
        listener.onConsumed(purchase, unavailable("consume"));
    }

    /**
     * Nothing was bound, so there is nothing to release.
     */
    public void dispose() {
    }

    public interface PurchaseListener {
        void onPurchaseFinished(ErrorDetail result, Purchase purchase);
    }

    public interface InventoryListener {
        void onInventoryQueried(ErrorDetail result, Inventory inventory);
    }

    public interface ConsumeListener {
        void onConsumed(Purchase purchase, ErrorDetail result);
    }
}
