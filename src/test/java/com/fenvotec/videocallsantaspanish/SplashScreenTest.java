/*
 * Starts SplashScreen under Robolectric and checks its start-up work. It seeds the database and
 * preferences once and starts MobileAds unless ads were removed. It deletes short episode video
 * files and opens MainActivity when the splash video completes. Each test first clears MobileAds'
 * static flag, which would otherwise keep an earlier test's value.
 */
package com.fenvotec.videocallsantaspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.VideoView;

import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void resetAds() throws Exception {
        // initialized is private and static, so reflection with a null target clears it.
        Field initialized = MobileAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getReadableDatabase(), table);
    }

    @Test
    public void splashSeedsOnceStartsAdsAndOpensMainWhenVideoEnds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(MobileAds.isInitialized());
        // After the first start there are 20 episode rows, the Vip Package after_names is "-1",
        // and the child's name preference holds the none_none string.
        assertEquals(20, rows("OriginalEpisodes"));
        assertEquals("-1", DatabaseHelper.getInstance(app).getValue("PurchaseData", "inapp_items", "Vip Package", "after_names"));
        assertEquals(app.getString(R.string.none_none), PreferenceStore.getString(app, app.getString(R.string.choose_childs_name)));

        VideoView video = splash.findViewById(R.id.splash_videoview);
        // Completing the video by hand with a null player must start MainActivity and finish the
        // splash; MainActivity is then built from that intent to show that it starts.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(MainActivity.class, next).setup();

        // A second splash start leaves 20 episode rows and 2 purchase rows, so seeding adds no
        // duplicates.
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(20, rows("OriginalEpisodes"));
        assertEquals(2, rows("PurchaseData"));
    }

    @Test
    public void adsAreNotStartedOnceRemoved() {
        // AdFree is a boolean in the preferences file named after the package; commit writes it
        // synchronously, before the splash reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.AdFree), true).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertFalse(MobileAds.isInitialized());
    }

    @Test
    public void brokenDownloadsAreDeletedAndCompleteOnesKept() throws Exception {
        File dir = app.getFilesDir();
        // A 10-byte original.mp4 is kept, a 10-byte episode1.mp4 is deleted, and a 2048-byte
        // episode2.mp4 is kept; EPISODE_KEY, set to 1, comes back as 0.
        write(new File(dir, "original.mp4"), 10);
        write(new File(dir, "episode1.mp4"), 10);
        write(new File(dir, "episode2.mp4"), 2048);
        PreferenceStore.putInt(app, "EPISODE_KEY", 1);

        Robolectric.buildActivity(SplashScreen.class).setup();

        assertTrue(new File(dir, "original.mp4").exists());
        assertFalse(new File(dir, "episode1.mp4").exists());
        assertTrue(new File(dir, "episode2.mp4").exists());
        assertEquals(0, PreferenceStore.getInt(app, "EPISODE_KEY"));
    }

    private static void write(File file, int size) throws Exception {
        // Writes size zero bytes, giving the file exactly that length.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
