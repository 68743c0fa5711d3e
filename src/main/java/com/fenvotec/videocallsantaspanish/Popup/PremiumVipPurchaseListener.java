/*
 * Billing callback for DialogPremiumVip with the same steps as the Vip2 listener. It calls
 * DialogPremiumVip's recordVipPurchase and markEpisodesPurchased, which do the writes.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

/**
 * DialogPremiumVip's purchase answer. Paid for the VIP SKU, it records the VIP package and marks
 * the episodes bought; paid for the package SKU, it marks the episodes bought. The settings are
 * then read again and the popup closes. An unpaid answer changes nothing.
 */
class PremiumVipPurchaseListener implements BillingHelper.PurchaseListener {

    private final DialogPremiumVip dialog;

    PremiumVipPurchaseListener(DialogPremiumVip dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPurchaseFinished(boolean paid, String sku) {
        if (!paid) {
            return;
        }
        // equals is called on the VIP SKU from settings, with the callback's sku as its argument.
        // A paid answer for any other SKU still marks the episodes but records no VIP package.
        if (AppSettings.getInstance(dialog.app).getVipSku().equals(sku)) {
            dialog.recordVipPurchase();
        }
        dialog.markEpisodesPurchased();
        AppSettings.getInstance(dialog.app).refresh();
        dialog.finish();
    }
}
