/*
 * Reads SELECT_SIBLINGS through PreferenceStore and picks the next value and its button drawable.
 * It then writes the value back and updates the holder's siblingsButton.
 */
package com.fenvotec.videocallsantaspanish;

import android.content.Context;
import android.view.View;

import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;

/**
 * The siblings button of row 19: cycles SELECT_SIBLINGS bro_sis, bro, sis and back, and shows the
 * choice on the button.
 */
class SiblingsClickListener implements View.OnClickListener {

    private final EpisodeActivity.EpisodeAdapter adapter;
    private final EpisodeActivity.EpisodeAdapter.EpisodeViewHolder holder;

    SiblingsClickListener(EpisodeActivity.EpisodeAdapter adapter, EpisodeActivity.EpisodeAdapter.EpisodeViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Context context = adapter.context;
        String current = PreferenceStore.getString(context, "SELECT_SIBLINGS");
        String next;
        int background;
        // For example, a stored bro_sis gives bro with btn_ep2_bro, and bro gives sis with
        // btn_ep3_sis.
        if (current.equals(context.getString(R.string.select_siblings_bro_sis))) {
            next = context.getString(R.string.select_siblings_bro);
            background = R.drawable.btn_ep2_bro;
        } else if (current.equals(context.getString(R.string.select_siblings_bro))) {
            next = context.getString(R.string.select_siblings_sis);
            background = R.drawable.btn_ep3_sis;
        } else {
            next = context.getString(R.string.select_siblings_bro_sis);
            background = R.drawable.btn_ep1_brosis;
        }
        // The preference is saved before the button changes, and only the tapped holder's button
        // is redrawn.
        PreferenceStore.putString(context, "SELECT_SIBLINGS", next);
        holder.siblingsButton.setBackgroundResource(background);
    }
}
