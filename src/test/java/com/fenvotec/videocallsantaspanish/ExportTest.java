/*
 * Tests the video export flow under Robolectric. PopupQuality gets the episode and recording names
 * as extras, has its view and quality radio buttons clicked, and the test waits until it starts
 * DialogSelectShare with the encoded file name. DialogSelectShare's save, share and close buttons
 * are then checked on their own. Real videos are made and measured by running the host's ffmpeg
 * and ffprobe, so those programs must be on the PATH. Other tests cover refused storage, the
 * locked high quality and the prompt to download a missing episode.
 */
package com.fenvotec.videocallsantaspanish;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Popup.DialogAlert;
import com.fenvotec.videocallsantaspanish.Popup.DialogSelectShare;
import com.fenvotec.videocallsantaspanish.Popup.PopupQuality;
import com.fenvotec.videocallsantaspanish.setup.AppSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Recording name passed as F12_REC_FILE_NAME. Encoded outputs carry a two-letter prefix of
     * view and quality on this name, as the assertions show: "d_m_" after double view and medium,
     * "s_h_" after single view and high.
     */
    private static final String REC = "20241224_180000_santa_call.mp4";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder where the tests write the source videos and where the code under test writes its
     * copies and encoded outputs.
     */
    private final File files = app.getFilesDir();

    /** Runs a program of the host (ffmpeg, ffprobe) and returns what it printed. */
    private static String run(String... command) throws Exception {
        // Standard error is merged into standard output, so an ffmpeg failure's text becomes the
        // message of the failing assertion.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the process cannot block on a full pipe while the
        // test waits for it to exit.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // A nonzero exit code fails the test, with the printed output as the message.
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** A one-second video with sound, as the recorder or a download would leave it. */
    private static File video(File file, String size) throws Exception {
        // Two lavfi inputs: a blue frame of the given size for one second at 10 frames a second,
        // and a one-second sine tone. With -shortest the file ends with the shorter one, and
        // yuv420p keeps libx264 output widely playable. For example, "90x160" gives a portrait
        // clip 90 wide and 160 high.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=" + size + ":d=1:r=10", "-f", "lavfi",
                "-i", "sine=d=1", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /** "width,height,frame rate" of the first video stream. */
    private static String probe(File file) throws Exception {
        // With csv=p=0 the line has no section prefix, so it reads like "360,320,24/1" and can be
        // compared as a string.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height,r_frame_rate", "-of", "csv=p=0", file.getPath());
    }

    private static byte[] bytes(InputStream in) throws Exception {
        // try-with-resources closes the asset stream once it has been fully read.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private void grantStorage() {
        // Granting both permissions on the shadow application lets PopupQuality go on without
        // asking. The refused-storage test skips this to reach the request path.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    private PopupQuality quality(String episodeFile, int episode) {
        // These are the extras PopupQuality reads. The duration "1" matches the one-second clips
        // made by video.
        Intent intent = new Intent(app, PopupQuality.class)
                .putExtra("F12_FILE_NAME", episodeFile)
                .putExtra("F12_REC_FILE_NAME", REC)
                .putExtra("F12_EPISODE_NUM", episode)
                .putExtra("F12_FILE_DURATION", "1");
        // setup runs create, start and resume, so the radio buttons and the next button exist when
        // clicked.
        return Robolectric.buildActivity(PopupQuality.class, intent).setup().get();
    }

    /** Lets the background copies and the encoding finish; returns the activity they start. */
    private static Intent awaitStarted(PopupQuality popup) throws Exception {
        // Up to 1200 passes of 50 ms, about one minute, for the background copies and the ffmpeg
        // encoding to finish.
        for (int i = 0; i < 1200; i++) {
            // Runs the main-thread tasks the background work has posted, so the code that starts
            // the next activity gets its turn.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so each started activity is returned
            // once.
            Intent next = shadowOf(popup).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    private void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets work posted by the click handler finish before the next
        // click or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportDoubleViewCopiesWatermarkAndOriginalThenEncodesAndOpensShare() throws Exception {
        // On a device the download path is the files folder itself.
        Path device = Paths.get(app.getString(R.string.s3_download_private_path));
        // The device path's parent folders do not exist on the host, and createSymbolicLink needs
        // them.
        Files.createDirectories(device.getParent());
        // Removes a link left by an earlier run, because createSymbolicLink fails when the path
        // already exists.
        Files.deleteIfExists(device);
        Files.createSymbolicLink(device, files.toPath());
        // The recording that gets encoded: portrait, 90 by 160.
        video(new File(files, REC), "90x160");
        grantStorage();

        PopupQuality popup = quality("original.mp4", 0);
        // Single then double view, and low then medium, exercise switching choices. Only the last
        // of each counts, giving the "d_m_" output.
        click(popup, R.id.singleview_radio_btn);
        click(popup, R.id.doubleview_radio_btn);
        click(popup, R.id.low_radio_btn);
        click(popup, R.id.medium_radio_btn);
        click(popup, R.id.btn_quality_next);
        Intent share = awaitStarted(popup);

        assertEquals(DialogSelectShare.class.getName(), share.getComponent().getClassName());
        assertEquals("d_m_" + REC, share.getStringExtra("QUALITY_FILE_NAME"));
        // Both the watermark and the episode video "original.mp4" must be copied from the assets
        // byte for byte before encoding.
        assertArrayEquals(bytes(app.getAssets().open("watermark.png")), Files.readAllBytes(new File(files, "watermark.png").toPath()));
        assertArrayEquals(bytes(app.getAssets().open("original.mp4")), Files.readAllBytes(new File(files, "original.mp4").toPath()));
        // The double-view medium output from a 90x160 recording must be 360 by 320 at 24 frames a
        // second.
        assertEquals("360,320,24/1", probe(new File(files, "d_m_" + REC)));
    }

    @Test
    public void exportSingleViewHighOnceHighQualityIsBought() throws Exception {
        // Purchases are set up before the Premium row is set to YES, which is what lets the high
        // radio button stay checked below.
        AppSetup.getInstance((BaseApplication) app).initPurchases();
        DatabaseHelper.getInstance(app).updateValue("PurchaseData", "inapp_items", "Premium", "purchased", "YES");
        video(new File(files, "episode3.mp4"), "64x64");
        video(new File(files, REC), "90x160");
        // The watermark is written beforehand, so this test does not depend on the copy from the
        // assets.
        Files.write(new File(files, "watermark.png").toPath(), bytes(app.getAssets().open("watermark.png")));
        grantStorage();

        PopupQuality popup = quality("episode3.mp4", 3);
        click(popup, R.id.singleview_radio_btn);
        click(popup, R.id.high_radio_btn);
        assertTrue(((RadioButton) popup.findViewById(R.id.high_radio_btn)).isChecked());
        click(popup, R.id.btn_quality_next);
        Intent share = awaitStarted(popup);

        assertEquals("s_h_" + REC, share.getStringExtra("QUALITY_FILE_NAME"));
        // Single-view high output: 540 by 960 at 30 frames a second.
        assertEquals("540,960,30/1", probe(new File(files, "s_h_" + REC)));
    }

    /** A slow device's storage: once slow is set, each read of an asset takes a second. */
    @Implements(AssetManager.class)
    public static class SlowAssets extends ShadowArscAssetManager14 {
        /**
         * volatile because asset reads run on background threads while the test thread sets the
         * flag.
         */
        static volatile boolean slow;

        @Implementation
        protected static int nativeAssetRead(long asset, byte[] buffer, int offset, int length) throws IOException {
            // parkNanos with zero returns at once, so reads are only slowed once slow is true. The
            // read itself is then delegated to ShadowArscAssetManager10's native read.
            LockSupport.parkNanos(slow ? 1_000_000_000L : 0);
            return ShadowArscAssetManager10.nativeAssetRead(asset, buffer, offset, length);
        }
    }

    @Test
    @Config(shadows = SlowAssets.class)
    public void encodingWaitsForTheFirstRunsWatermarkCopy() throws Exception {
        video(new File(files, REC), "90x160");
        // An episode file, even an empty one, is present, so no download is asked for. Compare the
        // download test below, where it is missing.
        new File(files, "episode3.mp4").createNewFile();
        grantStorage();

        PopupQuality popup = quality("episode3.mp4", 3);
        click(popup, R.id.singleview_radio_btn);
        click(popup, R.id.low_radio_btn);
        // Set only after setup and the radio clicks, so only the reads started by the next button
        // take a second each.
        SlowAssets.slow = true;
        click(popup, R.id.btn_quality_next);

        // The low single-view output is only handed on after the slowed watermark copy has
        // finished.
        assertEquals("s_l_" + REC, awaitStarted(popup).getStringExtra("QUALITY_FILE_NAME"));
    }

    @Test
    public void highQualityIsLockedWhileTheFlagIsNo() {
        PopupQuality popup = quality("original.mp4", 0);
        // Without the Premium purchase, tapping high must leave medium checked and show the high
        // label in grey.
        click(popup, R.id.high_radio_btn);

        assertFalse(((RadioButton) popup.findViewById(R.id.high_radio_btn)).isChecked());
        assertTrue(((RadioButton) popup.findViewById(R.id.medium_radio_btn)).isChecked());
        assertEquals(Color.parseColor("#cccccc"), ((TextView) popup.findViewById(R.id.high_quality_text)).getCurrentTextColor());
    }

    @Test
    public void storageRefusedOpensTheStorageAlert() {
        PopupQuality popup = quality("original.mp4", 0);
        // Without granted storage, the next button requests the permissions, and
        // WRITE_EXTERNAL_STORAGE is second in the request.
        click(popup, R.id.btn_quality_next);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(popup).getLastRequestedPermission().requestedPermissions[1]);

        int denied = PackageManager.PERMISSION_DENIED;
        // The refusal is delivered straight to the activity with the request code it used.
        popup.onRequestPermissionsResult(popup.permissionRequestCode,
                new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new int[]{denied, denied});
        Intent alert = shadowOf(popup).getNextStartedActivity();
        assertEquals(DialogAlert.class.getName(), alert.getComponent().getClassName());
        // ALERT_NUM 2 is the alert shown for refused storage, and no encoded file must be written.
        assertEquals(2, alert.getIntExtra("ALERT_NUM", -1));
        assertFalse(new File(files, "d_m_" + REC).exists());
    }

    @Test
    public void anEpisodeVideoToDownloadAgainAsksToDownloadIt() throws Exception {
        grantStorage();
        PopupQuality popup = quality("episode3.mp4", 3);
        click(popup, R.id.btn_quality_next);

        // With episode3.mp4 missing, the next button shows an alert naming the episode by its
        // title from R.array.episode_titles.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertTrue(shadowOf(ask).getMessage().toString().contains("Episodio " + app.getResources().getStringArray(R.array.episode_titles)[3]));
        // Local bucket folder under the cache folder. Setting aws.local.root to the cache folder
        // makes the download read its 2048-byte object.
        File bucket = new File(app.getCacheDir(), "santa-videocall");
        bucket.mkdirs();
        Files.write(new File(bucket, "episode3.mp4").toPath(), new byte[2048]);
        System.setProperty("aws.local.root", app.getCacheDir().getPath());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The downloaded file must have the object's exact length, and the popup must then close.
        assertEquals(2048, new File(app.getFilesDir(), "episode3.mp4").length());
        assertTrue(popup.isFinishing());
    }

    private DialogSelectShare share(File encoded) {
        // DialogSelectShare gets only the file name, so the file is looked up in the files folder.
        Intent intent = new Intent(app, DialogSelectShare.class).putExtra("QUALITY_FILE_NAME", encoded.getName());
        return Robolectric.buildActivity(DialogSelectShare.class, intent).setup().get();
    }

    @Test
    public void saveCopiesTheVideoIntoTheGalleryUnderATimestampName() throws Exception {
        File encoded = video(new File(files, "s_l_" + REC), "64x64");
        DialogSelectShare dialog = share(encoded);
        click(dialog, R.id.btn_save_gallery);

        // Saved copies go to the DCIM folder's VideoLlamadaSanta subfolder. The name must be eight
        // digits, an underscore, six digits and ".mp4".
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VideoLlamadaSanta").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_\\d{6}\\.mp4"));
        assertArrayEquals(Files.readAllBytes(encoded.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertEquals(app.getString(R.string.saved_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aFailedSaveShowsNoSavedMessageAndKeepsTheDialog() {
        // The encoded file was never created, so the save fails. No toast may appear and the
        // dialog must stay open.
        DialogSelectShare dialog = share(new File(files, "s_l_" + REC));
        click(dialog, R.id.btn_save_gallery);

        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void shareHandsTheVideoToAChooserAndCloseCloses() throws Exception {
        File encoded = video(new File(files, "d_h_" + REC), "64x64");
        DialogSelectShare dialog = share(encoded);
        click(dialog, R.id.btn_share);

        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream extra is the encoded file's file Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(encoded), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing leaves the dialog open. Only the close button finishes it.
        assertFalse(dialog.isFinishing());

        click(dialog, R.id.btn_share_select_close);
        assertTrue(dialog.isFinishing());
    }
}
