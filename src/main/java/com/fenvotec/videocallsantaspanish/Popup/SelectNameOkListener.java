/*
 * Launches the billing flow for the SKU in the sku_name string resource through SelectName's
 * billingHelper. The activity's purchaseListener receives the reply.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.log.AppLog;

/**
 * SelectName's OK button: starts the purchase of the name; SelectNamePurchaseListener gets the
 * store's answer.
 */
class SelectNameOkListener implements View.OnClickListener {

    private final SelectName activity;

    SelectNameOkListener(SelectName activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.billingHelper.launchPurchaseFlow(activity, activity.getString(R.string.sku_name), 10001,
                    activity.purchaseListener, "");
        } catch (BillingHelper.PurchaseException | IllegalStateException e) {
            AppLog.log(SelectName.getTag(), "Purchase not started: " + e.getMessage());
        }
    }
}
