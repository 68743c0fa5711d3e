/*
 * Branches on the tapped view id. Only the record button enables recording and then runs the
 * dialog's permission check; any other id finishes the dialog.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;

/**
 * DialogTurnRecord's buttons: record turns recording on and asks for camera and microphone; close
 * and no thanks just close the popup.
 */
class RecordClickListener implements View.OnClickListener {

    private final DialogTurnRecord dialog;

    RecordClickListener(DialogTurnRecord dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_turnrecord_record) {
            // enableRecording runs before checkPermissions, so recording is already enabled while
            // permissions are being asked.
            dialog.enableRecording();
            dialog.checkPermissions();
        } else {
            dialog.finish();
        }
    }
}
