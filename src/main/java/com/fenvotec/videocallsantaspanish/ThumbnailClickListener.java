/*
 * Holds the row position. On tap, it passes the EpisodeActivity taken from the adapter's context,
 * with that position, to DownloadClickListener.askToDownload, which applies the download checks.
 */
package com.fenvotec.videocallsantaspanish;

import android.view.View;

/**
 * A tap on a row's thumbnail: asks to download the episode when it may be downloaded and is not
 * yet. Binding replaces it with ItemClickListener.
 */
class ThumbnailClickListener implements View.OnClickListener {

    private final EpisodeActivity.EpisodeAdapter adapter;
    private final int position;

    ThumbnailClickListener(EpisodeActivity.EpisodeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        DownloadClickListener.askToDownload((EpisodeActivity) adapter.context, position);
    }
}
