/*
 * Watches only the first file's transfer, so the other files in fileNames are logged but not
 * waited for. On COMPLETED the steps run in order: the progress goes, the name is saved, the
 * counter is raised, PersonalizeActivity is flagged and SelectName finishes. onError only logs, so
 * cleanup waits for a FAILED or CANCELED state.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.fenvotec.videocallsantaspanish.PersonalizeActivity;
import com.fenvotec.videocallsantaspanish.log.AppLog;

import java.util.Arrays;

/**
 * Download of a bought group's files, told by the first file's transfer. Done: the group name
 * (groupName) is saved, counted and the popup closes. Failed or cancelled: the paid name is kept for
 * one restored download and the popup closes.
 */
class GroupDownloadListener implements TransferListener {

    private final SelectName activity;
    private final String[] fileNames;
    private final String groupName;

    GroupDownloadListener(SelectName activity, String[] fileNames, String groupName) {
        this.activity = activity;
        this.fileNames = fileNames;
        this.groupName = groupName;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        AppLog.log(SelectName.getTag(), "Group " + groupName + " " + Arrays.toString(fileNames) + " : " + state);
        // Other states, such as IN_PROGRESS or WAITING, are only logged.
        if (state == TransferState.COMPLETED) {
            activity.dismissProgress();
            activity.saveNameToDatabase(groupName);
            activity.incrementNameCounter();
            PersonalizeActivity.refreshNeeded = true;
            activity.finish();
        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            activity.dismissProgress();
            // On failure nothing is saved or counted here; finishAfterRestore takes over closing.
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
