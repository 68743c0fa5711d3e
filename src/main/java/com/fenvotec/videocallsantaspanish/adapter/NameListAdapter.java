/*
 * ListView adapter over a list of Row objects whose subclass decides the layout: headers use
 * personalize_header_row, and both name kinds use personalize_name_row. setRows replaces the list
 * and notifies the view. Recycled views are reused only within the same view type.
 */
package com.fenvotec.videocallsantaspanish.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvotec.videocallsantaspanish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the name list: letter and section headers, the names the user has, and the other names.
 * Name rows have the id personalize_items, with the name in personalize_names and the download
 * mark in personalize_buy (hidden for a name the user has).
 */
public class NameListAdapter extends BaseAdapter {

    /**
     * Base of the three row kinds; its text is shown as is, with no formatting here.
     */
    public abstract static class Row {
        final String text;

        Row(String text) {
            this.text = text;
        }
    }

    public static final class HeaderRow extends Row {
        public HeaderRow(String text) {
            super(text);
        }
    }

    public static final class SavedNameRow extends Row {
        public SavedNameRow(String text) {
            super(text);
        }
    }

    public static final class NameRow extends Row {
        public NameRow(String text) {
            super(text);
        }
    }

    /**
     * Starts empty, so the list can be attached before setRows. setRows keeps the caller's list
     * reference, not a copy.
     */
    private List<Row> rows = new ArrayList<Row>();

    public void setRows(List<Row> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever setRows changes the order.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for headers, and 1 for both name kinds, which share one layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof HeaderRow ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = rows.get(position);
        if (row instanceof HeaderRow) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.personalize_header_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.personalize_header)).setText(row.text);
            return convertView;
        }
        // A non-null convertView here is always a name row, because getItemViewType keeps headers
        // and names in separate recycle pools.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.personalize_name_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.personalize_names)).setText(row.text);
        // Visibility is set on every bind because recycled rows keep their old state. INVISIBLE
        // keeps the mark's space, so saved and other names stay aligned.
        convertView.findViewById(R.id.personalize_buy).setVisibility(row instanceof SavedNameRow ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
