/*
 * Listens to an S3 TransferUtility download of one name file and keeps the file name it was
 * created with. Only the state callback acts: completion saves, counts and finishes, while failure
 * or cancel goes to finishAfterRestore. Progress is ignored, and errors are only logged.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.fenvotec.videocallsantaspanish.PersonalizeActivity;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.text.NameFormatter;

/**
 * Download of a bought name's audio. Done: the name is saved as the name list shows it ("Ana♀"),
 * counted, and the popup closes. Failed or cancelled: the paid name is kept for one restored
 * download and the popup closes.
 */
class SingleDownloadListener implements TransferListener {

    private final SelectName activity;
    private final String fileName;

    SingleDownloadListener(SelectName activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        AppLog.log(SelectName.getTag(), "Download state : " + state);
        // Both terminal branches call dismissProgress first, so the progress dialog is removed
        // before the activity finishes.
        if (state == TransferState.COMPLETED) {
            activity.dismissProgress();
            // The ".m4a" extension is removed before formatting, so "Ana.m4a" reaches
            // NameFormatter as "Ana".
            activity.saveNameToDatabase(NameFormatter.format(fileName.replace(".m4a", "")));
            activity.incrementNameCounter();
            PersonalizeActivity.refreshNeeded = true;
            activity.finish();
        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            activity.dismissProgress();
            activity.finishAfterRestore();
        }
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
    }

    @Override
    public void onError(int id, Exception ex) {
        AppLog.log(SelectName.getTag(), "Download error: " + ex.getMessage());
    }
}
