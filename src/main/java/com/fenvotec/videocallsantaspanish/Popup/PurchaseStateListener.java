/*
 * Billing callback for DialogPreview. A paid answer calls the activity's unlock and ad removal
 * methods and refreshes AppSettings, while the activity stays open.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

/**
 * The answer to a purchase started from DialogPreview. Only a paid one unlocks every episode and
 * removes the ads; the preview then shows the episode as free.
 */
class PurchaseStateListener implements BillingHelper.PurchaseListener {

    private final DialogPreview activity;

    PurchaseStateListener(DialogPreview activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(boolean paid, String sku) {
        if (!paid) {
            return;
        }
        activity.markAllPurchased();
        activity.removeAds();
        AppSettings.getInstance(activity.app).refresh();
        // refreshView comes last, so the redraw happens after the purchased state and the settings
        // are updated.
        activity.refreshView();
    }
}
