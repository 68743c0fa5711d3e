/*
 * Runs on the MediaPlayer's completion callback and only makes DialogPreview's replay button
 * visible; nothing here hides it again or restarts playback.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.media.MediaPlayer;
import android.view.View;

/**
 * The preview video ended: offers the replay button.
 */
class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {

    private final DialogPreview activity;

    PlaybackCompleteListener(DialogPreview activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.replayButton.setVisibility(View.VISIBLE);
    }
}
