/*
 * FFmpeg.cancel stops the encoding that EncodeTask is running. FFmpeg.execute then returns a
 * non-success code, so EncodeTask's UI step only dismisses the progress and opens no share dialog.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.content.DialogInterface;

import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Cancel button of PopupQuality's progress dialog: stops the running encoding and hides the
 * progress.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    private final PopupQuality popup;

    CancelClickListener(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FFmpeg.cancel();
        popup.dismissProgress();
    }
}
