/*
 * Tells the privacy link apart by view id: it opens the privacy_url string in whatever app handles
 * ACTION_VIEW and leaves the popup open. Any other view finishes the activity the listener was
 * built with.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvotec.videocallsantaspanish.R;

/**
 * Close button of a popup: closes it. Popup.Dialog's privacy link shares this listener and opens
 * the privacy page instead.
 */
class CloseClickListener implements View.OnClickListener {

    private final Activity activity;

    CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.url_dualverse_privacy) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_url))));
        } else {
            activity.finish();
        }
    }
}
