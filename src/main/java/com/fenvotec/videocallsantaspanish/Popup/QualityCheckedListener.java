/*
 * Reacts to radio group changes by checking PopupQuality's mediumButton whenever the high button
 * becomes checked; every other choice passes unchanged.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.widget.RadioGroup;

import com.fenvotec.videocallsantaspanish.R;

/**
 * Attached only while high quality is locked: choosing high falls back to medium.
 */
class QualityCheckedListener implements RadioGroup.OnCheckedChangeListener {

    private final PopupQuality popup;

    QualityCheckedListener(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.high_radio_btn) {
            // Checking medium fires this listener again with medium's id, which does not match, so
            // the callback does not loop.
            popup.mediumButton.setChecked(true);
        }
    }
}
