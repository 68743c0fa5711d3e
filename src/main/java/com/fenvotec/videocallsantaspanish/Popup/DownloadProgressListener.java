/*
 * Listens to the S3 transfer that writes fileName into DialogPreview's files dir; every state
 * change is logged and progress is ignored. FAILED, CANCELED and onError all go through failed, so
 * one broken transfer may run it more than once. Deleting a file that is already gone just returns
 * false.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.fenvotec.videocallsantaspanish.log.AppLog;

import java.io.File;

/**
 * The download of a preview video into the files dir, made while it streams. A failed one leaves
 * no file behind (so the next view streams again) and takes away the loading dialog.
 */
class DownloadProgressListener implements TransferListener {

    private final DialogPreview activity;
    private final String fileName;

    DownloadProgressListener(DialogPreview activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        AppLog.log("DialogPreview", "Preview " + fileName + " " + state);
        if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            failed();
        }
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
    }

    @Override
    public void onError(int id, Exception ex) {
        AppLog.log("DialogPreview", "Preview " + fileName + " error " + ex);
        failed();
    }

    private void failed() {
        new File(activity.getFilesDir(), fileName).delete();
        // Transfer callbacks may arrive off the UI thread, so the dialog is dismissed through
        // runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgressDialog();
            }
        });
    }
}
