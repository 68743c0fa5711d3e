/*
 * Writes the clicked row's adapter position into selectedIndex and rebinds every row against the
 * new index. While a layout is pending, getAdapterPosition gives NO_POSITION, which is -1, and no
 * row matches it.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

/**
 * A variant's radio button in DialogChooseName: checks that row and unchecks the others.
 */
class NameItemClickListener implements View.OnClickListener {

    private final DialogChooseName.ChooseNameAdapter.NameViewHolder holder;
    private final DialogChooseName.ChooseNameAdapter adapter;

    NameItemClickListener(DialogChooseName.ChooseNameAdapter.NameViewHolder holder, DialogChooseName.ChooseNameAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.selectedIndex = holder.getAdapterPosition();
        adapter.notifyDataSetChanged();
    }
}
