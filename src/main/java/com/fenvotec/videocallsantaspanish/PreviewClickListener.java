/*
 * Each row binds its own instance holding the row position. A tap casts the adapter's context to
 * EpisodeActivity and calls showPreview with that position.
 */
package com.fenvotec.videocallsantaspanish;

import android.view.View;

/**
 * A tap on an episode row: opens the episode's preview.
 */
class PreviewClickListener implements View.OnClickListener {

    private final EpisodeActivity.EpisodeAdapter adapter;
    private final int position;

    PreviewClickListener(EpisodeActivity.EpisodeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ((EpisodeActivity) adapter.context).showPreview(position);
    }
}
