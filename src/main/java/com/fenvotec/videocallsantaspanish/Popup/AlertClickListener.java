/*
 * Serves both buttons of DialogAlert and tells them apart by view id; every click, the settings
 * one included, ends by finishing the dialog.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;

/**
 * DialogAlert's buttons: settings opens this app's details page, dismiss closes the popup.
 */
class AlertClickListener implements View.OnClickListener {

    private final DialogAlert dialog;

    AlertClickListener(DialogAlert dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.permission_settings_btn) {
            dialog.openAppSettings();
        }
        dialog.finish();
    }
}
