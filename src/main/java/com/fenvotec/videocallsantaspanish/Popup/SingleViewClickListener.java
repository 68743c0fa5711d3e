/*
 * Swaps the image in PopupQuality's sampleView to the single-view sample drawable; this listener
 * changes only the displayed image.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;

/**
 * PopupQuality's single view button: the sample shows the recording alone.
 */
class SingleViewClickListener implements View.OnClickListener {

    private final PopupQuality popup;

    SingleViewClickListener(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.sampleView.setImageResource(R.drawable.f12_img_sample_single);
    }
}
