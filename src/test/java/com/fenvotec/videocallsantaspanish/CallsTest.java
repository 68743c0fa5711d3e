/*
 * Drives the call screens, their popups and the recorder on Robolectric's simulated device. It
 * checks media players, views, started activities, preferences and saved rows. The @Before method
 * installs shadow cameras, a recorder profile and a media info provider that gives every player a
 * 20 s length, and it keeps every player created; player() finds one among them by its source.
 * Each test starts activities with setup(), advances the main looper with idle() to fire timers
 * and video completion, and reads the next started activity to see where the screen went.
 */
package com.fenvotec.videocallsantaspanish;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvotec.videocallsantaspanish.Data.database.RecordDatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.Popup.Dialog;
import com.fenvotec.videocallsantaspanish.Popup.DialogAlert;
import com.fenvotec.videocallsantaspanish.Popup.DialogPermission;
import com.fenvotec.videocallsantaspanish.Popup.DialogRingtone;
import com.fenvotec.videocallsantaspanish.Popup.DialogTurnRecord;
import com.fenvotec.videocallsantaspanish.manager.CallSession;
import com.fenvotec.videocallsantaspanish.manager.NavigationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Incoming and outgoing calls, recording, and the popups around a call, on Robolectric's device. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * The two permissions a call needs, in the order the screens request them. Requested arrays
     * are compared against this exactly.
     */
    private static final String[] CALL = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer made during a test, in creation order. player() searches it newest first,
     * and connected() clears it so a player from an earlier call cannot match.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The device: a back and a front camera, a recorder profile, media that plays 20 s at full volume. */
    @Before
    public void device() {
        // Asset file descriptors become "asset@<offset>" strings, the same form player() builds
        // from openFd, so asset players can be matched by their data source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Every source plays for 20000 ms with no preparation delay, which is why idle(20) ends a
        // video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // Volume starts at 1 on each player, so a later 0 shows that the screen muted it.
            player.setVolume(1f, 1f);
        });
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        // A 720p profile for camera 0, so the recorder finds a profile to record with.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, 2, 2, 2, 30, 1280, 720, 3, 96000, 1, 44100, 720));
        // Every test starts with the child named "Ana(f)", whose name audio nameAudio() expects
        // under the private download path.
        PreferenceStore.putString(app, app.getString(R.string.choose_childs_name), "Ana(f)");
    }

    private static Camera.CameraInfo camera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    private SharedPreferences prefs(int name) {
        return app.getSharedPreferences(app.getString(name), Context.MODE_PRIVATE);
    }

    /**
     * Advances the main looper's clock and runs every posted task that falls due in that time.
     * idle(0) runs only what is due now.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The device's compositor hands the video view its surface. */
    private static void surfaceReady(TextureView view) {
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 480);
        idle(0);
    }

    /** The player made for an asset ("x.m4a"/"x.mp4"), a raw resource (int) or a path. */
    private MediaPlayer player(Object source) throws Exception {
        // Searched newest first, so when several calls played the same source, the latest player
        // is returned.
        for (int i = players.size() - 1; i >= 0; i--) {
            ShadowMediaPlayer shadow = shadowOf(players.get(i));
            // An Integer is compared with the raw resource id. A path starting with "/" is
            // compared as a file data source. Anything else is opened as an asset and compared in
            // the "asset@offset" form set up in device(). When nothing matches the result is null,
            // so a test can assert a source was never played.
            if (source instanceof Integer ? shadow.getSourceResId() == (Integer) source
                    : DataSource.toDataSource(((String) source).startsWith("/") ? (String) source
                    : "asset@" + app.getAssets().openFd((String) source).getStartOffset()).equals(shadow.getDataSource())) {
                return players.get(i);
            }
        }
        return null;
    }

    /**
     * Name audio lives under the private download path, named after the stored name plus ".m4a".
     */
    private String nameAudio() {
        return app.getString(R.string.s3_download_private_path) + "Ana(f).m4a";
    }

    /**
     * Removes the next started activity as it reads it, so a second call returns the one after, or
     * null.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nextName(Activity activity) {
        Intent next = next(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * setup() drives create, start, resume and visible, so the screens returned are already
     * resumed.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private F4_CallActivity incoming() {
        return start(F4_CallActivity.class, null);
    }

    @Test
    public void incomingCallRingsAnswersPlaysAndReturnsHomeWhenTheVideoEnds() throws Exception {
        grant(CALL);
        MainReceiverActivity receiver = start(MainReceiverActivity.class, null);
        // The receiver only forwards to the call screen and finishes itself.
        Intent open = next(receiver);
        assertEquals(F4_CallActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(receiver.isFinishing());

        F4_CallActivity call = start(F4_CallActivity.class, open);
        surfaceReady(call.videoTextureView);
        // With no ringtone saved, the standard one rings.
        MediaPlayer ring = player(R.raw.standard);
        assertTrue(ring.isPlaying());
        assertEquals(View.VISIBLE, call.ringLayout.getVisibility());

        // Taken before the click, so a chronometer base at or after it shows the timer was reset
        // when the call was answered.
        long answeredAt = SystemClock.elapsedRealtime();
        call.findViewById(R.id.btn_ring_answer).performClick();
        idle(0);
        assertFalse(ring.isPlaying());
        assertEquals(View.GONE, call.ringLayout.getVisibility());
        assertEquals(View.VISIBLE, call.connectLayout.getVisibility());
        assertTrue(call.callTimer.getBase() >= answeredAt);
        assertTrue(player("welcome_0.m4a").isPlaying());
        assertTrue(player(nameAudio()).isPlaying());
        assertTrue(player("original.mp4").isPlaying());

        // The turn-record popup was started at ring time. Reading it first leaves the home screen
        // as the next intent after the video ends.
        assertEquals(DialogTurnRecord.class.getName(), nextName(call));
        // 20 s is the length every player reports, so the episode video completes and the call
        // goes home.
        idle(20);
        assertEquals(MainActivity.class.getName(), nextName(call));
        assertTrue(call.isFinishing());
        // END means the intro player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player("welcome_0.m4a")).getState());
    }

    @Test
    public void aCallLeftAndResumedWhileRingingPlaysItsVideoWhenAnswered() throws Exception {
        grant(CALL);
        // The call is left and resumed while it rings. Answering afterwards must still start the
        // episode video.
        ActivityController<F4_CallActivity> ringing = Robolectric.buildActivity(F4_CallActivity.class).setup();
        surfaceReady(ringing.get().videoTextureView);
        ringing.pause().stop().restart().start().resume();
        ringing.get().findViewById(R.id.btn_ring_answer).performClick();
        idle(0);
        assertTrue(player("original.mp4").isPlaying());
    }

    @Test
    public void groupCallPlaysTheGroupsNameAudio() throws Exception {
        grant(CALL);
        PreferenceStore.putString(app, app.getString(R.string.choose_childs_name), "Los Niños");
        F4_CallActivity call = incoming();
        call.findViewById(R.id.btn_ring_answer).performClick();
        idle(0);
        assertTrue(player(app.getString(R.string.s3_download_private_path) + "group_boys.m4a").isPlaying());
    }

    @Test
    public void callsConnectWithoutNameAudioWhenItsFileIsMissingOrAnotherSantaIsChosen() throws Exception {
        grant(CALL);
        // Opening the name audio now throws, as it would if the file had never been downloaded.
        ShadowMediaPlayer.addException(DataSource.toDataSource(nameAudio()), new IOException("not downloaded"));
        F4_CallActivity call = incoming();
        surfaceReady(call.videoTextureView);
        call.findViewById(R.id.btn_ring_answer).performClick();
        // The outgoing screen connects after its ringback. idle(11) covers the delay seen in the
        // outgoing test.
        start(F4_CallOutActivity.class, null);
        idle(11);
        assertTrue(player("original.mp4").isPlaying());

        // Another Santa has no name audio: both calls connect without one, and nothing throws.
        PreferenceStore.putInt(app, app.getString(R.string.choose_santa_preference), 1);
        incoming().findViewById(R.id.btn_ring_answer).performClick();
        start(F4_CallOutActivity.class, null);
        idle(11);
    }

    @Test
    public void declineEndAndBackCloseTheCall() {
        // No permissions are granted yet, and declining still finishes the screen.
        F4_CallActivity declined = incoming();
        declined.findViewById(R.id.btn_ring_decline).performClick();
        assertTrue(declined.isFinishing());

        grant(CALL);
        F4_CallActivity ended = incoming();
        assertFalse(ended.findViewById(R.id.btn_connect_end).isShown());
        ended.findViewById(R.id.btn_ring_answer).performClick();
        idle(0);
        // Consumes the turn-record popup, so the next intent read is the one the end button
        // starts.
        next(ended);
        assertTrue(ended.findViewById(R.id.btn_connect_end).isShown());
        ended.findViewById(R.id.btn_connect_end).performClick();
        assertEquals(MainActivity.class.getName(), nextName(ended));

        F4_CallActivity back = incoming();
        // Drops the intents from setup, such as the turn-record popup, so only the intents caused
        // by the keys remain.
        shadowOf(back).clearNextStartedActivities();
        // Volume keys fall through to the window, so press returns false. Back is consumed and
        // goes home exactly once, as the null after it shows.
        assertFalse(press(back, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(press(back, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), nextName(back));
        assertNull(next(back));
        assertTrue(back.isFinishing());

        F4_CallOutActivity out = start(F4_CallOutActivity.class, null);
        out.findViewById(R.id.call_out_end).performClick();
        assertEquals(MainActivity.class.getName(), nextName(out));
        F4_CallOutActivity outBack = start(F4_CallOutActivity.class, null);
        shadowOf(outBack).clearNextStartedActivities();
        assertFalse(press(outBack, KeyEvent.KEYCODE_VOLUME_DOWN));
        press(outBack, KeyEvent.KEYCODE_BACK);
        assertEquals(MainActivity.class.getName(), nextName(outBack));
        assertNull(next(outBack));
        F4_CallOutActivity outEnded = start(F4_CallOutActivity.class, null);
        // After the 11 s delay the outgoing call is connected and shows the same end button as an
        // answered call.
        idle(11);
        assertTrue(outEnded.findViewById(R.id.btn_connect_end).isShown());
        outEnded.findViewById(R.id.btn_connect_end).performClick();
        assertEquals(MainActivity.class.getName(), nextName(outEnded));
    }

    /** A key pressed and released: true when the screen kept it from the window's own handling (volume). */
    private static boolean press(Activity activity, int key) {
        // Down is sent first and up always after it. The key counts as handled if either event was
        // consumed.
        boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)) | down;
    }

    @Test
    public void refusedCallPermissionsOpenTheAlertOfTheRefusedOne() {
        F4_CallActivity call = incoming();
        // Drops the turn-record popup so the permission alert is the next intent.
        next(call);
        call.findViewById(R.id.btn_ring_answer).performClick();
        // With nothing granted, answering asks for both call permissions at once.
        assertArrayEquals(CALL, shadowOf(call).getLastRequestedPermission().requestedPermissions);

        // Both are refused and no rationale can be shown, so the camera alert comes first.
        call.onRequestPermissionsResult(call.REQUEST_CODE, CALL, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_camera), alertMessage(next(call)));

        // Once the camera's rationale can be shown, the alert names the microphone instead, and
        // the call keeps ringing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        call.onRequestPermissionsResult(call.REQUEST_CODE, CALL, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_microphone), alertMessage(next(call)));
        assertEquals(View.VISIBLE, call.ringLayout.getVisibility());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        DialogTurnRecord record = start(DialogTurnRecord.class, null);
        // The popup answers to request code 111 and makes the same alert choice as the call
        // screen.
        record.onRequestPermissionsResult(111, CALL, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_camera), alertMessage(next(record)));
    }

    /**
     * Checks that the intent opens DialogAlert, starts it, and returns the message text it shows.
     */
    private String alertMessage(Intent alert) {
        assertEquals(DialogAlert.class.getName(), alert.getComponent().getClassName());
        return ((TextView) start(DialogAlert.class, alert).findViewById(R.id.permission_message)).getText().toString();
    }

    @Test
    public void outgoingCallRingsBackConnectsAfterItsDelayAndPlays() throws Exception {
        grant(CALL);
        F4_CallOutActivity out = start(F4_CallOutActivity.class, null);
        // R.raw.outgoing is the ringback that plays while the call dials out.
        MediaPlayer ringback = player(R.raw.outgoing);
        assertTrue(ringback.isPlaying());
        // While dialing, the camera preview sits in the call-out layout. On connect it moves into
        // the surface container.
        assertSame(out.callOutLayout, out.cameraSurfaceView.getParent());
        assertNotNull(out.camera);

        // At 2 s the ringback still plays. By 11 s in total the call has connected and the
        // ringback has stopped.
        idle(2);
        assertTrue(ringback.isPlaying());
        idle(9);
        assertFalse(ringback.isPlaying());
        assertSame(out.surfaceContainer, out.cameraSurfaceView.getParent());
        assertEquals(View.GONE, out.callOutLayout.getVisibility());
        assertEquals(View.VISIBLE, out.connectLayout.getVisibility());
        assertTrue(player("welcome_0.m4a").isPlaying());
        assertTrue(player(nameAudio()).isPlaying());

        // The episode video waits for the texture view's surface, so it starts only after
        // surfaceReady.
        surfaceReady(out.textureView);
        assertTrue(player("original.mp4").isPlaying());
        idle(20);
        assertEquals(MainActivity.class.getName(), nextName(out));
        assertTrue(out.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player("welcome_0.m4a")).getState());
    }

    /** Connects a call on an episode (answered, or after its ringback) and gives the incoming
     *  call's intro timer (1.7 s, a real thread) time to make the asset's player. */
    private void connected(Class<? extends Activity> type, int episode, String asset) throws Exception {
        grant(CALL);
        // EPISODE_KEY picks the episode the call plays.
        PreferenceStore.putInt(app, "EPISODE_KEY", episode);
        // Clearing the list makes player() see only this call's players.
        players.clear();
        Activity call = start(type, null);
        // Both screens use view_connect_textureView, so the helper serves either one.
        surfaceReady((TextureView) call.findViewById(R.id.view_connect_textureView));
        View answer = call.findViewById(R.id.btn_ring_answer);
        // Only the incoming screen has an answer button. The outgoing one connects by itself
        // during idle(11).
        if (answer != null) answer.performClick();
        idle(11);
        // Polls up to 25 times at 100 ms, 2.5 s in all, for the timer thread. idle(0) runs what
        // that thread posts to the main looper. If the player is still absent afterwards, the
        // test's own assertion decides.
        for (int i = 0; i < 25 && player(asset) == null; i++) {
            Thread.sleep(100);
            idle(0);
        }
        idle(0);
    }

    @Test
    public void episode19PlaysTheSavedSiblingChoiceAndBuenaAudioReplacesTheVideosSoundForAGirlOnly() throws Exception {
        // The saved sibling choice is brother, so episode 19 plays the brother's audio.
        PreferenceStore.putString(app, "SELECT_SIBLINGS", app.getString(R.string.select_siblings_bro));
        // Episode 18's video path in the files dir, taken from the same resource array the
        // repository reads.
        String video18 = app.getFilesDir() + "/" + app.getResources().getStringArray(R.array.episode_files)[18];
        for (Class<? extends Activity> type : List.of(F4_CallActivity.class, F4_CallOutActivity.class)) {
            // An empty gender means not a girl. It is reset on every pass so both screens start
            // from the same state.
            PreferenceStore.putString(app, "GENDER_TYPE", "");
            connected(type, 19, "dontfight_brother.m4a");
            assertTrue(player("dontfight_brother.m4a").isPlaying());
            connected(type, 18, "episode18_buena.m4a");
            // Not a girl: no buena audio plays, and the video keeps the volume of 1 set when it
            // was created.
            assertNull(player("episode18_buena.m4a"));
            assertEquals(1f, shadowOf(player(video18)).getLeftVolume(), 0);
            PreferenceStore.putString(app, "GENDER_TYPE", "GIRL");
            connected(type, 18, "episode18_buena.m4a");
            assertTrue(player("episode18_buena.m4a").isPlaying());
            // For a girl the buena audio plays and the video's left channel is muted to 0.
            assertEquals(0f, shadowOf(player(video18)).getLeftVolume(), 0);
        }
    }

    @Test
    public void aRecordedCallIsSavedWhenItEndsAndAnUnrecordedOneIsNot() throws Exception {
        grant(CALL);
        // The unrecorded call is ended first. savedRecord later expects exactly one row, so this
        // call must have saved none.
        F4_CallActivity plain = incoming();
        plain.findViewById(R.id.btn_ring_answer).performClick();
        idle(0);
        plain.findViewById(R.id.btn_connect_end).performClick();

        // commit() writes synchronously, so the next screen reads recording as on.
        prefs(R.string.record_preference).edit().putBoolean("record_status", true).commit();
        F4_CallActivity call = incoming();
        call.findViewById(R.id.btn_ring_answer).performClick();
        idle(0);
        assertEquals(View.VISIBLE, call.recIndicator.getVisibility());
        // recorderWrote fills this path, so a thumbnail can be made from the file.
        String path = shadowOf(call.recorder).getOutputPath();
        recorderWrote(path);
        // 95 s of looper time is what recordSec must show.
        idle(95);
        call.findViewById(R.id.btn_connect_end).performClick();

        Cursor row = savedRecord();
        // The file name is fileStamp plus the video_file_name resource, and the recorder's path
        // ends in that name.
        assertEquals(call.fileStamp + app.getString(R.string.video_file_name), row.getString(row.getColumnIndex("recordFile")));
        assertTrue(path.endsWith("/" + row.getString(row.getColumnIndex("recordFile"))));
        // The record is saved under the display name without the "(f)" mark.
        assertEquals("Ana", row.getString(row.getColumnIndex("recordTitle")));
        assertEquals(call.dateText, row.getString(row.getColumnIndex("recordDate")));
        assertEquals(call.timeText, row.getString(row.getColumnIndex("recordTime")));
        assertEquals(95, row.getInt(row.getColumnIndex("recordSec")));
        assertNotNull(row.getBlob(row.getColumnIndex("recordThumbnail")));
        // With no EPISODE_KEY set, the call plays and records original.mp4.
        assertEquals("original.mp4", row.getString(row.getColumnIndex("recordEpisodeFile")));
    }

    @Test
    public void aRecordedCallEndedBeforeItsRecordingStartsRecordsNothing() {
        grant(CALL);
        prefs(R.string.record_preference).edit().putBoolean("record_status", true).commit();
        F4_CallActivity ringing = incoming();
        // Back while ringing ends the call before it is answered, so recording never begins.
        press(ringing, KeyEvent.KEYCODE_BACK);
        assertFalse(ringing.isRecording);
        F4_CallOutActivity out = start(F4_CallOutActivity.class, null);
        out.findViewById(R.id.call_out_end).performClick();
        assertFalse(out.recording);
    }

    /** The one record row, once the recorder's stopping thread has saved it. */
    private Cursor savedRecord() throws Exception {
        Cursor row = null;
        // Tries up to 100 times, 50 ms apart (5 s), because the row is written on another thread.
        // A new helper each time reads the database afresh.
        for (int i = 0; i < 100 && (row == null || row.getCount() == 0); i++) {
            Thread.sleep(50);
            row = new RecordDatabaseHelper(app).getReadableDatabase().query("record", null, null, null, null, null, null);
        }
        // Exactly one row, so other calls in the same test must have saved nothing.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        return row;
    }

    @Test
    public void aRecordedOutgoingGroupCallEndedByItsVideoIsSavedUnderTheGroupsName() throws Exception {
        grant(CALL);
        prefs(R.string.record_preference).edit().putBoolean("record_status", true).commit();
        // A group name is kept unchanged as the record title.
        PreferenceStore.putString(app, app.getString(R.string.choose_childs_name), "Mis Hermanos");
        F4_CallOutActivity out = start(F4_CallOutActivity.class, null);
        surfaceReady(out.textureView);
        // The ringback delay ends and recording starts, so the output path is known only now.
        idle(11);
        recorderWrote(shadowOf(out.recorder).getOutputPath());
        // The 20 s video ends the call, which goes home and saves the record without the end
        // button being pressed.
        idle(20);
        assertEquals(MainActivity.class.getName(), nextName(out));
        Cursor row = savedRecord();
        assertEquals("Mis Hermanos", row.getString(row.getColumnIndex("recordTitle")));
    }

    /** What the device's recorder leaves: a video file the thumbnailer can read. */
    private void recorderWrote(String path) throws Exception {
        // The original asset is copied so the file is a real video.
        try (InputStream in = app.getAssets().open("original.mp4"); FileOutputStream out = new FileOutputStream(path)) {
            out.write(in.readAllBytes());
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // One 64×64 frame at 500000 µs, the middle of the 1000 ms length.
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void turnRecordPopupShowsAtRingTimeAndTurnsRecordingOn() {
        // Recording is off and the don't-show box is unset, so the popup opens when the call
        // rings.
        assertEquals(DialogTurnRecord.class.getName(), nextName(incoming()));
        prefs(R.string.record_preference).edit().putBoolean("record_status", true).commit();
        // With recording already on, no popup opens.
        assertNull(nextName(incoming()));
        prefs(R.string.record_preference).edit().putBoolean("record_status", false).commit();

        DialogTurnRecord noThanks = start(DialogTurnRecord.class, null);
        ((CheckBox) noThanks.findViewById(R.id.tgg_call_record_popup)).performClick();
        // Ticking the don't-show box stores it at once, before any button is pressed, and hides
        // the popup on later calls.
        assertTrue(prefs(R.string.call_dontshow_preference).getBoolean("call_dontshow_status", false));
        assertNull(nextName(incoming()));
        noThanks.findViewById(R.id.btn_turnrecord_nothanks).performClick();
        assertTrue(noThanks.isFinishing());
        DialogTurnRecord closed = start(DialogTurnRecord.class, null);
        closed.findViewById(R.id.btn_turnrecord_close).performClick();
        assertTrue(closed.isFinishing());
        // Neither no-thanks nor close turns recording on.
        assertFalse(prefs(R.string.record_preference).getBoolean("record_status", false));

        // On page 2, the call-out page, the record button leads to an outgoing call once
        // permissions come back granted.
        NavigationController.getInstance().setCurrentScreen(2);
        DialogTurnRecord record = start(DialogTurnRecord.class, null);
        record.findViewById(R.id.btn_turnrecord_record).performClick();
        assertTrue(prefs(R.string.record_preference).getBoolean("record_status", false));
        assertTrue(CallSession.getInstance().isRecording());
        assertArrayEquals(CALL, shadowOf(record).getLastRequestedPermission().requestedPermissions);
        grant(CALL);
        // 111 is the request code the popup answers to, as in the alert test.
        record.onRequestPermissionsResult(111, CALL, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(F4_CallOutActivity.class.getName(), nextName(record));
        assertTrue(record.isFinishing());
        shadowOf(record).clearNextStartedActivities();

        // On any other page the record button only closes the popup.
        NavigationController.getInstance().setCurrentScreen(0);
        DialogTurnRecord elsewhere = start(DialogTurnRecord.class, null);
        elsewhere.findViewById(R.id.btn_turnrecord_record).performClick();
        assertNull(nextName(elsewhere));
        assertTrue(elsewhere.isFinishing());
    }

    @Test
    public void chosenRingtoneIsSavedAndRingsTheNextCall() throws Exception {
        DialogRingtone dialog = start(DialogRingtone.class, null);
        assertTrue(((RadioButton) dialog.findViewById(R.id.rt_standard)).isChecked());
        // Each row holds a radio button, its raw sound and its stored value: standard 1, original
        // 2, silent night 3. None stores 0.
        int[][] choices = {{R.id.rt_standard, R.raw.standard, 1}, {R.id.rt_original, R.raw.original, 2},
                {R.id.rt_silentnight, R.raw.silent_night, 3}};
        for (int[] choice : choices) {
            dialog.findViewById(choice[0]).performClick();
            assertTrue(player(choice[1]).isPlaying());
            assertEquals(choice[2], app.getSharedPreferences("RingtoneName", 0).getInt("RingtoneName", -1));
            // Cleared so the incoming call's ringtone player is the only match.
            players.clear();
            incoming();
            assertTrue(player(choice[1]).isPlaying());
        }
        // A fresh dialog checks the last saved choice.
        assertTrue(((RadioButton) start(DialogRingtone.class, null).findViewById(R.id.rt_silentnight)).isChecked());

        // None stores 0, closes the dialog, and leaves the next call's ringtone player silent.
        dialog.findViewById(R.id.rt_none).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(0, app.getSharedPreferences("RingtoneName", 0).getInt("RingtoneName", -1));
        assertFalse(incoming().ringtonePlayer.isPlaying());
    }

    @Test
    public void permissionPopupShowsStatesAsksForTheTappedOneAndClosesWhenAllAreGranted() {
        // Camera is granted and the rest are not, so only the camera shows the done icon.
        grant(Manifest.permission.CAMERA);
        DialogPermission popup = start(DialogPermission.class, null);
        assertIcon(popup, R.id.permission_camera, R.drawable.f1_btn_permission_done);
        assertIcon(popup, R.id.permission_microphone, R.drawable.f1_btn_permission_microphone);
        assertIcon(popup, R.id.permission_photos, R.drawable.f1_btn_permission_storage);

        popup.findViewById(R.id.permission_microphone).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(popup).getLastRequestedPermission().requestedPermissions[0]);
        // The permissions argument is null, so the popup must work from the request code and
        // results alone.
        popup.onRequestPermissionsResult(popup.microphoneRequestCode, null, new int[]{PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_microphone), alertMessage(next(popup)));
        grant(Manifest.permission.RECORD_AUDIO);
        popup.onRequestPermissionsResult(popup.microphoneRequestCode, null, new int[]{PERMISSION_GRANTED});
        assertIcon(popup, R.id.permission_microphone, R.drawable.f1_btn_permission_done);
        assertFalse(popup.isFinishing());

        popup.findViewById(R.id.permission_photos).performClick();
        // Photos asks for both storage permissions. With both granted the popup closes, and a new
        // one closes at once because nothing is left to ask.
        assertEquals(2, shadowOf(popup).getLastRequestedPermission().requestedPermissions.length);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        popup.onRequestPermissionsResult(popup.storageRequestCode, null, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(popup.isFinishing());
        assertTrue(start(DialogPermission.class, null).isFinishing());
    }

    private static void assertIcon(Activity popup, int view, int drawable) {
        // Compares the resource id the background was inflated from.
        assertEquals(drawable, shadowOf(popup.findViewById(view).getBackground()).getCreatedFromResId());
    }

    @Test
    public void alertShowsItsMessageAndOpensSettingsAndDialogClosesLinksAndSavesItsBox() {
        int[] messages = {R.string.permission_camera, R.string.permission_microphone, R.string.permission_storage};
        for (int i = 0; i < messages.length; i++) {
            // ALERT_NUM 0, 1 and 2 select the camera, microphone and storage messages. Without the
            // extra, the general message is shown.
            assertEquals(app.getString(messages[i]), alertMessage(new Intent(app, DialogAlert.class).putExtra("ALERT_NUM", i)));
        }
        assertEquals(app.getString(R.string.permission_needed), alertMessage(new Intent(app, DialogAlert.class)));
        DialogAlert alert = start(DialogAlert.class, null);
        alert.findViewById(R.id.permission_settings_btn).performClick();
        Intent settings = next(alert);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings button opens this app's details page.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        Dialog dialog = start(Dialog.class, null);
        dialog.findViewById(R.id.url_dualverse_privacy).performClick();
        Intent link = next(dialog);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.privacy_url), link.getDataString());
        // The dialog's own don't-show box writes the same preference as the turn-record popup's
        // box.
        dialog.findViewById(R.id.tgg_record_popup).performClick();
        assertTrue(prefs(R.string.call_dontshow_preference).getBoolean("call_dontshow_status", false));
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        assertTrue(dialog.isFinishing());
    }
}
