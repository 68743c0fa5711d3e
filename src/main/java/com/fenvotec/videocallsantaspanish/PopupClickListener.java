/*
 * Reads EpisodeActivity's currentPosition at tap time and passes it to downloadIfMissing. The
 * popup therefore downloads whatever index currentPosition holds when OK is pressed.
 */
package com.fenvotec.videocallsantaspanish;

import android.view.View;

/**
 * OK of EpisodeActivity's download popup: downloads the episode the popup was shown for.
 */
class PopupClickListener implements View.OnClickListener {

    private final EpisodeActivity activity;

    PopupClickListener(EpisodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.downloadIfMissing(activity.currentPosition);
    }
}
