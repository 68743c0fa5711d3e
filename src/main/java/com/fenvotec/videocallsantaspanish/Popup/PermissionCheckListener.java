/*
 * Writes the checkbox state to private shared preferences each time it changes. The preferences
 * object and its editor are stored in the dialog's own prefs and prefsEditor fields rather than in
 * locals.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * DialogPermission's "don't show again" checkbox: saves permission_dontshow_status in the
 * permission_dontshow_preference preferences.
 */
class PermissionCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final DialogPermission dialog;

    PermissionCheckListener(DialogPermission dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        dialog.prefs = dialog.getSharedPreferences("permission_dontshow_preference", Context.MODE_PRIVATE);
        dialog.prefsEditor = dialog.prefs.edit();
        dialog.prefsEditor.putBoolean("permission_dontshow_status", isChecked);
        // apply saves asynchronously, so the value is in memory at once but reaches disk later;
        // unchecking stores false and does not remove the key.
        dialog.prefsEditor.apply();
    }
}
