/*
 * DialogPreview starts it on its own thread. It polls the static DownloadManager fields and hands
 * every view change to runOnUiThread, because progressBar and the titles may only be touched on
 * the UI thread.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.download.DownloadManager;

/**
 * Follows a running download off the UI thread: shows its progress every half second and, once
 * it has ended, stops the download icon and refreshes the select button and label.
 */
class BackgroundWorkTask implements Runnable {

    private final DialogPreview activity;

    BackgroundWorkTask(DialogPreview activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (DownloadManager.downloading && !activity.isFinishing()) {
            // The value is copied into a final local so the posted runnable shows this pass's
            // progress and not a later one.
            final int progress = DownloadManager.progress;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressBar.setProgress(progress);
                }
            });
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // When interrupted, it returns without stopping the icon or hiding the bar.
                return;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.stopDownloadAnimation();
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.updateTitles();
            }
        });
    }
}
