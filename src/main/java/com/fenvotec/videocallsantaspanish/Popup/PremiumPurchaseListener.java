/*
 * Handles the billing callback for the premium popup by writing the purchase into the local
 * database through DatabaseHelper, then refreshing AppSettings before closing.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

/**
 * DialogPremium's purchase answer: a paid premium purchase sets the 'Premium' row purchased, the
 * settings are read again and the popup closes. An unpaid answer changes nothing.
 */
class PremiumPurchaseListener implements BillingHelper.PurchaseListener {

    private final DialogPremium dialog;

    PremiumPurchaseListener(DialogPremium dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPurchaseFinished(boolean paid, String sku) {
        if (!paid) {
            return;
        }
        // The row is written before the settings refresh, and the sku argument is never checked,
        // so any paid answer sets Premium to YES.
        DatabaseHelper.getInstance(dialog).updateValue("PurchaseData", "inapp_items", "Premium", "purchased", "YES");
        AppSettings.getInstance(dialog.app).refresh();
        dialog.finish();
    }
}
