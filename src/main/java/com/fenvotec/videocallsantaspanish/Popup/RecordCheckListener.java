/*
 * Stores the checkbox state in a preferences file whose name comes from a string resource, so
 * whichever Activity is passed in writes to the same file and key.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.Context;
import android.widget.CompoundButton;

import com.fenvotec.videocallsantaspanish.R;

/**
 * The "don't show again" checkbox of Dialog and DialogTurnRecord: saves call_dontshow_status in
 * the call_dontshow_preference preferences, which F4_CallActivity reads before showing
 * DialogTurnRecord.
 */
class RecordCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final Activity activity;

    RecordCheckListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // A fresh editor is built on every change, both true and false are stored, and apply
        // writes to disk asynchronously.
        activity.getSharedPreferences(activity.getString(R.string.call_dontshow_preference), Context.MODE_PRIVATE)
                .edit().putBoolean("call_dontshow_status", isChecked).apply();
    }
}
