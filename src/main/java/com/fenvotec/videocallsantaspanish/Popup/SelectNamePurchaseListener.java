/*
 * On a paid answer, shows a progress dialog, then downloads either a group of files or the single
 * name's audio, depending on SelectName's personalized flag. An unpaid answer is logged with its
 * sku.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.ProgressDialog;

import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.log.AppLog;

/**
 * The store's answer to SelectName's purchase. Only a paid answer downloads: a group's files (the
 * group file name split before each capital letter) or the name's audio.
 */
class SelectNamePurchaseListener implements BillingHelper.PurchaseListener {

    private final SelectName activity;

    SelectNamePurchaseListener(SelectName activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(boolean paid, String sku) {
        if (!paid) {
            AppLog.log(SelectName.getTag(), "Purchase not paid: " + sku);
            return;
        }
        // The dialog is kept in the activity's progressDialog field, so the download listeners can
        // dismiss it later.
        activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.file_downloading));
        String name = activity.capitalize(activity.selectedName);
        String groupFile = activity.personalizeGroup(name);
        if (activity.personalized) {
            // The lookahead splits before each uppercase letter without removing it. For example,
            // a groupFile "JuanMaria.m4a" becomes "JuanMaria" and then ["Juan", "Maria"].
            activity.downloadGroup(name.replace(".m4a", ""), groupFile.replace(".m4a", "").split("(?=\\p{Lu})"));
        } else {
            activity.downloadName(activity.selectedName);
        }
    }
}
