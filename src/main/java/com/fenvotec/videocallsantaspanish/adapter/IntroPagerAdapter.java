/*
 * Creates a fresh Page fragment for each position and passes only the index in its arguments; the
 * page reads three parallel resource arrays with that index. The page count comes from the caller,
 * so it must not exceed the length of any of the three arrays.
 */
package com.fenvotec.videocallsantaspanish.adapter;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvotec.videocallsantaspanish.R;

/**
 * The What's New pages: page i shows entry i of R.array.whats_new_imgs, whats_new_title and
 * whats_new_text.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final int pages;

    public IntroPagerAdapter(FragmentManager fragmentManager, int pages) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed, while the
        // neighbouring pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt(Page.POSITION, position);
        // The framework recreates fragments from their arguments, so the position travels in a
        // Bundle rather than a constructor.
        Page page = new Page();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return pages;
    }

    /** One page: its image, title and text. */
    public static class Page extends Fragment {

        /**
         * Argument key under which getItem stores the page index and onCreateView reads it back.
         */
        static final String POSITION = "position";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int position = getArguments().getInt(POSITION);
            View view = inflater.inflate(R.layout.whats_new, container, false);
            // A TypedArray is needed to read drawable ids from the array, and recycle releases it
            // once the id is read. An entry without a resource gives 0.
            TypedArray images = getResources().obtainTypedArray(R.array.whats_new_imgs);
            ((ImageView) view.findViewById(R.id.whats_new_image)).setImageResource(images.getResourceId(position, 0));
            images.recycle();
            ((TextView) view.findViewById(R.id.whats_new_title)).setText(getResources().getStringArray(R.array.whats_new_title)[position]);
            ((TextView) view.findViewById(R.id.whats_new_text)).setText(getResources().getStringArray(R.array.whats_new_text)[position]);
            return view;
        }
    }
}
