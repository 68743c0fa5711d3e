package com.fenvotec.videocallsantaspanish;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvotec.videocallsantaspanish.Data.database.RecordDatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.Popup.DialogAlert;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.manager.CallSession;
import com.fenvotec.videocallsantaspanish.manager.NavigationController;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Outgoing video call screen: a ringback plays for a random delay, then the episode video plays in
 * the TextureView beside the front camera preview. When enabled, the child is recorded with
 * MediaRecorder and a row is saved in the "record" table. onResume sets everything up each time
 * and onPause releases it.
 */
public class F4_CallOutActivity extends FragmentActivity implements TextureView.SurfaceTextureListener {

    BaseApplication app;

    // Static.
    static String logTag = F4_CallOutActivity.class.getSimpleName();

    Typeface typeface;

    // Preference.
    SharedPreferences recordPrefs, dontShowPrefs, ringtonePrefs;

    // Layout.
    LinearLayout connectLayout;
    TextView connectNameText;
    ImageButton connectEndButton;
    LinearLayout surfaceContainer;
    RelativeLayout callOutLayout;
    SurfaceView cameraSurfaceView;
    ImageButton callOutEndButton;
    ImageView defaultImage, recordingIcon;
    FrameLayout backgroundLayout;

    // Media Player.
    MediaPlayer videoPlayer, ringbackPlayer, voicePlayer, siblingPlayer, buenaPlayer;
    MediaRecorder recorder;

    // Timer.
    Timer timer;

    // Camera.
    Camera camera;
    int frontCameraId = 1; // The front camera setupOutgoingAndCamera found, which recording opens.
    SurfaceHolder surfaceHolder;

    // Texture View.
    TextureView textureView;

    Animation fadeInAnimation, fadeInOutAnimation;
    Chronometer callChronometer;

    // Video Recording.
    boolean recording = false;
    /**
     * Set when the activity object is built. fileTimestamp, dateString and timeString in onCreate
     * all come from this moment.
     */
    long startTime = System.currentTimeMillis();
    Date startDate = new Date(startTime);
    SimpleDateFormat fileNameDateFormat, dateFormat, timeFormat;
    String fileTimestamp, dateString, timeString;
    String childName;
    String audioPath;
    String episodeFileName;
    int screenWidthDp;

    boolean hasStarted = false;
    int episodeCount, episodeIndex = 0;
    String[] episodeFiles;
    int[] episodeIds;

    // Sound Types.
    String[] soundNames, soundTypes;
    String[] groupNames, groupFileNames;
    boolean isGroupCall;
    String[] specialAlphabet, changeAlphabet;

    // Video Size.
    float videoWidth, videoHeight;

    // Android 6.0 Support.
    public final int permissionRequestCode = 111;
    String[] requiredPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    // Controller.
    boolean isActive = true;

    // In-app billing.
    BillingHelper billingHelper;

    private void startRecording() {
        recordingIcon.setVisibility(View.VISIBLE);
        recordingIcon.startAnimation(fadeInOutAnimation);
        // start() must follow a successful prepare(). recording is set only after start returns,
        // so a throwing start leaves it false.
        recorder.start();
        recording = true; // Set record status to true.
    }

    final void stopRecording() {
        if (recorder != null) {
            recording = false; // Set record status to false.

            // The finally block always runs. The recorder is released and nulled, and
            // saveRecording is attempted even when stop() threw. saveRecording then inserts
            // nothing if no thumbnail can be read from the file.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopping fails when no valid data was recorded; the recording is still saved below.
            } finally {
                recorder.release();
                // The recorder is created only once, in onCreate. After this line it stays null
                // for the rest of this activity instance.
                recorder = null;
                String fileName = String.format("%s%s", fileTimestamp, getString(R.string.video_file_name));
                saveRecording(fileName, childName, dateString, timeString, callChronometer.getText().toString(), episodeFileName);
            }
        }
    }

    private void scheduleDelayedCallStart() {
        // nextInt(8000) returns 0 to 7999, so the delay is 3000 to 10999 ms.
        int randomDelay = 3000 + new Random().nextInt(8000); // 3s ~ 11s
        // The Handler binds to the calling thread's looper. Called from onResume or
        // onRequestPermissionsResult, onCallConnected runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onCallConnected();
            }
        }, randomDelay);
    }

    /**
     * Sets up the outgoing call sound and camera (if available).
     */
    private void setupOutgoingAndCamera() {
        // Store record status.
        CallSession.getInstance().setRecording(recordPrefs.getBoolean("record_status", false));

        // Start outgoing ringback.
        ringbackPlayer = MediaPlayer.create(this, getResources().getIdentifier("outgoing", "raw", getPackageName()));
        ringbackPlayer.setLooping(true);
        ringbackPlayer.start();

        // Select file name for play video.
        selectEpisodeFile();

        // Get number of available cameras.
        int numberOfCameras = Camera.getNumberOfCameras();

        // Handle camera setup based on number of cameras.
        if (numberOfCameras == 0) {
            // With no camera there is no preview. With a single back camera (below) the preview is
            // hidden too.
            cameraSurfaceView.setVisibility(View.GONE);
        } else if (numberOfCameras == 1) {
            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(0, cameraInfo);
            if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraSurfaceView.setVisibility(View.GONE);
            } else if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = 0;
                try {
                    camera = Camera.open(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLog.info(logTag, "Camera Facing Front");
            }
        } else {
            // With several cameras, the first front-facing one is opened. If none faces front,
            // camera stays null.
            for (int i = 0; i < numberOfCameras; i++) {
                android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                    try {
                        camera = Camera.open(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Checks whether the current episode is a girl-specific "Buena" episode
     * and mutes its audio if the user has a girl profile.
     */
    final void muteForGirlEpisode() {
        // Only the entry at episodeIndex can mute. The other entries are filled but not used for
        // the decision.
        boolean[] isBuenaEpisodeArray = new boolean[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            isBuenaEpisodeArray[i] = EpisodeRepository.getInstance(this).isBuena(i);
            if (isBuenaEpisodeArray[i] && episodeIndex == i) {
                if (PreferenceStore.getString(F4_CallOutActivity.this, "GENDER_TYPE").equals("GIRL")) {
                    // Mutes the episode video, leaving any separate buena audio to carry the
                    // sound.
                    videoPlayer.setVolume(0, 0);
                }
            }
        }
    }

    /**
     * Gets the episode ID of the currently selected episode.
     */
    final int getEpisodeId() {
        int episodeId = 0;
        // Returns 0 unless choose_santa_preference is 0 and EPISODE_KEY is a valid index into
        // episodeIds.
        if (PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0) {
            for (int i = 0; i < episodeIds.length; i++) {
                if (PreferenceStore.getInt(this, "EPISODE_KEY") == i) {
                    episodeId = episodeIds[i];
                }
            }
        }
        return episodeId;
    }

    /**
     * Plays a random sound and schedules a follow-up task after a short time.
     */
    final void playRandomSoundAndSchedule() {
        // Random sound number between 0 ~ 3.
        int randomNumb = (int) (Math.random() * (4));

        if (PreferenceStore.getInt(F4_CallOutActivity.this, getString(R.string.choose_santa_preference)) == 0) {
            playAssetAudio(soundTypes[randomNumb] + ".m4a");
        }

        timer = new Timer();
        // schedule(task, delay) runs the task once, 1.7 s after this call, on the Timer's own
        // thread, not the UI thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Starts recording once playback reaches about 17 seconds.
                if (videoPlayer != null) {
                    // Integer seconds, so the window 16 < s < 18 means a playback position of
                    // 17000 to 17999 ms.
                    int currentPosition = videoPlayer.getCurrentPosition() / 1000;
                    if (currentPosition > 16 && currentPosition < 18) {
                        // Recording starts here only while no voice player is held, including one
                        // just created by playAssetAudio. Episodes 4 and 6 are never recorded from
                        // here.
                        if (voicePlayer == null) {
                            if (episodeIndex != 4 && episodeIndex != 6) {
                                toggleRecording();
                            }
                        }
                    }
                }
            }

        }, 1700); // 1.7 seconds.
    }

    /**
     * Selects the episode video file for the stored episode key.
     */
    private void selectEpisodeFile() {
        // If EPISODE_KEY is out of range or choose_santa_preference is not 0, episodeFileName
        // keeps its previous value, which is null on first use.
        for (int i = 0; i < episodeFiles.length; i++) {
            if (PreferenceStore.getInt(this, "EPISODE_KEY") == i
                    && PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0) {
                episodeFileName = episodeFiles[i];
            }
        }
    }

    /**
     * Plays the child's name audio for private calls.
     */
    final void playChildNameAudio() {
        String mName = PreferenceStore.getString(getApplicationContext(), getString(R.string.choose_childs_name));

        // Only one symbol kind is replaced: a name containing ♂ keeps any ♀. Example: "Ana ♀"
        // becomes "Ana (f)".
        if (mName.contains("♂")) {
            mName = mName.replace("♂", "(m)");
        } else if (mName.contains("♀")) {
            mName = mName.replace("♀", "(f)");
        }

        // audioPath is set only when choose_santa_preference is 0. Otherwise it keeps its previous
        // value; on the first call there is none, and no name is said.
        if (PreferenceStore.getInt(F4_CallOutActivity.this, getString(R.string.choose_santa_preference)) == 0) {
            audioPath = getString(R.string.s3_download_private_path) + mName + ".m4a";
        }
        if (audioPath == null) {
            return;
        }

        // Drops the space before the bracket to match the stored file name. Example: ".../Ana
        // (f).m4a" becomes ".../Ana(f).m4a".
        if (mName.contains("(")) {
            audioPath = audioPath.replace(" (", "(");
        }

        // Replace ' ' with '__'.
        audioPath = audioPath.replaceAll(" ", "__");

        // Special Alphabet.
        for (int i = 0; i < specialAlphabet.length; i++) {
            // replaceAll treats each changeAlphabet entry as a regular expression. changeAlphabet
            // must be at least as long as specialAlphabet, since both are indexed by the same i.
            audioPath = audioPath.replaceAll(changeAlphabet[i], specialAlphabet[i]);
        }

        AppLog.debug(logTag, "mName ID = [ " + mName + " ]");
        AppLog.debug(logTag, "mNameID = [ " + audioPath + " ]");

        voicePlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(audioPath));
        // A name file missing or not yet downloaded gives no player, and no name is said.
        if (voicePlayer == null) {
            return;
        }
        voicePlayer.setVolume(0.5f, 0.5f);
        voicePlayer.setLooping(false);
        voicePlayer.start();
    }

    /**
     * Ends the call, finishes the recording if enabled and returns to the main screen.
     */
    final void endCall() {
        cancelTimer();
        // Stop the chronometer.
        callChronometer.stop();

        // Stop Video Recording.
        if (CallSession.getInstance().isRecording() && recording) {
            try {
                // During a group call, childName holds the group file name (set in onCreate). It
                // is mapped back to the display name here so saveRecording stores that as the
                // title.
                if (isGroupCall) {
                    for (int i = 0; i < groupNames.length; i++) {
                        if(childName.equals(groupFileNames[i])) {
                            this.childName = groupNames[i];
                        }
                    }
                }
                // When a recording is running, this stops and saves it on a worker thread.
                // goToMainScreen below does not wait for that.
                toggleRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        goToMainScreen();
    }

    /**
     * If the call is being recorded, this method stops the chronometer and ends the recording.
     */
    private void pauseRecording() {
        // Does nothing unless a recording is running, so onStop without a recording leaves the
        // chronometer and timer alone.
        if (recording) {
            cancelTimer();
            callChronometer.stop();
            if (CallSession.getInstance().isRecording()) {
                try {
                    toggleRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays the audio for a group name based on the group's friendly name.
     */
    final void playGroupNameAudio() {
        if (PreferenceStore.getInt(F4_CallOutActivity.this, getString(R.string.choose_santa_preference)) == 0) {
            // Group audio files use the group file name with a lowercase first letter. Example:
            // "Family" becomes "family.m4a".
            audioPath = getString(R.string.s3_download_private_path) + lowercaseFirstChar(childName) + ".m4a";
        }
        AppLog.debug(logTag, "Group mName ID = [ " + childName + " ]");
        AppLog.debug(logTag, "Group mNameID = [ " + audioPath + " ]");
        if (audioPath == null) {
            return;
        }
        voicePlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(audioPath));
        if (voicePlayer == null) {
            return;
        }
        voicePlayer.setLooping(false);
        voicePlayer.start();
    }

    /**
     * Checks whether any "buena" episode exists while a girl profile is selected.
     */
    final boolean hasGirlBuenaEpisode() {
        // Returns true as soon as any episode is buena and the gender is "GIRL", whatever episode
        // is selected. Returns false when episodeCount is 0.
        boolean[] isBuenaEpisodeArray = new boolean[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            isBuenaEpisodeArray[i] = EpisodeRepository.getInstance(this).isBuena(i);
            if (isBuenaEpisodeArray[i]) {
                AppLog.debug(logTag, "Buena Episode - " + EpisodeRepository.getInstance(this).getEpisodeName(i) + ", isBuena - " + isBuenaEpisodeArray[i]);
                if (PreferenceStore.getString(F4_CallOutActivity.this, "GENDER_TYPE").equals("GIRL")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops and releases all active MediaPlayer instances and the camera.
     */
    private void releaseMediaPlayers() {
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }

        if (ringbackPlayer != null) {
            ringbackPlayer.stop();
            ringbackPlayer.release();
            ringbackPlayer = null;
        }

        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.release();
            voicePlayer = null;
        }

        if (siblingPlayer != null) {
            siblingPlayer.stop();
            siblingPlayer.release();
            siblingPlayer = null;
        }

        if (buenaPlayer != null) {
            buenaPlayer.stop();
            buenaPlayer.release();
            buenaPlayer = null;
        }

        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Cancels the timer if it exists.
     */
    private void cancelTimer() {
        // A cancelled Timer cannot be reused, so playRandomSoundAndSchedule always creates a new
        // one. Cancelling twice has no further effect.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Prepares and plays the audio for a Buena episode.
     * If it's episode 19, this plays a sibling-specific version.
     */
    final void prepareBuenaAudio() {
        if (PreferenceStore.getInt(F4_CallOutActivity.this, getString(R.string.choose_santa_preference)) == 0) {
            String episodeName = EpisodeRepository.getInstance(this).getRawVideoName(episodeIndex);
            episodeName = episodeName.replace("preview_", "");

            // For episode 19, siblingPlayer must already exist from prepareSiblingAudio. If it is
            // null, the exception lands in the catch below and no buena audio plays.
            if (episodeIndex == 19) {
                try {
                    // Make episode audio muted.
                    siblingPlayer.setVolume(0, 0);

                    final AssetFileDescriptor afd;
                    // Only the three sibling choices create a player. Any other SELECT_SIBLINGS
                    // value reaches prepareAsync on whatever buenaPlayer holds and usually
                    // ends in the catch.
                    if (PreferenceStore.getString(F4_CallOutActivity.this, "SELECT_SIBLINGS").equals(getString(R.string.select_siblings_bro_sis))) {
                        afd = getAssets().openFd("dontfight_brothersister_buena.m4a");
                        buenaPlayer = new MediaPlayer();
                        buenaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        buenaPlayer.setLooping(false);
                    } else if (PreferenceStore.getString(F4_CallOutActivity.this, "SELECT_SIBLINGS").equals(getString(R.string.select_siblings_bro))) {
                        afd = getAssets().openFd("dontfight_brother_buena.m4a");
                        buenaPlayer = new MediaPlayer();
                        buenaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        buenaPlayer.setLooping(false);
                    } else if (PreferenceStore.getString(F4_CallOutActivity.this, "SELECT_SIBLINGS").equals(getString(R.string.select_siblings_sis))) {
                        afd = getAssets().openFd("dontfight_sister_buena.m4a");
                        buenaPlayer = new MediaPlayer();
                        buenaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        buenaPlayer.setLooping(false);
                    }

                    buenaPlayer.prepareAsync();
                    // The listener is set after prepareAsync. The prepared callback comes later
                    // through the looper, so it still runs.
                    buenaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            buenaPlayer.start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The asset name comes from the preview name. Example: "preview_snow" gives
                    // "snow_buena.m4a".
                    final AssetFileDescriptor afd = getAssets().openFd(episodeName + "_buena" + ".m4a");
                    buenaPlayer = new MediaPlayer();
                    buenaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    buenaPlayer.setLooping(false);
                    buenaPlayer.prepareAsync();
                    buenaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            buenaPlayer.start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prepares and starts sibling audio if the current episode is sibling-specific.
     */
    final void prepareSiblingAudio() {
        // Only episode 19 has sibling-specific audio, and only when choose_santa_preference is 0.
        if (episodeIndex == 19) {
            if (PreferenceStore.getInt(F4_CallOutActivity.this, getString(R.string.choose_santa_preference)) == 0) {
                try {
                    final AssetFileDescriptor afd;
                    if (PreferenceStore.getString(F4_CallOutActivity.this, "SELECT_SIBLINGS").equals(getString(R.string.select_siblings_bro_sis))) {
                        afd = getAssets().openFd("dontfight_brothersister" + ".m4a");
                        siblingPlayer = new MediaPlayer();
                        siblingPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        siblingPlayer.setLooping(false);
                    } else if (PreferenceStore.getString(F4_CallOutActivity.this, "SELECT_SIBLINGS").equals(getString(R.string.select_siblings_bro))) {
                        afd = getAssets().openFd("dontfight_brother" + ".m4a");
                        siblingPlayer = new MediaPlayer();
                        siblingPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        siblingPlayer.setLooping(false);
                    } else if (PreferenceStore.getString(F4_CallOutActivity.this, "SELECT_SIBLINGS").equals(getString(R.string.select_siblings_sis))) {
                        afd = getAssets().openFd("dontfight_sister" + ".m4a");
                        siblingPlayer = new MediaPlayer();
                        siblingPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        siblingPlayer.setLooping(false);
                    }

                    siblingPlayer.prepareAsync();
                    siblingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            siblingPlayer.start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the camera to free up system resources.
     */
    private void releaseCamera(){
        if (camera != null){
            // On API 19 the reference is only dropped, not released.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                this.camera = null;
            } else {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Override for hardware key press events.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back ends the call just like the end buttons, once a press, on its release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                endCall();
            }
            return true;
        }
        // Every other key, volume keys included, goes on to default handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Handles in-app purchase callback results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if ( billingHelper == null) {
            // not initialized, so don't try to handle it.
            AppLog.debug(logTag, "mHelper null");
            return;
        }

        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            AppLog.debug(logTag, "! handleActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            AppLog.debug(logTag, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Handles configuration changes while the activity is active.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the activity is first created.
     *
     * This method initializes view references, preference storage, UI elements,
     * media recorder, surface handling, and animation assets.
     *
     * @param savedInstanceState Previously saved instance state, if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.f4_callout_fragment);

        // Set Font Type Face.
        typeface = Typeface.createFromAsset(getAssets(), "font/Muli-Light.ttf");

        // Preference.
        recordPrefs = getSharedPreferences(getString(R.string.record_preference), MODE_PRIVATE);
        dontShowPrefs = getSharedPreferences(getString(R.string.call_dontshow_preference), MODE_PRIVATE);
        ringtonePrefs = getSharedPreferences("RingtoneName", MODE_PRIVATE);

        // Connection Call.
        connectLayout = findViewById(R.id.layout_connect_call);
        connectLayout.setVisibility(View.GONE);

        connectNameText = findViewById(R.id.text_connect_name);
        connectNameText.setTypeface(typeface);

        surfaceContainer = findViewById(R.id.surfaceview_container);
        connectEndButton = findViewById(R.id.btn_connect_end);
        connectEndButton.setOnClickListener(endClickListener);
        connectEndButton.setVisibility(View.GONE);

        // Call-out Call.
        callOutLayout = findViewById(R.id.layout_call_out);

        cameraSurfaceView = findViewById(R.id.call_me_surfaceview);
        surfaceHolder = cameraSurfaceView.getHolder();
        // Ignored on API 11 and later; it only matters on older platforms.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(surfaceCallback);

        callOutEndButton = findViewById(R.id.call_out_end);
        callOutEndButton.setOnClickListener(endClickListener);

        // Texture View.
        textureView = findViewById(R.id.view_connect_textureView);
        textureView.setSurfaceTextureListener(this);

        defaultImage = findViewById(R.id.view_default);
        defaultImage.setVisibility(View.GONE);

        soundTypes = getResources().getStringArray(R.array.type_sound);

        EpisodeRepository.getInstance(getApplicationContext()).load();

        // Get Group Sound Name.
        groupNames = getResources().getStringArray(R.array.group_name_list);
        groupFileNames = getResources().getStringArray(R.array.group_file_name_list);

        // Get Episode Count for preparing episodeIds array.
        episodeCount = EpisodeRepository.getInstance(getApplicationContext()).getCount();
        episodeIds = new int[episodeCount];
        // Get Episode ID from Episode Sequence No.
        for (int i = 0; i < episodeCount; i++) {
            episodeIds[i] = EpisodeRepository.getInstance(getApplicationContext()).getEpisodeKey(i);
        }

        // Make episode files.
        episodeFiles = new String[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            episodeFiles[i] = EpisodeRepository.getInstance(getApplicationContext()).getFileName(i);
        }

        // Play Sound from episode default.
        soundNames = getResources().getStringArray(R.array.name_sound_original);

        // Animation.
        fadeInOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_out);
        recordingIcon = findViewById(R.id.img_call_rec);
        recordingIcon.setVisibility(View.GONE);

        // Special Alphabet.
        specialAlphabet = getResources().getStringArray(R.array.name_special_alphabet);
        changeAlphabet = getResources().getStringArray(R.array.name_change_alphabet);

        screenWidthDp = Resources.getSystem().getConfiguration().smallestScreenWidthDp;

        backgroundLayout = findViewById(R.id.f4_img_background);

        // Get User's Child Name.
        if (PreferenceStore.getString(getApplicationContext(), getString(R.string.choose_childs_name)) != null) {
            if (PreferenceStore.getString(getApplicationContext(), getString(R.string.choose_childs_name)).equals(getString(R.string.none_none))) {
                childName = "Sin título";
            } else {
                childName = PreferenceStore.getString(getApplicationContext(), getString(R.string.choose_childs_name));
                if (childName.contains(" (")) {
                    childName = childName.replace(" (", "(");
                }
            }
        } else {
            childName = "Sin título";
        }

        // A name matching a group display name switches to its file name and marks the call as a
        // group call. endCall maps it back.
        for (int i = 0; i < groupNames.length; i++) {
            if (childName.equals(groupNames[i])) {
                isGroupCall = true;
                childName = groupFileNames[i];
            }
        }

        // yyyyMMdd_HHmmss gives a 15-character stamp that sorts by time and is unique per second
        // for file names.
        fileNameDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        fileTimestamp = fileNameDateFormat.format(startDate);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateString = dateFormat.format(startDate);
        timeFormat = new SimpleDateFormat("hh:mm a");
        timeString = timeFormat.format(startDate);
        callChronometer = findViewById(R.id.chronometer_calling_time);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        recorder = new MediaRecorder();
    }

    /**
     * Called when the activity is being destroyed.
     *
     * Stops the chronometer, cancels timers, triggers garbage collection,
     * and finishes the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(logTag, "onDestroy");
        callChronometer.stop();
        cancelTimer();
        System.gc(); // Release memory.
        finish();
    }

    /**
     * Called when the activity is partially or fully hidden.
     *
     * Releases all active MediaPlayer instances and resources.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug(logTag, "onPause");
        // Releases every player and the camera. onResume recreates what the call screen needs.
        releaseMediaPlayers();
    }

    /**
     * Called when the result of a runtime permission request is received.
     *
     * Handles success or failure of camera and microphone permission requests
     * and displays alerts if necessary.
     *
     * @param requestCode Request code passed to the permission request.
     * @param permissions Array of permissions requested.
     * @param grantResults Results for each permission (granted or denied).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppLog.debug(logTag, "grantResults Length = " + grantResults.length);

        switch (requestCode) {
            case permissionRequestCode:
                // Only the first result is checked, which is CAMERA for the order in
                // requiredPermissions.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupOutgoingAndCamera();
                    showCallScreen();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showCameraPermissionCheck = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    boolean showRecordAudioPermissionCheck = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                    // If permission is denied, show the alert dialog.
                    if (!showCameraPermissionCheck) {
                        // Go to Dialog screen.
                        Intent alertIntent = new Intent(getApplicationContext(), DialogAlert.class);
                        alertIntent.putExtra("ALERT_NUM", 0);
                        startActivity(alertIntent);
                    } else if (!showRecordAudioPermissionCheck) {
                        // Go to Dialog screen.
                        Intent alertIntent = new Intent(getApplicationContext(), DialogAlert.class);
                        alertIntent.putExtra("ALERT_NUM", 1);
                        startActivity(alertIntent);
                    }
                }
                break;
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Called when the activity is started again after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.debug(logTag, "onRestart");
    }

    /**
     * Called when the activity resumes and is ready for user interaction.
     *
     * Restores app settings, initializes outgoing audio and camera, and shows call screen.
     */
    @Override
    public void onResume() {
        // onResume runs on every return to the foreground. Each time, ringback, camera and a new
        // delayed connect are set up again after onPause released them.
        super.onResume();
        AppLog.debug(logTag, "onResume");

        app = (BaseApplication) this.getApplicationContext(); // Get global application context.
        AppSettings.getInstance(app).refresh();

        setupOutgoingAndCamera();
        showCallScreen();
    }

    /**
     * Called when the activity is no longer visible.
     *
     * Pauses video recording (if active).
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Pause Video Recording.
        pauseRecording();
        AppLog.debug(logTag, "onStop");
    }

    /**
     * Called when a TextureView's SurfaceTexture is ready for use.
     *
     * Initializes and starts a MediaPlayer to play the selected episode,
     * sets appropriate data source based on episode index, and mutes if needed.
     *
     * @param surface Surface associated with the TextureView.
     * @param width   Width of the surface.
     * @param height  Height of the surface.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Surface s = new Surface(surface);
        episodeIndex = PreferenceStore.getInt(F4_CallOutActivity.this, "EPISODE_KEY");
        try {
            // Episode 0 is played from the app assets; every other episode from a file in
            // getFilesDir().
            if (episodeIndex == 0) {
                final AssetFileDescriptor afd = getAssets().openFd(episodeFileName);
                videoPlayer = new MediaPlayer();
                videoPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                videoPlayer.setSurface(s);
                videoPlayer.setLooping(false);
            } else if (episodeIndex == 19) {
                videoPlayer = new MediaPlayer();
                videoPlayer.setDataSource(this, Uri.parse(this.getFilesDir().getAbsoluteFile() + "/" + episodeFileName));
                videoPlayer.setSurface(s);
                videoPlayer.setLooping(false);
                // Episode 19's video is muted because its sound comes from siblingPlayer or
                // buenaPlayer.
                videoPlayer.setVolume(0, 0);
            } else {
                videoPlayer = new MediaPlayer();
                videoPlayer.setDataSource(this, Uri.parse(this.getFilesDir().getAbsoluteFile() + "/" + episodeFileName));
                videoPlayer.setSurface(s);
                videoPlayer.setLooping(false);
            }

            videoPlayer.prepareAsync();
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoPlayer.start();
                    int width = videoPlayer.getVideoWidth();
                    int height = videoPlayer.getVideoHeight();

                    AppLog.debug(logTag, "Video width = " + width + ", Video height = " + height);

                    // Get video metadata.
                    loadVideoMetadata();
                }
            });

            // The end of the video ends the call through endCall, as the end buttons and back do.
            videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    endCall();
                }
            });

        } catch (Exception e) {
            AppLog.debug(logTag, "Error -> " + e.getMessage());
        }
    }

    /**
     * Called when the surface is destroyed. Returns false so that the
     * SurfaceTexture is not released here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    /**
     * Called when the surface size changes.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Called when the surface is updated.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Starts video recording if not already recording.
     * <p>
     * Initializes the camera for recording and sets up the MediaRecorder with
     * video and audio configurations. Sets the orientation hint for playback and saves
     * the output to internal storage.
     * <p>
     * If already recording, initiates a thread to stop recording.
     */
    final void toggleRecording() {
        // This method toggles. While recording, it stops and saves the recording; otherwise it
        // starts one. endCall and pauseRecording rely on the stopping branch.
        if (recording) {
            // Cleared here, on the caller's thread, so a second stop request (endCall, then
            // onStop) cannot start a second stop thread on the same recorder.
            recording = false;
            // The stop runs on a new thread, so stopRecording and saveRecording (thumbnail, PNG
            // encode, database insert) run off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            }).start();
        } else {
            AppLog.info(logTag, "Camera Capture Open");
            // Camera.open fails while this process still holds a camera, so any earlier handle is
            // dropped first.
            releaseCamera();
            camera = Camera.open(frontCameraId);
            camera.setDisplayOrientation(90);
            // The camera must be unlocked before recorder.setCamera so MediaRecorder can take it
            // over.
            camera.unlock();

            recorder.setCamera(camera);
            // Audio and video sources must be set before setProfile, which sets the output format
            // and encoders. setOutputFile must come after the format. Any other order throws
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            recorder.setProfile(camcorderProfile);
            // 240000 ms is 4 minutes. The recorder stops capturing on its own after that.
            recorder.setMaxDuration(240000);
            // This path must stay in step with the name stopRecording passes to saveRecording:
            // getFilesDir() + "/" + fileTimestamp + video_file_name. Change both together.
            recorder.setOutputFile(this.getFilesDir().toString() + "/" + String.format("%s%s", fileTimestamp, getString(R.string.video_file_name)));
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            // The preview rotation set with setDisplayOrientation(90) does not affect the file.
            // This hint tells players to rotate the stored front-camera video by 270 degrees.
            recorder.setOrientationHint(270);

            // A failed prepare is printed and no recording starts.
            if (recorder != null) {
                try {
                    recorder.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            startRecording();
        }
    }

    /**
     * Plays the given audio file from the assets.
     */
    private void playAssetAudio(String mFilename) {
        try {
            final AssetFileDescriptor afd = getAssets().openFd(mFilename);
            voicePlayer = new MediaPlayer();
            voicePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer keeps its own copy of the descriptor, so closing the asset descriptor
            // after setDataSource is allowed.
            afd.close();
            voicePlayer.prepareAsync();
            voicePlayer.setVolume(0.8f, 0.8f);
            voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // The name audio takes voicePlayer over, so the intro is released once it has played.
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != voicePlayer) {
                        mp.release();
                    }
                }
            });
        } catch (IOException e) {
            // A missing asset is ignored: no sound plays and voicePlayer keeps its previous value.
            return;
        }
    }

    /**
     * Plays the sound for the given episode id.
     * Only works if the default choice is selected in preferences (choose_santa default).
     *
     * @param episodeId Id of the episode sound to play.
     */
    final void playEpisodeSound(final int episodeId) {
        if (PreferenceStore.getInt(F4_CallOutActivity.this, getString(R.string.choose_santa_preference)) == 0) {
            // soundNames is indexed by episode, so it needs an entry for every index passed in.
            playAssetAudio(soundNames[episodeId] + ".m4a");
        }
    }

    /**
     * Navigates back to the main screen (MainActivity).
     * <p>
     * Finishes the current activity and updates the navigation state.
     */
    final void goToMainScreen() {
        // The current screen is finished before MainActivity is started, so back from the main
        // screen does not return to this call.
        finish();
        NavigationController.getInstance().setCurrentScreen(4);
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * A SurfaceHolder callback class to handle surface events.
     * Restarts the camera preview when the surface changes.
     */
    SurfaceHolder.Callback surfaceCallback =  new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Don't need additional code here.
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Don't need additional code here.
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                // The preview must be stopped before the display changes and restarted afterwards.
                // This is skipped on API 19 and when no camera is open.
                if (camera != null) {
                    // Stops the preview during the process of making changes to the surface.
                    camera.stopPreview();

                    // Display the surface with the new settings. Make sure the surface
                    // isn't null.
                    if (holder.getSurface() != null) {
                        try {
                            camera.setPreviewDisplay(holder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Start the preview.
                    camera.startPreview();
                }
            }
        }
    };

    /**
     * Displays the call-out screen.
     * <p>
     * Makes the call-out layout visible, schedules the call connection after a random delay,
     * and shows the default background if camera permission is denied.
     */
    private void showCallScreen() {
        callOutLayout.setVisibility(View.VISIBLE);

        // Connect the call after a random delay.
        scheduleDelayedCallStart();

        int camPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (camPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            /* Calling Background */
            callOutLayout.setBackgroundResource(R.drawable.img_call_me);
        }
    }

    /**
     * Loads metadata (width and height) of the selected video episode.
     * Extracts video dimensions from the asset file using MediaMetadataRetriever.
     */
    void loadVideoMetadata() {
        try {
            // Reads from assets only. When episodeFileName is a file under getFilesDir() rather
            // than an asset, openFd throws, the error is logged and videoWidth/videoHeight keep
            // their previous values.
            AssetFileDescriptor afds = getAssets().openFd(episodeFileName);
            MediaMetadataRetriever mmdata = new MediaMetadataRetriever();
            mmdata.setDataSource(afds.getFileDescriptor(), afds.getStartOffset(), afds.getLength());
            afds.close();

            // Get video height.
            String height_str = mmdata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Get video width.
            String width_str = mmdata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            mmdata.release();
            // parseFloat throws on a null metadata value, which also ends in the catch.
            videoHeight = Float.parseFloat(height_str);
            videoWidth = Float.parseFloat(width_str);

            AppLog.debug(logTag, "videoWidth : " + videoWidth + ", videoHeight : " + videoHeight);
        } catch (Exception e) {
            AppLog.debug(logTag, "Error : " + e.getMessage());
        }
    }

    /**
     * Saves the recorded video metadata and thumbnail into the local database.
     * Also inflates the list row to set the generated thumbnail preview.
     */
    void saveRecording(String recordFile, String recordTitle, String recordDate, String recordTime, String recordChronometter, String recordEpisodeFile) {
        // The file is read from getFilesDir() under the same name toggleRecording wrote. A null
        // thumbnail, such as for an unreadable file, skips the whole insert.
        Bitmap mThumbnail = ThumbnailUtils.createVideoThumbnail(this.getFilesDir().toString() + "/" + recordFile, MediaStore.Video.Thumbnails.MICRO_KIND);

        if (mThumbnail != null) {

            RecordDatabaseHelper recordDbHelper = new RecordDatabaseHelper(this);
            // Record information to database.
            SQLiteDatabase db = recordDbHelper.getWritableDatabase();

            // Strips the bracket suffix from the title. Example: "Ana(f)" is stored as "Ana".
            if (recordTitle.contains("(")) {
                recordTitle = recordTitle.split("\\(")[0];
            }

            // Inflate the list row layout
            LayoutInflater inflater = getLayoutInflater();
            View rowView = inflater.inflate(R.layout.list_row, null);
            ImageView thumbnailView = rowView.findViewById(R.id.list_thumbnail);

            // Compress the thumbnail image to PNG bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored.
            mThumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] recordThumbnail = baos.toByteArray();
            // Whole seconds since onCallConnected set the base. Example: 95400 ms elapsed gives
            // 95.
            int recordSec = (int) ((SystemClock.elapsedRealtime() - callChronometer.getBase()) / 1000);
            AppLog.debug(logTag, "ElapsedMillis (" + recordSec + ")");

            ContentValues values = new ContentValues();
            values.put("recordFile", recordFile);
            values.put("recordTitle", recordTitle);
            values.put("recordDate", recordDate);
            values.put("recordTime", recordTime);
            values.put("recordChronometter", recordChronometter);
            values.put("recordThumbnail", recordThumbnail);
            values.put("recordEpisodeFile", recordEpisodeFile);
            values.put("recordSec", recordSec);
            db.insert("record", null, values);
            recordDbHelper.close();

            // Set image into ImageView.
            thumbnailView.setImageBitmap(mThumbnail);
        }
    }

    /**
     * Stretches the TextureView horizontally around its center and sets its size.
     */
    void adjustTextureSize(int textureViewWidth, int textureViewHeight) {
        AppLog.debug(logTag, "textureViewWidth : " + textureViewWidth + ", textureViewHeight : " + textureViewHeight);

        int cX = textureViewWidth / 2;
        int cY = textureViewHeight / 2;

        Matrix matrix = new Matrix();
        // Stretches 1.4x horizontally around the center. Example: for 1080x1920 the pivot is (540,
        // 960) and the content becomes 1512 px wide, so 216 px fall outside each side.
        matrix.setScale(1.4f, 1.0f, cX, cY);
        textureView.setTransform(matrix);

        // The layout size uses the same arguments, in pixels.
        textureView.setLayoutParams(new LinearLayout.LayoutParams(textureViewWidth, textureViewHeight));
    }

    String lowercaseFirstChar(String s) {
        // s must have at least one character. An empty string throws
        // StringIndexOutOfBoundsException.
        return s.substring(0, 1).toLowerCase() + s.substring(1);
    }

    Handler handler = new Handler();
    Handler delayHandler = new Handler();

    /**
     * Executed when the outgoing ringing ends.
     * <p>
     * Stops the ringback sound, moves the camera preview into the call layout,
     * retrieves video metadata and starts the chronometer.
     */
    final void onCallConnected() {
        // Ringing ends; connect the call.
        if (ringbackPlayer != null) {
            // The null check means a connect after onPause (which releases and nulls the ringback)
            // does nothing.
            ringbackPlayer.stop();

            if (cameraSurfaceView != null) {
                ViewGroup parent = (ViewGroup) cameraSurfaceView.getParent();
                parent.removeView(cameraSurfaceView);
            }

            // Add surface view to surface container.
            surfaceContainer.addView(cameraSurfaceView);

            // Set Layout.
            callOutLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            connectEndButton.setVisibility(View.VISIBLE);
            connectEndButton.startAnimation(fadeInAnimation);

            // Get video metadata.
            loadVideoMetadata();

            // Start the chronometer.
            callChronometer.setBase(SystemClock.elapsedRealtime());
            callChronometer.start();

            textureView.post(new Runnable() {
                @Override
                public void run() {
                    // Stretch the video view once its size is known.
                    adjustTextureSize(textureView.getWidth(), textureView.getHeight());

                    if (PreferenceStore.getInt(F4_CallOutActivity.this, getString(R.string.choose_santa_preference)) == 0) {
                        // The episode's welcome sound for the first episode, a random intro otherwise.
                        if (PreferenceStore.getInt(F4_CallOutActivity.this, "EPISODE_KEY") == 0) {
                            playEpisodeSound(getEpisodeId());
                        } else {
                            playRandomSoundAndSchedule();
                        }
                    }

                    if (isGroupCall) {
                        playGroupNameAudio();
                    } else {
                        playChildNameAudio();
                    }

                    // Episode 19's sibling audio, then a girl's buena audio over the muted video.
                    prepareSiblingAudio();
                    if (hasGirlBuenaEpisode()) {
                        muteForGirlEpisode();
                        prepareBuenaAudio();
                    }

                    // The video starts itself once prepared (onSurfaceTextureAvailable).

                    // Start recording the child.
                    if (CallSession.getInstance().isRecording()) {
                        try {
                            toggleRecording();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * A click listener for the call-ending buttons.
     * <p>
     * Triggers the endCall() method when a call-ending button is clicked.
     */
    View.OnClickListener endClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            endCall();
        }
    };

}
