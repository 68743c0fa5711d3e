/*
 * Callback passed to MediaScannerConnection. It only logs the scanned path and its content Uri
 * under the dialog's local class name, and changes no state.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.fenvotec.videocallsantaspanish.log.AppLog;

/**
 * The media scanner has added the saved video to the gallery.
 */
class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    private final DialogSelectShare dialog;

    ScanCompletedListener(DialogSelectShare dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        AppLog.d(dialog.getLocalClassName(), "Scanned " + path + ": " + uri);
    }
}
