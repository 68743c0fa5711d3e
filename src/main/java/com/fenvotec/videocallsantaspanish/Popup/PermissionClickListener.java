/*
 * Routes a tap to one of three request methods on DialogPermission by the tapped view's id, and
 * the dialog does the asking.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;

/**
 * DialogPermission's icons: a tap asks for that icon's permission (camera, microphone or storage).
 */
class PermissionClickListener implements View.OnClickListener {

    private final DialogPermission dialog;

    PermissionClickListener(DialogPermission dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // One instance can serve all three icons because it branches on the id; a view with any
        // other id is ignored.
        int id = view.getId();
        if (id == R.id.permission_camera) {
            dialog.requestCameraPermission();
        } else if (id == R.id.permission_microphone) {
            dialog.requestMicrophonePermission();
        } else if (id == R.id.permission_photos) {
            dialog.requestStoragePermission();
        }
    }
}
