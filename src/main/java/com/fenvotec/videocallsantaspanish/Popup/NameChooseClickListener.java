/*
 * Dispatches by view id and ignores any other view. Scrolling by the list's current height moves
 * one visible page, for example 800 pixels for an 800-pixel list, and smoothScrollBy stops at the
 * end of the list.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;

/**
 * DialogChooseName's buttons: close closes the popup, the scroll-down button scrolls the list down
 * by one screen.
 */
class NameChooseClickListener implements View.OnClickListener {

    private final DialogChooseName activity;

    NameChooseClickListener(DialogChooseName activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_choose_name_close) {
            activity.finish();
        } else if (view.getId() == R.id.choose_name_scroll_down) {
            activity.recyclerView.smoothScrollBy(0, activity.recyclerView.getHeight());
        }
    }
}
