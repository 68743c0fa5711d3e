/*
 * Forwards any click on its view to returnToMain of the EpisodeActivity given at construction;
 * which view was clicked is ignored.
 */
package com.fenvotec.videocallsantaspanish;

import android.view.View;

/**
 * EpisodeActivity's close button: brings MainActivity back to the front.
 */
class CloseClickListener implements View.OnClickListener {

    private final EpisodeActivity activity;

    CloseClickListener(EpisodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.returnToMain();
    }
}
