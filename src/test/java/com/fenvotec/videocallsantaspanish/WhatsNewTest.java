/*
 * Checks the what's-new pager. The arrows step through five pages and the tab indicator follows
 * the pager. Each page shows the title, text and image for its index in the string arrays. The
 * next arrow on the last page, or the skip button, closes the activity.
 */
package com.fenvotec.videocallsantaspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

    private static WhatsNewActivity start() {
        return Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
    }

    private static void assertPage(WhatsNewActivity activity, int page) {
        // Idles the main looper so that a page change posted by a click has taken effect before
        // the page is read.
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.whats_new_center_viewpager);
        TabLayout indicator = activity.findViewById(R.id.whats_new_indicator);
        assertEquals(page, pager.getCurrentItem());
        assertEquals(page, indicator.getSelectedTabPosition());
        // The expected title and text are the entries at index page of the two string arrays.
        String title = activity.getResources().getStringArray(R.array.whats_new_title)[page];
        String text = activity.getResources().getStringArray(R.array.whats_new_text)[page];
        // ViewPager also keeps neighbouring pages as children, and their child order need not
        // match page order, so the shown page is found by its title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View shown = pager.getChildAt(i);
            if (((TextView) shown.findViewById(R.id.whats_new_title)).getText().toString().equals(title)) {
                assertEquals(text, ((TextView) shown.findViewById(R.id.whats_new_text)).getText().toString());
                assertNotNull(((ImageView) shown.findViewById(R.id.whats_new_image)).getDrawable());
                return;
            }
        }
        // Reached only when no child carries the expected title.
        throw new AssertionError("page " + page + " is not shown");
    }

    private static void click(WhatsNewActivity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void arrowsMoveThroughTheFivePagesAndCloseAfterTheLast() {
        WhatsNewActivity activity = start();
        TabLayout indicator = activity.findViewById(R.id.whats_new_indicator);
        assertEquals(5, indicator.getTabCount());
        assertPage(activity, 0);

        // Previous on the first page stays on page 0 and does not close the activity.
        click(activity, R.id.whats_new_previous_arrow);
        assertPage(activity, 0);
        assertFalse(activity.isFinishing());

        for (int page = 1; page < 5; page++) {
            click(activity, R.id.whats_new_next_arrow);
            assertPage(activity, page);
        }
        click(activity, R.id.whats_new_previous_arrow);
        assertPage(activity, 3);
        // From page 3, the first next goes to the last page; only the next after that closes the
        // activity.
        click(activity, R.id.whats_new_next_arrow);
        assertFalse(activity.isFinishing());
        click(activity, R.id.whats_new_next_arrow);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipCloses() {
        WhatsNewActivity activity = start();
        click(activity, R.id.whats_new_skip);
        assertTrue(activity.isFinishing());
    }
}
