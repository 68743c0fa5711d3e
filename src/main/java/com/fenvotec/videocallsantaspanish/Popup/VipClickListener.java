/*
 * Looks up the VIP SKU from AppSettings at tap time and launches it through the dialog's
 * billingHelper. The dialog's billingListener receives the store's answer.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

/**
 * DialogVipPackage's buttons: close and no thanks close the popup, purchase starts the VIP package
 * purchase flow. A flow that can't start is only printed, and the popup stays open.
 */
class VipClickListener implements View.OnClickListener {

    private final DialogVipPackage dialog;

    VipClickListener(DialogVipPackage dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Every id except the purchase button finishes the dialog, so close and no thanks need no
        // handler of their own.
        if (view.getId() != R.id.btn_vip_purchase) {
            dialog.finish();
            return;
        }
        try {
            // The SKU is read on each tap rather than stored, so a value changed by a settings
            // refresh is used on the next launch.
            dialog.billingHelper.launchPurchaseFlow(dialog, AppSettings.getInstance(dialog.app).getVipSku(), 10001,
                    dialog.billingListener, "");
        } catch (BillingHelper.PurchaseException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
