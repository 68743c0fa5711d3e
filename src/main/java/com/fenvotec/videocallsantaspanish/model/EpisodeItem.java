/*
 * An immutable value for one list row. The constructor stores the thumbnail, title, subtitle and
 * new flag, and the getters return them exactly as given. The bitmap reference is shared with the
 * caller, and nothing is null-checked.
 */
package com.fenvotec.videocallsantaspanish.model;

import android.graphics.Bitmap;

/**
 * One row of the episode list: thumbnail, title, subtitle and whether the episode is new.
 */
public class EpisodeItem {

    private final Bitmap thumbnail;
    private final String title;
    private final String subtitle;
    private final boolean isNew;

    /** The int argument is unused: every caller passes 0. */
    public EpisodeItem(Bitmap thumbnail, String title, String subtitle, int unused, boolean isNew) {
        this.thumbnail = thumbnail;
        this.title = title;
        this.subtitle = subtitle;
        this.isNew = isNew;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isNew() {
        return isNew;
    }
}
