/*
 * Each activity is built with the intent that started it. The next intent is taken from
 * Robolectric's record of started activities, so the chain ends when an activity starts nothing.
 * Screens are captured after the main looper is idled and before videos are finished, so each
 * image shows the activity as it first appears.
 */
package com.fenvotec.videocallsantaspanish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the launcher activity in Robolectric, follows each activity
 * it opens, prints their names and saves what each shows as target/screens/N-Name.png. Videos are
 * played to their end, as the device would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The path is relative to the working directory the test runs in.
        File screens = new File("target/screens");
        screens.mkdirs();
        // At most ten activities are followed, so two activities that keep opening each other
        // cannot loop forever.
        for (int i = 0; intent != null && i < 10; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs tasks posted during start-up, so the saved screen includes their effects.
            ShadowLooper.idleMainLooper();
            File png = new File(screens, i + "-" + type.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("Started " + type.getName() + ", screen saved in " + png);
            playVideosToEnd(activity.getWindow().getDecorView());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void playVideosToEnd(View view) {
        // Only video views with a completion listener are finished, and the listener gets a null
        // player. Other views are searched depth first through their children.
        if (view instanceof VideoView && shadowOf((VideoView) view).getOnCompletionListener() != null) {
            shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playVideosToEnd(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, File png) throws Exception {
        // createBitmap rejects a zero width or height, so a view with no size yet is drawn into a
        // 1x1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
