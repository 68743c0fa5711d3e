/*
 * Wraps copyWatermarkAsset in a Runnable so PopupQuality can run that copy on another thread;
 * nothing here starts encoding.
 */
package com.fenvotec.videocallsantaspanish.Popup;

/**
 * Background copy of the watermark asset into getFilesDir().
 */
class WatermarkCopyTask implements Runnable {

    private final PopupQuality popup;

    WatermarkCopyTask(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.copyWatermarkAsset();
    }
}
