/*
 * Runs after every scroll step, including the one RecyclerView reports after a layout, and checks
 * canScrollVertically(1) afresh; at the bottom the button goes GONE and comes back as soon as the
 * list scrolls up.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows DialogChooseName's scroll-down button only while the list can scroll further down.
 */
class NameScrollListener extends RecyclerView.OnScrollListener {

    private final DialogChooseName activity;

    NameScrollListener(DialogChooseName activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        activity.scrollDownButton.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.GONE);
    }
}
