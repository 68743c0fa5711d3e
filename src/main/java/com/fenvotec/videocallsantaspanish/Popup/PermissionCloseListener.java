/*
 * Ends the DialogPermission activity when its close control is tapped, without touching any
 * preference or permission state.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

/**
 * DialogPermission's close button: closes the popup.
 */
class PermissionCloseListener implements View.OnClickListener {

    private final DialogPermission dialog;

    PermissionCloseListener(DialogPermission dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.finish();
    }
}
