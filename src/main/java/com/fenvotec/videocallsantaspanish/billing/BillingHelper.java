/*
 * Starts a store purchase and reports how it ended to one waiting listener. launchPurchaseFlow
 * saves the listener and request code, gets the answer intent from PlayStore.buy, and passes it
 * straight to handleActivityResult. handleActivityResult also takes answers that arrive through an
 * activity's result. The saved pair is the only shared state, and the first matching answer clears
 * it.
 */
package com.fenvotec.videocallsantaspanish.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStore;

/**
 * Runs in-app purchases through the Play store. The store's answer comes back as an activity
 * result for the flow's request code, which handleActivityResult passes to the flow's listener.
 */
public class BillingHelper {

    /** Told how a purchase flow ended: paid is true only when the store charged for sku. */
    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid, String sku);
    }

    /**
     * Thrown only for a missing or empty sku. An unusable activity raises IllegalStateException
     * instead, which callers do not have to declare.
     */
    public static class PurchaseException extends Exception {
        public PurchaseException(String message) {
            super(message);
        }
    }

    private PurchaseListener pendingListener;
    /**
     * -1 while no flow is pending. handleActivityResult checks the listener first, so a reset pair
     * never matches.
     */
    private int pendingRequestCode = -1;

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String payload) throws PurchaseException {
        if (activity == null || activity.isFinishing()) {
            throw new IllegalStateException("No activity to run the purchase from");
        }
        if (sku == null || sku.isEmpty()) {
            throw new PurchaseException("No product to buy");
        }
        pendingListener = listener;
        pendingRequestCode = requestCode;
        Intent answer = PlayStore.buy(activity.getPackageName(), sku, payload);
        // The store's response code is mapped to an activity result code, so paid is decided by
        // the same test as for an answer from onActivityResult. The listener is therefore called
        // before this method returns.
        handleActivityResult(requestCode, answer.getIntExtra(PlayStore.RESPONSE_CODE, PlayStore.RESULT_USER_CANCELED) == PlayStore.RESULT_OK
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    /** True when the result is the answer to this helper's pending purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        PurchaseListener listener = pendingListener;
        // The pending pair is cleared before the listener runs. A listener that starts another
        // flow keeps that flow's pending state instead of having it wiped afterwards.
        pendingListener = null;
        pendingRequestCode = -1;
        // A missing response code defaults to user-canceled, so only an explicit RESULT_OK
        // together with an OK result code counts as paid.
        boolean paid = resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(PlayStore.RESPONSE_CODE, PlayStore.RESULT_USER_CANCELED) == PlayStore.RESULT_OK;
        listener.onPurchaseFinished(paid, data == null ? null : data.getStringExtra(PlayStore.PRODUCT_ID));
        return true;
    }
}
