/*
 * Asks the shared DownloadManager, obtained with the popup as context, to download episodeNumber,
 * then finishes PopupQuality at once without waiting for the download.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.content.DialogInterface;

import com.fenvotec.videocallsantaspanish.download.DownloadManager;

/**
 * "Download" answer when the episode video must be downloaded again: starts downloading the
 * episode and closes the popup.
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {

    private final PopupQuality popup;

    DownloadConfirmListener(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadManager.getInstance(popup).download(popup.episodeNumber);
        popup.finish();
    }
}
