/*
 * Each row gets its own listener holding its position; a click tries askToDownload and opens the
 * preview when that shows nothing. askToDownload is shared with ItemClickListener and indexes
 * episodeFileNames, episodeTitles and episodePopups by the same position, so those arrays must
 * line up.
 */
package com.fenvotec.videocallsantaspanish;

import android.view.View;

import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.download.DownloadManager;

import java.io.File;

/**
 * A row's preview button: asks to confirm the download of an episode that may be downloaded and
 * is not yet; otherwise opens the episode's preview.
 */
class DownloadClickListener implements View.OnClickListener {

    private final EpisodeActivity.EpisodeAdapter adapter;
    private final int position;

    DownloadClickListener(EpisodeActivity.EpisodeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        EpisodeActivity activity = (EpisodeActivity) adapter.context;
        if (!askToDownload(activity, position)) {
            activity.showPreview(position);
        }
    }

    /**
     * Shows the download popup of position when no download runs, its file is missing and it is
     * free (1 and 2) or purchased. Returns whether it did.
     */
    static boolean askToDownload(EpisodeActivity activity, int position) {
        File file = new File(activity.getFilesDir(), activity.episodeFileNames[position]);
        // Position 0 is never downloaded, and no second download is offered while one runs: for
        // example, position 4 without a file returns false during a download.
        if (position == 0 || file.exists() || DownloadManager.downloading) {
            return false;
        }
        // From position 3 on, only the exact text "1" counts as bought. A missing row reads null,
        // so an unbought position 5, for example, returns false.
        if (position < 3 || "1".equals(DatabaseHelper.getInstance(activity)
                .getValue("OriginalEpisodes", "episode", activity.episodeTitles[position], "purchased"))) {
            activity.currentPosition = position;
            activity.episodePopups[position].show();
            return true;
        }
        return false;
    }
}
