package com.fenvotec.videocallsantaspanish.Popup;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Download" answer when the episode video must be downloaded again: opens the episode list,
 * where episodes are downloaded, and closes the popup.
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {

    private final PopupQuality popup;

    DownloadConfirmListener(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent episodes = new Intent();
        episodes.setClassName(popup, popup.getPackageName() + ".EpisodeActivity");
        popup.startActivity(episodes);
        popup.finish();
    }
}
