package com.fenvotec.videocallsantaspanish.Popup;

import com.fenvotec.videocallsantaspanish.download.DownloadManager;

/**
 * Posted a second after the download icon starts turning: while the viewed episode is still
 * downloading, starts the background work that follows its progress.
 */
class DelayedRotateTask implements Runnable {

    private final DialogPreview activity;

    DelayedRotateTask(DialogPreview activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (DownloadManager.downloading && DownloadManager.currentIndex == activity.currentEpisode && !activity.isFinishing()) {
            activity.startBackgroundWork();
        }
    }
}
