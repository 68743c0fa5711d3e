package com.fenvotec.videocallsantaspanish.Popup;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.fenvotec.videocallsantaspanish.log.AppLog;

/**
 * FFmpeg's output during the single view encoding, written to the debug log.
 */
class EncodeConfigCallback implements LogCallback {

    private final PopupQuality popup;

    EncodeConfigCallback(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void apply(LogMessage message) {
        AppLog.d(popup.getLocalClassName(), message.getText());
    }
}
