/*
 * Opens the URL from the request_success_url string resource with an ACTION_VIEW intent when the
 * link is tapped; every other view finishes the activity.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvotec.videocallsantaspanish.R;

/**
 * DialogRequestSuccess: the link opens its page in the browser; close and OK close the popup.
 */
class RequestSuccessClickListener implements View.OnClickListener {

    private final DialogRequestSuccess activity;

    RequestSuccessClickListener(DialogRequestSuccess activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.link_touch) {
            // The activity is not finished after the browser starts, so going back returns to it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.request_success_url))));
        } else {
            activity.finish();
        }
    }
}
