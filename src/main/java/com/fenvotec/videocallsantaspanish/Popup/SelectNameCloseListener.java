/*
 * Finishes the SelectName activity on tap, touching no purchase, download or name state, so
 * nothing bought or downloaded is saved from here.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

/**
 * SelectName's close button: closes the popup.
 */
class SelectNameCloseListener implements View.OnClickListener {

    private final SelectName activity;

    SelectNameCloseListener(SelectName activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
