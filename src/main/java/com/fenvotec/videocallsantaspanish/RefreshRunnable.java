/*
 * Polls DownloadManager.downloading every 500 ms and then posts adapter.refresh to the activity's
 * refreshHandler. Because it sleeps, it belongs on a worker thread, not the UI thread.
 */
package com.fenvotec.videocallsantaspanish;

import com.fenvotec.videocallsantaspanish.download.DownloadManager;

/**
 * Started on resume: waits for a running download (one may have been started from the preview)
 * to end, then rebinds the rows on the UI thread.
 */
class RefreshRunnable implements Runnable {

    private final EpisodeActivity activity;

    RefreshRunnable(EpisodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The wait also ends when the activity is finishing; an interrupt returns without posting
        // any refresh.
        while (DownloadManager.downloading && !activity.isFinishing()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
        // The refresh is posted, so the adapter is touched on the handler's thread, not this one.
        activity.refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.adapter.refresh();
            }
        });
    }
}
