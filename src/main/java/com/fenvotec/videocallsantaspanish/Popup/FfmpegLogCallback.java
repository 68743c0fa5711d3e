/*
 * Each ffmpeg log line goes to AppLog.d, tagged with PopupQuality's local class name; the callback
 * may run on ffmpeg's thread, so it touches no views.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.fenvotec.videocallsantaspanish.log.AppLog;

/**
 * FFmpeg's output while encoding (double or single view), written to the debug log.
 */
class FfmpegLogCallback implements LogCallback {

    private final PopupQuality popup;

    FfmpegLogCallback(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void apply(LogMessage message) {
        AppLog.d(popup.getLocalClassName(), message.getText());
    }
}
