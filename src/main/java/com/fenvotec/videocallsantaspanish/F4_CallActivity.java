/*
 * Simulates an incoming video call: a ring screen plays the chosen ringtone over an episode
 * thumbnail, and answering, once camera and microphone permission is granted, switches to a
 * connect screen where an episode video plays on a TextureView alongside intro, name and optional
 * sibling or buena audio. On each resume, openFrontCamera copies the recording switch into
 * CallSession, starts the ringtone, resolves episodeFile and opens the front camera; the video
 * player is built when the texture surface becomes available. startCall then starts sounds, video
 * and, when enabled, a MediaRecorder writing a 720p file into app files. Stopping the recorder on
 * a worker thread stores a thumbnail row in the record database. The call ends on video
 * completion, the end button or Back, each going through endCall to MainActivity.
 */
package com.fenvotec.videocallsantaspanish;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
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
import android.graphics.drawable.BitmapDrawable;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvotec.videocallsantaspanish.Data.database.RecordDatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.Popup.DialogAlert;
import com.fenvotec.videocallsantaspanish.Popup.DialogTurnRecord;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.manager.CallSession;
import com.fenvotec.videocallsantaspanish.manager.NavigationController;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;
import com.fenvotec.videocallsantaspanish.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

// Call Screen Activity (Santa Call Screen)

public class F4_CallActivity extends FragmentActivity implements TextureView.SurfaceTextureListener {

    /**
     * Log tag passed to every AppLog call in this activity.
     */
    static String TAG = "F4_CallFragment";

    BaseApplication app;
    Typeface typeface;
    BillingHelper mHelper;

    /**
     * Holds the boolean "record_status", read once in onCreate for the dialog and again on every
     * openFrontCamera call to set CallSession's recording switch.
     */
    SharedPreferences recordPrefs;
    SharedPreferences dontShowPrefs;
    /**
     * Holds the int "RingtoneName"; openFrontCamera maps 1, 2 and 3 to raw ringtones and any other
     * value to a ringtone that is never started.
     */
    SharedPreferences ringtonePrefs;

    Animation blinkAnimation;
    Animation fadeInAnimation;

    FrameLayout backgroundLayout;

    /**
     * startCall does nothing while this is null, so a ringtone player (even a stopped one) must
     * exist before answering works.
     */
    MediaPlayer ringtonePlayer = null;
    MediaPlayer namePlayer  = null;   // Name and intro sounds
    MediaPlayer videoPlayer = null;    // Episode video
    MediaPlayer siblingPlayer = null;    // Sibling Audio
    MediaPlayer buenaPlayer = null;    // Buena Episode Audio

    TextureView videoTextureView;
    Camera camera;
    /**
     * Keeps its default of 1 when no front-facing camera is found, and toggleRecording opens
     * whatever id this holds.
     */
    int frontCameraId = 1;    // The front camera openFrontCamera found, which recording opens
    MediaRecorder recorder;
    SurfaceView cameraSurfaceView;
    SurfaceHolder cameraHolder;

    ImageView recIndicator;

    LinearLayout ringLayout;
    LinearLayout connectLayout;

    TextView ringNameText;
    TextView connectNameText;

    ImageButton declineButton;
    ImageButton answerButton;
    ImageButton endButton;

    /**
     * Created anew by each playRandomIntro call; cancelTimer only reaches the most recent one.
     */
    Timer timer;

    /**
     * All three formats are applied to startDate, so the file stamp, date and time all describe
     * the same instant.
     */
    SimpleDateFormat fileStampFormat;
    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;

    Chronometer callTimer;

    String[] soundTypes;
    String[] groupNames;
    String[] groupFileNames;
    String[] episodeFiles;
    String[] soundNames;

    /**
     * Parallel to changeAlphabet: playChildNameAudio replaces every match of changeAlphabet[i]
     * with specialAlphabet[i], so both arrays need the same length.
     */
    String[] specialAlphabet;
    String[] changeAlphabet;

    /**
     * episodeKeys[i] and episodeFiles[i] describe the same repository episode i; findEpisodeKey
     * uses the key as an index into soundNames.
     */
    int[] episodeKeys;

    BitmapDrawable thumbDrawable;

    String dateText;
    String timeText;
    String fileStamp;
    /**
     * Holds the display name, but onCreate swaps it for the group file name when it matches a
     * group, and endCall swaps it back before the record is saved.
     */
    String childName;
    /**
     * Kept between calls: when choose_santa_preference is not 0, the name methods reuse whatever
     * path was built last.
     */
    String audioPath;
    /**
     * Set only by selectEpisodeFile, and only when choose_santa_preference is 0; otherwise it
     * stays null.
     */
    String episodeFile;

    /**
     * True only between startRecorder and the start of a stop; CallSession.isRecording() is the
     * user's switch, not whether a recording is running.
     */
    boolean isRecording = false;
    boolean isGroup;
    boolean isBuenaPlaying = false;

    /**
     * Taken when the activity object is constructed, so every stamp refers to when the call screen
     * was created, not when the call was answered.
     */
    long startTime = System.currentTimeMillis();
    Date startDate = new Date(startTime);

    /**
     * Overwritten from the "EPISODE_KEY" preference in onSurfaceTextureAvailable; muteForGirl and
     * the sibling and buena audio methods read it afterwards.
     */
    int episodeIndex = 0 ;
    int episodeCount;
    int screenWidthDp;
    float videoWidth;
    float videoHeight;

    boolean soundEnabled = true;

    /**
     * Request code matched in onRequestPermissionsResult to tell this request from others.
     */
    public final int REQUEST_CODE = 111;
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    // Utility

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M permissions are granted at install, so the loop is skipped and true is
        // returned; a null context or null array also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // One press ends the call once, on release; other keys go on to default handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    endCall();
                }
                // Returning true consumes both the down and the up event, so the default Back
                // handling never finishes the activity on its own; endCall does that.
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
            // With no billing helper the result is logged and dropped, and the superclass never
            // sees it.
            AppLog.debug(TAG, "mHelper null");
            return;
        }
        // A true result means the billing helper consumed the result; only a false result is
        // passed to the superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            AppLog.debug(TAG, "! handleActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            AppLog.debug(TAG, "onActivityResult handled by IABUtil.");
        }

    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        // This runs only for changes the activity declares it handles itself; no view, player or
        // camera is adjusted here.
        super.onConfigurationChanged(config);

        // do nothing.
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f4_callfragment);

        // The font is loaded from the app assets and applied to both name labels.
        typeface = Typeface.createFromAsset(getAssets(), "font/Muli-Light.ttf");

        recordPrefs = getSharedPreferences(getString(R.string.record_preference), MODE_PRIVATE);
        dontShowPrefs = getSharedPreferences(getString(R.string.call_dontshow_preference), MODE_PRIVATE);
        ringtonePrefs = getSharedPreferences("RingtoneName", MODE_PRIVATE);

        // Record ON/OFF Dialog
        if (!dontShowPrefs.getBoolean("call_dontshow_status", false) &&
                !recordPrefs.getBoolean("record_status", false))
            showTurnRecordDialog();

        // Ring Screen UI
        ringLayout = findViewById(R.id.layout_ring_call);
        // The ring layout starts visible and the connect layout hidden; startCall swaps the two
        // when the call is answered.
        ringLayout.setVisibility(View.VISIBLE);

        ringNameText = findViewById(R.id.text_ring_name);
        ringNameText.setTypeface(typeface);

        connectLayout = findViewById(R.id.layout_connect_call);
        connectLayout.setVisibility(View.GONE);

        connectNameText = findViewById(R.id.text_connect_name);
        connectNameText.setTypeface(typeface);

        declineButton = findViewById(R.id.btn_ring_decline);
        declineButton.setOnClickListener(clickListener);

        answerButton = findViewById(R.id.btn_ring_answer);
        answerButton.setOnClickListener(clickListener);

        endButton = findViewById(R.id.btn_connect_end);
        endButton.setOnClickListener(clickListener);
        // The end button stays hidden until startCall shows it with a fade-in.
        endButton.setVisibility(View.GONE);

        // Video and Sound Control
        videoTextureView = findViewById(R.id.view_connect_textureView);
        // Registering the activity as listener means onSurfaceTextureAvailable builds the video
        // player once the texture exists.
        videoTextureView.setSurfaceTextureListener(this);

        cameraSurfaceView = findViewById(R.id.view_connect_surfaceView);
        cameraHolder = cameraSurfaceView.getHolder();
        // Push buffers were needed for camera preview on old Android versions; later versions set
        // this automatically and ignore the call.
        cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // surfaceCallback starts and stops the camera preview as the preview surface comes and
        // goes.
        cameraHolder.addCallback(surfaceCallback);

        soundTypes = getResources().getStringArray(R.array.type_sound);

        // The repository must be loaded before getCount and the per-index reads below.
        EpisodeRepository.getInstance(getApplicationContext()).load();

        groupNames = getResources().getStringArray(R.array.group_name_list);
        groupFileNames = getResources().getStringArray(R.array.group_file_name_list);

        // Both loops share index i with the repository, so the key and file for one episode sit at
        // the same position as the "EPISODE_KEY" preference value.
        episodeCount = EpisodeRepository.getInstance(getApplicationContext()).getCount();

        episodeKeys = new int[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            episodeKeys[i] = EpisodeRepository.getInstance(getApplicationContext()).getEpisodeKey(i);
        }
        episodeFiles = new String[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            episodeFiles[i] = EpisodeRepository.getInstance(getApplicationContext()).getFileName(i);
        }

        // These "name_sound" is for the (getAssets) Sound File
        soundNames = getResources().getStringArray(R.array.name_sound_original);

        // Blinking animation used on the recording indicator while a recording runs.
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_out);

        recIndicator = findViewById(R.id.img_call_rec);
        recIndicator.setVisibility(View.GONE);

        specialAlphabet = getResources().getStringArray(R.array.name_special_alphabet);
        changeAlphabet = getResources().getStringArray(R.array.name_change_alphabet);

        // Reads the smallest screen width in dp from the system configuration, not from this
        // activity's resources.
        screenWidthDp = Resources.getSystem().getConfiguration().smallestScreenWidthDp;

        backgroundLayout = findViewById(R.id.f4_img_background);

        // Get Child Name
        if(PreferenceStore.getString(getApplicationContext(), getString(R.string.choose_childs_name)) != null){
            // A missing name or the none_none value both give the placeholder title; otherwise "
            // (" is joined, so "Name (m)" becomes "Name(m)".
            if(PreferenceStore.getString(getApplicationContext(), getString(R.string.choose_childs_name))
                    .equals(getString(R.string.none_none))){
                childName = "Sin t\u00edtulo";
            }else{
                childName = PreferenceStore.getString(getApplicationContext(), getString(R.string.choose_childs_name));
                if(childName.contains(" (")){
                    childName = childName.replace(" (", "(");
                }
            }
        } else {
            childName = "Sin t\u00edtulo";
        }

        // A name equal to groupNames[i] is replaced by groupFileNames[i] at the same index and
        // marks a group call, which routes name audio to playGroupNameAudio.
        for (int i = 0; i < groupNames.length; i++){
            if(childName.equals(groupNames[i])){
                isGroup = true;
                childName = groupFileNames[i];
            }
        }

        // Create Time/Date and Time Text
        fileStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The stamp is eight date digits, an underscore and six time digits; it prefixes the
        // recording file name.
        fileStamp = fileStampFormat.format(startDate);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateText = dateFormat.format(startDate);

        // "hh" is the 12-hour clock and "a" the AM/PM marker, both in the default locale.
        timeFormat = new SimpleDateFormat("hh:mm a");
        timeText = timeFormat.format(startDate);

        // Setup the Call Timer Animation and Call Timer View
        callTimer = findViewById(R.id.chronometer_calling_time);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        // One recorder per activity instance; stopRecorder releases it and sets the field to null.
        recorder = new MediaRecorder();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy");
        // Stops the chronometer and cancels any pending delayed intro task before the activity
        // goes away.
        callTimer.stop();
        cancelTimer();
        System.gc();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug(TAG, "onPause");
        // Records screen number 4 in NavigationController each time this screen pauses.
        NavigationController.getInstance().setCurrentScreen(4);
        // Frees every player and the camera; onResume rebuilds the ringtone, camera and video
        // player.
        releasePlayers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        AppLog.debug(TAG, "grantResults Length = " + grantResults.length);

        switch (requestCode) {

            // Only grantResults[0], the camera entry, decides: with camera granted and audio
            // denied, the call still starts.
            case REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startCall();

                } else {
                    // Check Permissions Now
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        boolean bShowCameraPermission = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        boolean bShowAudioPermission = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);

                        // After a denial with do-not-ask-again the rationale is false, so an alert
                        // is shown instead. ALERT_NUM 0 is the camera alert and 1 the audio alert.
                        // When both rationales are true, nothing is shown and the ring screen
                        // stays.
                        if (!bShowCameraPermission) {
                            // Alert Dialog Camera Permission
                            Intent intent = new Intent(getApplicationContext(), DialogAlert.class);
                            intent.putExtra("ALERT_NUM", 0);
                            startActivity(intent);
                        } else if (!bShowAudioPermission) {
                            // Alert Dialog Audio Permission
                            Intent intent = new Intent(getApplicationContext(), DialogAlert.class);
                            intent.putExtra("ALERT_NUM", 1);
                            startActivity(intent);
                        }
                    }
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.debug(TAG, "onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume");

        // The application context is cast to BaseApplication, so the app must be declared with
        // that class.
        app = (BaseApplication) getApplicationContext();
        AppSettings.getInstance(app).refresh();

        // Must run before showThumbnail and before the video player is built, since it calls
        // selectEpisodeFile, which sets episodeFile.
        openFrontCamera();
        showThumbnail();
        // onPause released the video player. A surface kept from before gets no new
        // onSurfaceTextureAvailable, so the player is made again here.
        if (videoTextureView.isAvailable()) {
            onSurfaceTextureAvailable(videoTextureView.getSurfaceTexture(), videoTextureView.getWidth(), videoTextureView.getHeight());
        }

        AppLog.debug(TAG, "Get Gender - " + PreferenceStore.getString(this, "GENDER_TYPE")
                + ", Select Siblings - " + PreferenceStore.getString(this, "SELECT_SIBLINGS"));
    }


    @Override
    protected void onStop() {
        super.onStop();
        pauseRecorder();
        AppLog.debug(TAG, "onStop");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player draws onto a Surface wrapping the TextureView's SurfaceTexture.
        Surface s = new Surface(surface);

        // Create and Set Video Player
        episodeIndex = PreferenceStore.getInt(this, "EPISODE_KEY");

        try {

            // Index 0 plays from the APK assets; every other index plays from the app files
            // directory, and index 19 is muted because prepareSiblingAudio plays separate audio
            // for it.
            switch (episodeIndex) {
                case 0:
                    AssetFileDescriptor afd = getAssets().openFd(episodeFile);
                    videoPlayer = new MediaPlayer();
                    // Assets can sit inside the APK at an offset, so the start offset and length
                    // limit the player to that one file.
                    videoPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // The player no longer needs the descriptor once setDataSource has returned.
                    afd.close();
                    videoPlayer.setSurface(s);
                    videoPlayer.setLooping(false);
                    break;

                case 19:
                    videoPlayer = new MediaPlayer();
                    videoPlayer.setDataSource(this, Uri.parse(getFilesDir().getAbsoluteFile()
                            + "/" + episodeFile));
                    videoPlayer.setSurface(s);
                    videoPlayer.setLooping(false);
                    videoPlayer.setVolume(0.0f, 0.0f);
                    break;

                default:
                    videoPlayer = new MediaPlayer();
                    videoPlayer.setDataSource(this, Uri.parse(getFilesDir().getAbsoluteFile()
                            + "/" + episodeFile));
                    videoPlayer.setSurface(s);
                    videoPlayer.setLooping(false);
                    break;
            }

            // Preparation finishes in the background; startCall starts the player later without
            // waiting for onPrepared.
            videoPlayer.prepareAsync();
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AppLog.debug(TAG, "Video Prepared!");
                }
            });

            videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the episode finishes playing, the call ends as if the user had pressed
                    // the end button.
                    videoPlayer.stop();
                    endCall();
                }
            });

        } catch (Exception ex) {
            // Failures are only logged; if videoPlayer stays null, startCall skips starting the
            // video.
            AppLog.debug(TAG, "Error -> " + ex.getMessage());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_ring_decline) {
                // Declining only finishes this screen; unlike endCall it neither stops a recording
                // nor opens MainActivity.
                finish();
            } else if (id == R.id.btn_ring_answer) {
                requestCallPermissions();
            } else if (id == R.id.btn_connect_end) {
                endCall();
            }
        }
    };

    /**
     * Cancels the delayed intro task and the chronometer, stops a running recording, then returns
     * to MainActivity. It is reached from the end button, Back and video completion.
     */
    final void endCall() {

        cancelTimer();
        callTimer.stop();

        // Stop and save the recording, if one is running
        if (CallSession.getInstance().isRecording() && isRecording) {
            try {
                if (isGroup) {
                    // Reverses the onCreate swap so the saved record is titled with the group's
                    // display name, for example groupFileNames[2] back to groupNames[2].
                    for (int i = 0; i < groupNames.length; i++){
                        if (childName.equals(groupFileNames[i])) {
                            childName = groupNames[i];
                        }
                    }
                }
                // With isRecording true this takes the stop branch, and the record is saved on a
                // worker thread.
                toggleRecording();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        openMainActivity();
    }

    final void openMainActivity(){
        // finish comes first, so this screen is not left on the back stack under MainActivity.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Returns episodeKeys[EPISODE_KEY] when choose_santa_preference is 0; for any other preference
     * value, or an EPISODE_KEY outside the array, it returns 0.
     */
    final int findEpisodeKey() {
        int ep_key = 0;
        if (PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0) {
            for (int i = 0; i < episodeKeys.length; i++) {
                if ( PreferenceStore.getInt(this, "EPISODE_KEY") == i) {
                    ep_key = episodeKeys[i];
                }
            }
        }
        return ep_key;
    }

    /**
     * Each player is stopped, released and set to null so later null checks see it as gone; the
     * camera is released last.
     */
    private void releasePlayers() {
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (namePlayer != null) {
            namePlayer.stop();
            namePlayer.release();
            namePlayer = null;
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


    private void openFrontCamera() {
        // Refreshed on every resume, so a change made in the record dialog applies to the next
        // ring.
        CallSession.getInstance().setRecording(recordPrefs.getBoolean("record_status", false));

        //  Select Ringtone
        int ringtoneChoice = ringtonePrefs.getInt("RingtoneName", 1);

        if(ringtoneChoice == 1){
            // Looks up the raw resource by name at run time; the ringtone loops until startCall
            // stops it.
            ringtonePlayer = MediaPlayer.create(this, getResources().getIdentifier("standard", "raw", getPackageName()));
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        }else if(ringtoneChoice == 2) {
            ringtonePlayer = MediaPlayer.create(this, getResources().getIdentifier("original", "raw", getPackageName()));
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        }else if(ringtoneChoice == 3) {
            ringtonePlayer = MediaPlayer.create(this, getResources().getIdentifier("silent_night", "raw", getPackageName()));
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        }else {
            ringtonePlayer = MediaPlayer.create(this, getResources().getIdentifier("standard", "raw", getPackageName()));
            ringtonePlayer.stop();
        }

        // Select the episode file
        selectEpisodeFile();

        // With no camera, or only a back camera, the preview view is hidden and camera stays null.
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            // No camera
            cameraSurfaceView.setVisibility(View.GONE);
        } else if (numberOfCameras == 1) {
            // Only one camera available, use it.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                frontCameraId = 0;
                try {
                    camera = Camera.open(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLog.info(TAG,"Camera Facing Front");
            } else {
                // we have a back Camera and only this one is available
                cameraSurfaceView.setVisibility(View.GONE);
            }
        } else {
            // multiple cameras : select Front Camera
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The first front-facing camera ends the search whether or not it opens; on
                    // failure camera stays null but frontCameraId still points at it.
                    frontCameraId = i;
                    try {
                        camera = Camera.open(i);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Mutes the video only when the current episodeIndex is a buena episode in the repository and
     * "GENDER_TYPE" is "GIRL".
     */
    final void muteForGirl() {
        boolean[] isBuena = new boolean[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            isBuena[i] = EpisodeRepository.getInstance(this).isBuena(i);
            if (isBuena[i] && episodeIndex == i ) {
                if(PreferenceStore.getString(this, "GENDER_TYPE")
                        .equals("GIRL")){
                    videoPlayer.setVolume(0.0f, 0.0f);
                }
            }
        }
    }

    /**
     * Returns true as soon as any buena episode exists in the repository and "GENDER_TYPE" is
     * "GIRL"; the current episode is not consulted here.
     */
    final boolean hasGirlEpisode() {
        boolean[] isBuena = new boolean[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            isBuena[i] = EpisodeRepository.getInstance(this).isBuena(i);
            if (isBuena[i]) {
                AppLog.debug(TAG, "Buena Episode - " + EpisodeRepository.getInstance(this).getEpisodeName(i)
                        + ", isBuena - " + isBuena[i]);
                if (PreferenceStore.getString(this, "GENDER_TYPE")
                        .equals("GIRL")) {
                    // break and return true
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Episode key 0 uses the built-in thumbnail, and only when choose_santa_preference is 0. Other
     * episodes take a frame from the downloaded video and crop it centrally.
     */
    private void showThumbnail(){

        if (PreferenceStore.getInt(this, "EPISODE_KEY") == 0) {
            if (PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0) {
                ringLayout.setBackgroundResource(R.drawable.santa_thumbnail);
            }
        } else {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(getString(R.string.s3_download_private_path)
                    + episodeFile, MediaStore.Images.Thumbnails.MINI_KIND);
            // Example: a 512x384 frame with crop 283x384 gives offsetX (512-283)/2 = 114 and
            // offsetY 0, leaving a 283x384 portrait image.
            if (thumb != null && thumb.getHeight() == 384) {
                thumbDrawable = new BitmapDrawable(cropBitmap(thumb, 283, 384));
            } else if (thumb != null && thumb.getHeight() == 512) {
                thumbDrawable = new BitmapDrawable(cropBitmap(thumb, 377, 512));
            }else{
                thumbDrawable = new BitmapDrawable(cropBitmap(thumb, 377, 512));
            }
            ringLayout.setBackground(thumbDrawable);
        }
    }

    /**
     * Runs only for episode index 19 with choose_santa_preference 0, and picks one of three asset
     * files by the "SELECT_SIBLINGS" value.
     */
    final void prepareSiblingAudio() {

        if (episodeIndex == 19){
            if(PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0){
                try {
                    if(PreferenceStore.getString(this, "SELECT_SIBLINGS")
                            .equals(getString(R.string.select_siblings_bro_sis))){

                        // Set dontfight_brothersister Episode
                        AssetFileDescriptor afd = getAssets().openFd("dontfight_brothersister.m4a");
                        siblingPlayer = new MediaPlayer();
                        siblingPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        siblingPlayer.setLooping(false);

                    }else if(PreferenceStore.getString(this, "SELECT_SIBLINGS")
                            .equals(getString(R.string.select_siblings_bro))){

                        // Set dontfight_brother Episode
                        AssetFileDescriptor afd = getAssets().openFd("dontfight_brother.m4a");
                        siblingPlayer = new MediaPlayer();
                        siblingPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        siblingPlayer.setLooping(false);

                    }else if (PreferenceStore.getString(this, "SELECT_SIBLINGS")
                            .equals(getString(R.string.select_siblings_sis))){

                        AssetFileDescriptor afd = getAssets().openFd("dontfight_sister.m4a");
                        siblingPlayer = new MediaPlayer();
                        siblingPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        siblingPlayer.setLooping(false);

                    }

                    // The prepared listener starts playback at once, so this audio runs alongside
                    // the already playing video.
                    siblingPlayer.prepareAsync();
                    siblingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            AppLog.debug(TAG, "start Sibling1.m4a!");
                            mp.start();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        }

    }

    /**
     * Builds the buena asset name from the episode's raw video name: "preview_abc" becomes
     * "abc_buena.m4a". Index 19 instead picks a sibling-specific buena file.
     */
    final void prepareBuenaAudio() {

        if(PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0){
            // play buena episode
            String preview = EpisodeRepository.getInstance(this).getRawVideoName(episodeIndex);
            String episodeName = preview.replace("preview_", "");

            if (episodeIndex == 19) {
                try {
                    // Mute the sibling audio
                    siblingPlayer.setVolume(0.0f, 0.0f);

                    // Uses the same three "SELECT_SIBLINGS" choices as prepareSiblingAudio, each
                    // with its "_buena" variant.
                    if(PreferenceStore.getString(this, "SELECT_SIBLINGS")
                            .equals(getString(R.string.select_siblings_bro_sis))){
                        // Set dontfight_brothersister Episode
                        AssetFileDescriptor afd = getAssets().openFd("dontfight_brothersister_buena.m4a");
                        buenaPlayer = new MediaPlayer();
                        buenaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        buenaPlayer.setLooping(false);
                    }else if(PreferenceStore.getString(this, "SELECT_SIBLINGS")
                            .equals(getString(R.string.select_siblings_bro))){
                        // Set dontfight_brother Episode
                        AssetFileDescriptor afd = getAssets().openFd("dontfight_brother_buena.m4a");
                        buenaPlayer = new MediaPlayer();
                        buenaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        buenaPlayer.setLooping(false);

                    }else if (PreferenceStore.getString(this, "SELECT_SIBLINGS")
                            .equals(getString(R.string.select_siblings_sis))){
                        // Set Sister Episode
                        AssetFileDescriptor afd = getAssets().openFd("dontfight_sister_buena.m4a");
                        buenaPlayer = new MediaPlayer();
                        buenaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        buenaPlayer.setLooping(false);
                    }

                    buenaPlayer.prepareAsync();
                    buenaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            AppLog.debug(TAG, "start Sibling1.m4a!");
                            mp.start();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                try {
                    AssetFileDescriptor afd = getAssets().openFd(episodeName + "_buena.m4a");
                    buenaPlayer = new MediaPlayer();
                    buenaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    buenaPlayer.setLooping(false);

                    buenaPlayer.prepareAsync();
                    buenaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            AppLog.debug(TAG, "start Name.m4a!");
                            mp.start();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the name audio path from the download path, the stored name and ".m4a". Example:
     * "Name Two ♂" becomes "Name Two (m)", then ".../Name Two(m).m4a", then
     * ".../Name__Two(m).m4a", before the alphabet substitutions.
     */
    final void playChildNameAudio() {

        String mName = PreferenceStore.getString(getApplicationContext(), getString(R.string.choose_childs_name));
        StringBuilder mNameID = new StringBuilder();

        // The male and female signs are spelled out as "(m)" or "(f)"; only the first sign found
        // is replaced.
        if (mName.contains("\u2642")) {
            mName = mName.replace("\u2642", "(m)");
        } else if (mName.contains("\u2640")) {
            mName = mName.replace("\u2640", "(f)");
        }

        // audioPath is set only when choose_santa_preference is 0. Otherwise the value from an
        // earlier call is reused, and with none no name is said.
        if (PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0) {
            mNameID.append(getString(R.string.s3_download_private_path))
                    .append(mName)
                    .append(".m4a");

            audioPath = mNameID.toString();
        }
        if (audioPath == null) {
            return;
        }

        if (mName.contains("(")) {
            audioPath = audioPath.replace(" (", "(");
        }

        // Every space in the whole path becomes "__", including any spaces in the download path
        // prefix.
        audioPath = audioPath.replaceAll(" ", "__");

        for (int i = 0; i < specialAlphabet.length; i++) {
            // replaceAll treats each changeAlphabet entry as a regular expression, so
            // metacharacters in it are not matched literally.
            audioPath = audioPath.replaceAll(changeAlphabet[i], specialAlphabet[i]);
        }

        AppLog.debug(TAG, "mName ID = [ " + mName + " ]");
        AppLog.debug(TAG, "mNameID = [ " + audioPath + " ]");

        namePlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(audioPath));
        // A name file missing or not yet downloaded gives no player, and no name is said.
        if (namePlayer == null) {
            return;
        }
        // Name audio plays at half volume, below the 0.8 used for intros.
        namePlayer.setVolume(0.5f, 0.5f);
        namePlayer.setLooping(false);
        namePlayer.start();
    }

    /**
     * childName already holds the group file name from onCreate; lowerFirst lowercases its first
     * letter, so "Group" gives ".../group.m4a".
     */
    final void playGroupNameAudio() {

        StringBuilder mNameID = new StringBuilder();

        if (PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0) {
            mNameID.append(getString(R.string.s3_download_private_path))
                    .append(lowerFirst(childName))
                    .append(".m4a");

            audioPath = mNameID.toString();
        }

        AppLog.debug(TAG, "Group mName ID = [ " + childName + " ]");
        AppLog.debug(TAG, "Group mNameID = [ " + audioPath + " ]");
        if (audioPath == null) {
            return;
        }

        namePlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(audioPath));
        if (namePlayer == null) {
            return;
        }
        namePlayer.setLooping(false);
        namePlayer.start();

    }

    /**
     * Plays an intro or welcome asset at 0.8 volume, starting as soon as preparation completes.
     */
    private void playAssetAudio(String file) {
        try {
            AssetFileDescriptor afd = getAssets().openFd(file);
            namePlayer = new MediaPlayer();
            namePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            namePlayer.prepareAsync();
            namePlayer.setVolume(0.8f, 0.8f);
            namePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AppLog.debug(TAG, "Play Sound");
                    mp.start();
                }
            });
            // The name audio takes namePlayer over, so the intro is released once it has played.
            namePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // If namePlayer still points at mp, the player is left for releasePlayers to
                    // free.
                    if (mp != namePlayer) {
                        mp.release();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * soundIndex must be a valid index into soundNames.
     */
    final void playSoundAt(int soundIndex) {
        // play welcome sound
        if (PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0) {
            // soundIndex comes from findEpisodeKey, so every episode key must fall inside
            // soundNames.
            playAssetAudio(soundNames[soundIndex] + ".m4a");

        }
    }

    final void playRandomIntro() {
        // Math.random() is below 1, so the index is 0 to 3 (for example 0.76 * 4 = 3.04 gives 3),
        // and soundTypes needs at least four entries.
        int soundIndex = (int) (Math.random() * 4);

        if (PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0) {
            playAssetAudio(soundTypes[soundIndex] + ".m4a");
        }

        // After 1700 ms the sibling and buena audio are prepared; the TimerTask runs on the
        // timer's thread, so the work is posted to handler.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared so prepareBuenaAudio only sees a sibling player made by this
                        // prepareSiblingAudio call.
                        siblingPlayer = null;
                        prepareSiblingAudio();
                        // Buena audio replaces the episode's sound for a girl only; episode 19's
                        // needs siblingPlayer from prepareSiblingAudio above.
                        if (hasGirlEpisode()) {
                            muteForGirl();
                            prepareBuenaAudio();
                        }
                    }
                });
            }
        }, 1700);
    }


    /**
     * Created during activity construction on the main thread, so runnables posted to it run on
     * the UI thread.
     */
    Handler handler = new Handler();
    Handler uiHandler = new Handler();

    /**
     * Equivalent to episodeFiles[EPISODE_KEY] when choose_santa_preference is 0; otherwise, or for
     * a key outside the array, episodeFile is left unchanged.
     */
    private void selectEpisodeFile() {
        for (int i = 0; i < episodeFiles.length; i++) {
            if ( PreferenceStore.getInt(this, "EPISODE_KEY") == i &&
                    PreferenceStore.getInt(this, getString(R.string.choose_santa_preference)) == 0) {
                episodeFile = episodeFiles[i];
            }
        }
    }

    /**
     * Switches to the connect screen and starts the call. Nothing happens when ringtonePlayer is
     * null, as after onPause released it.
     */
    final void startCall() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            endButton.setVisibility(View.VISIBLE);
            endButton.startAnimation(fadeInAnimation);
            // Reads the episode's pixel size before the TextureView is laid out.
            loadVideoSize();
            // The chronometer counts from now; saveRecord measures recordSec from this same base.
            callTimer.setBase(SystemClock.elapsedRealtime());
            callTimer.start();
            // Posting waits for the layout pass that follows making the connect layout visible, so
            // the view's width and height are measured.
            videoTextureView.post(new Runnable() {
                @Override
                public void run() {

                    // Start the Video and Set Orientation Size
                    applyTextureTransform(videoTextureView.getWidth(), videoTextureView.getHeight());

                    if (PreferenceStore.getInt(F4_CallActivity.this, getString(R.string.choose_santa_preference)) == 0) {

                        // Play Welcome sound for the first Episode
                        if (PreferenceStore.getInt(F4_CallActivity.this, "EPISODE_KEY") == 0) {
                            // The first episode plays a fixed welcome chosen by its key; other
                            // episodes play a random intro followed by delayed sibling or buena
                            // audio.
                            playSoundAt(findEpisodeKey());
                        } else {
                            playRandomIntro();
                        }
                    }

                    if (isGroup) {
                        playGroupNameAudio();
                    } else {
                        playChildNameAudio();
                    }

                    // Start the Video
                    if (videoPlayer != null) {
                        videoPlayer.start();
                    }

                    // Start Recorder Audio and Video
                    if (CallSession.getInstance().isRecording()) {
                        try {
                            toggleRecording();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    /**
     * Alternates between stopping a running recording and starting one on the front camera.
     */
    final void toggleRecording() {

        if (isRecording) {
            // Cleared here, on the caller's thread, so a second stop request (endCall, then
            // onStop) cannot start a second stop thread on the same recorder.
            isRecording = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopRecorder();
                }
            }).start();
        } else {
            AppLog.info(TAG, "Camera Capture Open");
            releaseCamera();
            // Camera.open throws if the camera is unavailable; every caller wraps this call in a
            // catch for Exception.
            camera = Camera.open(frontCameraId);  // Open Front camera
            camera.setDisplayOrientation(90);
            // The camera must be unlocked so MediaRecorder can take it over; setCamera follows.
            camera.unlock();
            recorder.setCamera(camera);

            // Step 2: Set sources
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder requires sources before the profile, the profile and output file
            // before prepare, and prepare before start; reordering these calls throws
            // IllegalStateException.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Step 3: Set a CamcorderProfile
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
            recorder.setMaxDuration(240000); // Set 4 min.

            // Step 4: Set output file
            recorder.setOutputFile(getFilesDir().toString() + "/"
                    + String.format("%s%s", fileStamp, getString(R.string.video_file_name)));

            // Step 5: Set the preview output
            recorder.setPreviewDisplay(cameraHolder.getSurface());

            // Step 5.6: Set the video orientation
            recorder.setOrientationHint(270);

            // Step 6: Prepare configured MediaRecorder; if that fails, no recording starts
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

            // Start Record Video
            startRecorder();

        }
    }

    /**
     * isRecording is set only after start returns, so if start throws the flag stays false.
     */
    private void startRecorder() {
        recIndicator.setVisibility(View.VISIBLE);
        recIndicator.startAnimation(blinkAnimation);
        // Start Record Video
        recorder.start();
        isRecording = true;
    }

    /**
     * Runs on the thread started by toggleRecording. stop throws a RuntimeException when no usable
     * data was captured, and the record is still saved afterwards.
     */
    final void stopRecorder() {
        if (recorder != null) {
            isRecording = false;
            try {
                recorder.stop();
            } catch (RuntimeException stopException) {
                // the recorder is still released and the record saved below
            } finally {
                recorder.release();
                recorder = null;
                // This runs on the thread started by toggleRecording, not on the main thread.
                saveRecord(String.format("%s%s", fileStamp, getString(R.string.video_file_name)), childName, dateText, timeText, callTimer.getText().toString(), episodeFile);
            }

        }
    }

    /**
     * Asks for both permissions if either is missing; the call then starts from
     * onRequestPermissionsResult instead of here.
     */
    final void requestCallPermissions() {

        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(F4_CallActivity.this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            }, REQUEST_CODE);
        } else {
            startCall();
        }

    }

    /**
     * Opens episodeFile as an asset. Any failure, such as a missing asset or absent metadata, is
     * logged and leaves videoWidth and videoHeight at their previous values, 0 at first.
     */
    void loadVideoSize() {
        try {
            AssetFileDescriptor afd = getAssets().openFd(episodeFile);
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            metaRetriever.release();
            videoHeight = Float.parseFloat(height);
            videoWidth = Float.parseFloat(width);
            AppLog.debug(TAG, "videoWidth : " + videoWidth + ", videoHeight : " + videoHeight);
        } catch (Exception ex) {
            AppLog.debug(TAG, "Error : " + ex.getMessage());
        }
    }

    /**
     * Centre-crops to cropX by cropY. A bitmap smaller in both directions is returned as is; one
     * smaller in one direction keeps that full side. Example: 200x600 with 283x384 gives offsetY
     * (600-384)/2 = 108 and a 200x384 result. A null bitmap returns null.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int cropX, int cropY) {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width < cropX && height < cropY)
            return bitmap;

        int offsetX = width > cropX ? (width - cropX) / 2 : 0;
        int offsetY = height > cropY ? (height - cropY) / 2 : 0;
        cropX = cropX > width ? width : cropX;
        cropY = cropY > height ? height : cropY;

        return Bitmap.createBitmap(bitmap, offsetX, offsetY, cropX, cropY);
    }

    /**
     * Nothing is stored unless a thumbnail can be made from the recorded file.
     */
    void saveRecord(String rFile, String rTitle, String rDate, String rTime, String rChronometer, String episodeFile) {
        Bitmap recordThumb = ThumbnailUtils.createVideoThumbnail(getFilesDir().toString()
                + "/" + rFile, MediaStore.Images.Thumbnails.MICRO_KIND);

        if (recordThumb != null) {
            RecordDatabaseHelper recordDbHelper = new RecordDatabaseHelper(this);
            SQLiteDatabase recordDB = recordDbHelper.getWritableDatabase();

            // Keep only the part before "("
            if (rTitle.contains("(")) {
                // Keeps only the part before "(", so "Name(m)" is stored as "Name".
                rTitle = rTitle.split("\\(")[0];
            }

            LayoutInflater inflater = getLayoutInflater();
            View listRow = inflater.inflate(R.layout.list_row, null);
            ImageView view = listRow.findViewById(R.id.list_thumbnail);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            recordThumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] image = baos.toByteArray();
            // Seconds since the chronometer base at save time, after the recorder stopped: 65000
            // ms elapsed gives 65.
            int recordSec = (int) ((SystemClock.elapsedRealtime() - callTimer.getBase()) / 1000);
            AppLog.debug(TAG, "ElapsedMillis (" + recordSec + ")");

            // Store the record in the database
            ContentValues record = new ContentValues();
            record.put("recordFile", rFile);
            record.put("recordTitle", rTitle);
            record.put("recordDate", rDate);
            record.put("recordTime", rTime);
            // The column is named "recordChronometter", exactly as the record table defines it.
            record.put("recordChronometter", rChronometer);
            record.put("recordThumbnail", image);
            record.put("recordEpisodeFile", episodeFile);
            record.put("recordSec", recordSec);
            recordDB.insert("record", null, record);
            recordDbHelper.close();

            view.setImageBitmap(recordThumb);
        }

    }

    /**
     * Called from onStop; it acts only while a recording is running, stopping the intro timer, the
     * chronometer and the recording.
     */
    private void pauseRecorder() {
        if (isRecording) {
            cancelTimer();
            callTimer.stop();

            if (CallSession.getInstance().isRecording()) {
                try {
                    toggleRecording();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the record on/off dialog as its own activity on top of this one.
     */
    private void showTurnRecordDialog() {
        Intent turnRecIntent = new Intent(this, DialogTurnRecord.class);
        startActivity(turnRecIntent);
    }

    /**
     * Stretches the video 1.4 times horizontally around the view centre. With a width of 1080 the
     * centre is 540, so x=0 maps to -216 and x=1080 to 1296, cropping 216 px on each side.
     */
    void applyTextureTransform(int textureViewWidth, int textureViewHeight) {
        AppLog.debug(TAG, "textureViewWidth : " + textureViewWidth + ", textureViewHeight : " + textureViewHeight);
        int xpos = textureViewWidth / 2;
        int ypos = textureViewHeight / 2;

        Matrix matrix = new Matrix();

        // Stretch the video horizontally around the center
        matrix.setScale(1.4f, 1.0f, xpos, ypos);

        videoTextureView.setTransform(matrix);
        // Pins the view at its measured size, so later layout passes do not resize it.
        videoTextureView.setLayoutParams(new LinearLayout.LayoutParams(
                textureViewWidth,
                textureViewHeight));
    }

    /**
     * Lowercases only the first character; an empty string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    String lowerFirst(String original) {
        return original.substring(0, 1).toLowerCase() + original.substring(1);
    }

    private void releaseCamera() {
        if (camera != null) {
            // On KitKat the reference is only dropped without calling release; other versions
            // release the camera.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                camera = null;
            } else {
                camera.release();
                camera = null;
            }
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            // Cancelling drops any intro task still waiting; cancelling an already cancelled Timer
            // has no effect.
            timer.cancel();
        }
    }

    // Camera Record SurfaceHolder
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The Surface has been created, now tell the camera where to draw the preview.
            try {
                // The preview is started only when recording is switched off; when it is on,
                // setPreviewDisplay on the recorder supplies the preview.
                if (!CallSession.getInstance().isRecording() && camera != null) {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Restart the preview after the surface changed.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                try {
                    if (camera != null) {
                        camera.stopPreview();
                        camera.startPreview();
                    }
                } catch (NullPointerException nulle) {
                    nulle.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Release the Camera preview when not recording.
            try {
                // With recording switched off, the preview camera is released and the recorder
                // stopped. A recorder that never started throws on stop; the inner catch then
                // releases it and sets it to null.
                if (!CallSession.getInstance().isRecording()) {
                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT && camera != null) {
                        camera.stopPreview();
                        releaseCamera();
                    }

                    if (recorder != null) {
                        try {
                            recorder.stop();
                        } catch (RuntimeException stopException) {
                            // handle cleanup here
                            recorder.release();
                            recorder = null;
                        }

                    }

                }

            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

        }
    };

}
