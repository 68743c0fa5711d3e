/*
 * Handles DialogVipPackage's purchase result without checking the sku. Both purchase records are
 * written before AppSettings.refresh runs, and the popup closes only after all three steps.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

/**
 * DialogVipPackage's purchase answer: a paid VIP package is recorded with its names and all
 * episodes, the settings are read again and the popup closes. An unpaid answer changes nothing.
 */
class BillingResultListener implements BillingHelper.PurchaseListener {

    private final DialogVipPackage dialog;

    BillingResultListener(DialogVipPackage dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPurchaseFinished(boolean paid, String sku) {
        if (!paid) {
            // When paid is false the popup stays open.
            return;
        }
        dialog.markVipPurchased();
        dialog.markEpisodesPurchased();
        AppSettings.getInstance(dialog.app).refresh();
        dialog.finish();
    }
}
