/*
 * Reads the premium SKU from string resources into the dialog's productId field and launches the
 * purchase through the dialog's iabHelper. The store's answer goes to the dialog's
 * purchaseListener.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;

/**
 * DialogPremium's buttons: close and no thanks close the popup, purchase starts the premium
 * purchase flow. A flow that can't start is only printed, and the popup stays open.
 */
class PremiumClickListener implements View.OnClickListener {

    private final DialogPremium dialog;

    PremiumClickListener(DialogPremium dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Any view other than the purchase button finishes the dialog, so one listener serves
        // close and no thanks.
        if (view.getId() != R.id.btn_premium_purchase) {
            dialog.finish();
            return;
        }
        dialog.productId = dialog.getString(R.string.sku_premium);
        try {
            // PreviewControlsListener, SelectNameOkListener and VipClickListener launch with the
            // same 10001 and an empty last argument.
            dialog.iabHelper.launchPurchaseFlow(dialog, dialog.productId, 10001, dialog.purchaseListener, "");
        } catch (BillingHelper.PurchaseException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
