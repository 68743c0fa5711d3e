/*
 * Ignores which view was clicked, so one instance can sit on any number of buttons, and each click
 * only finishes DialogMaximumName.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

/**
 * DialogMaximumName's close and OK buttons: both close the notice.
 */
class MaximumNameClickListener implements View.OnClickListener {

    private final DialogMaximumName activity;

    MaximumNameClickListener(DialogMaximumName activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
