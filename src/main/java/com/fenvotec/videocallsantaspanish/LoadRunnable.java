/*
 * Meant for a background thread: it loops until DownloadManager.downloading clears or the activity
 * finishes, and posts the same refresh to activity.progressHandler each time. That handler must
 * run on the UI thread, because the refresh rebinds views.
 */
package com.fenvotec.videocallsantaspanish;

import com.fenvotec.videocallsantaspanish.download.DownloadManager;

/**
 * Runs beside a download started from the list: rebinds the rows on the UI thread every half
 * second while it runs, so the progress shows, and once more when it has ended.
 */
class LoadRunnable implements Runnable {

    private final EpisodeActivity activity;

    LoadRunnable(EpisodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                activity.adapter.refresh();
            }
        };
        while (DownloadManager.downloading && !activity.isFinishing()) {
            activity.progressHandler.post(refresh);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once and skips the closing refresh.
                return;
            }
        }
        activity.progressHandler.post(refresh);
    }
}
