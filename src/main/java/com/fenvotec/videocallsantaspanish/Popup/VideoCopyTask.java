/*
 * Wraps copyVideoAsset in a Runnable so PopupQuality can hand the copy to another thread; it holds
 * only the popup reference.
 */
package com.fenvotec.videocallsantaspanish.Popup;

/**
 * Background copy of the episode video asset into getFilesDir(); the copy starts the encoding
 * when it is complete.
 */
class VideoCopyTask implements Runnable {

    private final PopupQuality popup;

    VideoCopyTask(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.copyVideoAsset();
    }
}
