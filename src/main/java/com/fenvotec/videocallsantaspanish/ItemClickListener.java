/*
 * Each row gets one listener with its position and its episode file, and the file is checked at
 * click time; the holder argument is not kept. Selecting writes the position to preferences and
 * rebinds the list so the selected mark moves.
 */
package com.fenvotec.videocallsantaspanish;

import android.view.View;

import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.download.DownloadManager;

import java.io.File;

/**
 * A tap on a row's thumbnail: the built-in or a downloaded episode becomes the selected one
 * (EPISODE_KEY); one that may be downloaded asks to be; a locked one opens its preview, where it
 * can be bought.
 */
class ItemClickListener implements View.OnClickListener {

    private final EpisodeActivity.EpisodeAdapter adapter;
    private final int position;
    private final File file;

    ItemClickListener(EpisodeActivity.EpisodeAdapter adapter, int position,
                      EpisodeActivity.EpisodeAdapter.EpisodeViewHolder holder, File file) {
        this.adapter = adapter;
        this.position = position;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        EpisodeActivity activity = (EpisodeActivity) adapter.context;
        // Position 0 counts as present without any file; every other position needs its file in
        // place.
        if (position == 0 || file.exists()) {
            // A file still being written is not playable yet.
            if (!(DownloadManager.downloading && DownloadManager.currentIndex == position)) {
                PreferenceStore.putInt(activity, "EPISODE_KEY", position);
                adapter.refresh();
            }
        } else if (!DownloadClickListener.askToDownload(activity, position)) {
            activity.showPreview(position);
        }
    }
}
