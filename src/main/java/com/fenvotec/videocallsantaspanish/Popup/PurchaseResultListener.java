/*
 * Billing callback for DialogAllEpisodes. The sku argument is ignored, so any paid answer marks
 * the episodes through markRemainingEpisodesPurchased.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

/**
 * DialogAllEpisodes' purchase answer: paid, every episode after the original is marked bought,
 * the settings are read again and the popup closes. An unpaid answer changes nothing.
 */
class PurchaseResultListener implements BillingHelper.PurchaseListener {

    private final DialogAllEpisodes dialog;

    PurchaseResultListener(DialogAllEpisodes dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPurchaseFinished(boolean paid, String sku) {
        if (!paid) {
            return;
        }
        dialog.markRemainingEpisodesPurchased();
        // The settings refresh runs after the marking, and the dialog closes only after both.
        AppSettings.getInstance(dialog.app).refresh();
        dialog.finish();
    }
}
