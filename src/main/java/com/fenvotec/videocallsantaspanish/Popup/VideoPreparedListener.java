/*
 * Runs when the MediaPlayer finishes preparing and only calls dismissProgressDialog; playback is
 * not started here.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.media.MediaPlayer;

/**
 * The streamed preview is ready to play: takes away the loading dialog.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    private final DialogPreview activity;

    VideoPreparedListener(DialogPreview activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        activity.dismissProgressDialog();
    }
}
