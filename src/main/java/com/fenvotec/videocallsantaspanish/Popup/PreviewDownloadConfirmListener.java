/*
 * Reads currentEpisode when OK is tapped, not when the popup was built, and passes it to
 * downloadIfMissing, which decides whether a download is needed.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

/**
 * OK of DialogPreview's download popup: downloads the episode being previewed.
 */
class PreviewDownloadConfirmListener implements View.OnClickListener {

    private final DialogPreview activity;

    PreviewDownloadConfirmListener(DialogPreview activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.downloadIfMissing(activity.currentEpisode);
    }
}
