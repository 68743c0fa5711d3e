/*
 * Checks isFinishing only when it runs, so a popup closed during the one-second delay starts no
 * background work.
 */
package com.fenvotec.videocallsantaspanish.Popup;

/**
 * Posted a second after the download icon starts turning: while the popup is still open, starts
 * the background work that follows the download's progress and stops the icon once it has ended.
 */
class DelayedBackgroundWorkTask implements Runnable {

    private final DialogPreview activity;

    DelayedBackgroundWorkTask(DialogPreview activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.startBackgroundWork();
        }
    }
}
