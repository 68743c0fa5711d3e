/*
 * Dismisses the alert before finishing PopupQuality, so neither a download nor an encoding starts.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.content.DialogInterface;

/**
 * "Cancel" answer when the episode video must be downloaded again: nothing can be encoded, so the
 * popup closes.
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {

    private final PopupQuality popup;

    DownloadCancelListener(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        popup.finish();
    }
}
