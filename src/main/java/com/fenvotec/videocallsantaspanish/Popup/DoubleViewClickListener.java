/*
 * Only swaps the sample image in PopupQuality's sampleView; nothing about the chosen quality or
 * the encoding is set by this click.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;

/**
 * PopupQuality's double view button: the sample shows the episode and the recording side by side.
 */
class DoubleViewClickListener implements View.OnClickListener {

    private final PopupQuality popup;

    DoubleViewClickListener(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.sampleView.setImageResource(R.drawable.f12_img_sample_double);
    }
}
