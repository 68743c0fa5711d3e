/*
 * Any view other than the purchase button counts as a close. The flow is launched with the dialog
 * as its host, request code 10001 and the dialog's own purchaseListener, so the result comes back
 * through that listener and not here.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;

/**
 * DialogAllEpisodes' buttons: close and no thanks close the popup, purchase starts the
 * all-episodes purchase flow. A flow that can't start is only printed, and the popup stays open.
 */
class AllEpisodesClickListener implements View.OnClickListener {

    private final DialogAllEpisodes dialog;

    AllEpisodesClickListener(DialogAllEpisodes dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btn_allepisode_purchase) {
            dialog.finish();
            return;
        }
        try {
            dialog.iabHelper.launchPurchaseFlow(dialog, dialog.getString(R.string.sku_all_episodes), 10001,
                    dialog.purchaseListener, "");
        } catch (BillingHelper.PurchaseException e) {
            // After either failure the popup stays open, so the user can try again or close it.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
