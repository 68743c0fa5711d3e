/*
 * Hands the Next tap straight to PopupQuality.checkPermissionsAndStart, so all permission and
 * start logic stays in the popup and this listener holds only that reference.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

/**
 * PopupQuality's Next button: checks storage permission, then prepares and encodes the video.
 */
class NextClickListener implements View.OnClickListener {

    private final PopupQuality popup;

    NextClickListener(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.checkPermissionsAndStart();
    }
}
