/*
 * Runs a popup activity that previews one episode at a time: it plays the episode's video, shows
 * its title and description, tells whether it is free, owned or must be bought, and lets the user
 * select or download it. refreshView is the central redraw, run whenever currentEpisode or the
 * sibling choice changes; it chains the badge, availability, download-state, title and
 * sibling-button updates, sets the arrows and then starts playback. A video comes from a raw
 * resource for episode 0, from a local .mp4 in the files directory, or from a presigned Amazon S3
 * URL that is streamed while the same object is saved locally through TransferUtility. Purchase
 * flags live in the OriginalEpisodes table, and the chosen episode and sibling variant live in
 * preferences under EPISODE_KEY and SELECT_SIBLINGS. Helper listener objects receive this activity
 * and call back into its package-visible methods, and most content branches act only when the
 * choose_santa preference reads 0.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.fenvotec.videocallsantaspanish.BaseApplication;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.Ndk.NDK_Key;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.download.DownloadManager;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

import java.io.File;
import java.net.URL;

/**
 * Every per-episode array shares the index used by currentEpisode, and all of them are sized from
 * EpisodeRepository in onCreate before any view update runs.
 */
public class DialogPreview extends Activity {

    /*********** control buttons **********/
    ImageButton closeButton, replayButton, previousButton, nextButton;
    TextView selectLabel, episodeTitle, episodeDesc, titleText,
            descText, topTitle, purchaseText1, purchaseText2;
    ImageView selectButton, newBadge;
    /**
     * Holds the per-episode "new" flag from EpisodeRepository; updateNewBadge reads it to decide
     * whether the badge is shown.
     */
    boolean[] newEpisodeFlags;
    LinearLayout purchaseLayout, freeLayout;
    /**
     * Index of the episode on screen, valid from 0 to episodeCount - 1; 0 is the episode bundled
     * as a raw resource, and readIntentExtra overwrites this value on start.
     */
    int currentEpisode = 0;


    /******** video player helper **********/
    VideoView videoView;


    /***** object for checking network state ********/
    NetworkInfo wifiInfo, mobileInfo;
    /**
     * The NetworkInfo fields above are fetched once in onCreate and read by playEpisode, whereas
     * downloadEpisode looks up fresh ones on each call.
     */
    ConnectivityManager connectivityManager;


    /******* dialogs for confirming episode downloads *****/
    ImageView downloadIcon;
    /**
     * Holds one confirmation dialog per episode, at the episode's own index, built in onCreate
     * with that episode's title and size; showDownloadDialog picks from it by index.
     */
    DownloadConfirmDialog[] downloadDialogs;
    ProgressBar progressBar;
    ImageView selectSiblingsButton;
    /**
     * One shared listener for every download dialog; it is built with this activity so it can call
     * back into it.
     */
    final View.OnClickListener downloadConfirmListener = new PreviewDownloadConfirmListener(DialogPreview.this);
    BillingHelper billingHelper;
    /**
     * Episode total reported by EpisodeRepository; it sizes rawVideoNames, episodeFileNames,
     * newEpisodeFlags, the titles and descriptions, and downloadSizes.
     */
    int episodeCount;

    /********* Databases for checking purchase ********/
    DatabaseHelper databaseHelper;
    ContentValues values;
    /**
     * These are reassigned on each call to getPurchaseFlag or markEpisodePurchased instead of
     * being opened once.
     */
    SQLiteDatabase writableDatabase, readableDatabase;
    /**
     * Holds the last query result; getPurchaseFlag closes it before returning.
     */
    Cursor cursor;


    /********** Episode data and S3 download state ********/
    String fileKey, bucket, lastName, preferenceKey, filesDirPath;
    /**
     * rawVideoNames gives the base name used for the raw resource, the local .mp4 and the S3 key,
     * while episodeFileNames names the downloaded file checked by getEpisodeFile; siblingNames is
     * indexed 0 for brother and sister, 1 for brother and 2 for sister.
     */
    String[] inAppVideoNames, episodeFileNames, rawVideoNames,
            siblingNames, downloadSizes, episodeTitles, episodeDescriptions;
    /**
     * Shared result of getSiblingFile and getEpisodeVideoFile; when neither sets it, each returns
     * whatever was stored last, which may be null.
     */
    File localFile;
    /**
     * Built during construction on the main thread, so anything posted through it runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    boolean pendingRestore = false;
    BaseApplication app;
    /**
     * Set by streamFromS3 for each stream, and dismissed through dismissProgressDialog in onStop
     * and onDestroy.
     */
    ProgressDialog progressDialog = null;


    /************* Controls Handler *********/
    final View.OnClickListener controlsListener = new PreviewControlsListener(DialogPreview.this);


    /************* In App Purchases  listener ********/
    final BillingHelper.PurchaseListener purchaseListener = new PurchaseStateListener(DialogPreview.this);


    /**
     * Attached to videoView in onCreate.
     */
    final MediaPlayer.OnCompletionListener completionListener = new PlaybackCompleteListener(DialogPreview.this);


    /**
     * Falls back to episode 1 when the intent has no "preview" extra, then redraws everything; it
     * must run only after onCreate has filled every array and bound every view.
     */
    private void readIntentExtra() {
        currentEpisode = getIntent().getIntExtra("preview", 1);
        refreshView();
    }

    /**
     * Maps the SELECT_SIBLINGS preference to a sibling file; for example "bro" gives
     * siblingNames[1] + ".mp4" in the files directory. If santa is not 0 or no value matches, the
     * previous localFile is returned.
     */
    private File getSiblingFile() {
        int santaId = PreferenceStore.readInt(DialogPreview.this, getString(R.string.choose_santa_preference));
        if (santaId == 0) {
            if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro_sis))) {
                localFile = new File(getFilesDir() + "/", siblingNames[0] + ".mp4");
            } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro))) {
                localFile = new File(getFilesDir() + "/", siblingNames[1] + ".mp4");
            } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_sis))) {
                localFile = new File(getFilesDir() + "/", siblingNames[2] + ".mp4");
            }
        }
        return localFile;
    }


    /**
     * Shows the spinner and progress bar only when the episode on screen is the one
     * DownloadManager.currentIndex is downloading. For example, with currentEpisode 5 and
     * currentIndex 5 it starts the animation, schedules the delayed task and shows progress; with
     * currentIndex 7 it hides both.
     */
    private void updatePlaybackState() {
        if (currentEpisode == 0) {
            // Episode 0 is bundled with the app and never downloads, so the loop below, which
            // starts at 1, would otherwise leave its icon state untouched.
            stopDownloadAnimation();
        }
        AppLog.log("DialogPreview", "Episode length == " + episodeTitles.length);
        for (int i = 1; i < episodeTitles.length; i++) {
            if (currentEpisode == i) {
                if (DownloadManager.currentIndex == i) {
                    startDownloadAnimation();
                    // Runs DelayedBackgroundWorkTask one second after the animation starts.
                    handler.postDelayed(new DelayedBackgroundWorkTask(DialogPreview.this), 1000);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    stopDownloadAnimation();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
        resumeDownloadIfNeeded();
    }

    /**
     * Cycles the variant brother and sister, then brother, then sister, then back to brother and
     * sister, updating the button image to match; if the stored value matches none of the three,
     * null is written.
     */
    final void saveSiblingSelection() {
        String preferenceValue = null;
        if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro_sis))) {
            preferenceValue = getString(R.string.select_siblings_bro);
            selectSiblingsButton.setBackgroundResource(R.drawable.btn_ep2_bro);
        } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro))) {
            preferenceValue = getString(R.string.select_siblings_sis);
            selectSiblingsButton.setBackgroundResource(R.drawable.btn_ep3_sis);
        } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_sis))) {
            preferenceValue = getString(R.string.select_siblings_bro_sis);
            selectSiblingsButton.setBackgroundResource(R.drawable.btn_ep1_brosis);
        }
        PreferenceStore.writeString(getApplicationContext(), "SELECT_SIBLINGS", preferenceValue);
        // The redraw that follows makes playEpisode load the newly chosen sibling video straight
        // away.
        refreshView();
    }

    /**
     * Redraws the whole popup for currentEpisode; every per-episode update depends on
     * currentEpisode, so call this after changing it.
     */
    final void refreshView() {
        // The replay button is hidden on each redraw, because a new video starts below.
        replayButton.setVisibility(View.GONE);
        updateNewBadge(currentEpisode);
        updateAvailability();
        updatePlaybackState();
        updateTitles();
        updateSiblingsButton();
        if (currentEpisode == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        // The next arrow hides at the last index; rawVideoNames has episodeCount entries, so with
        // 20 episodes it hides at 19.
        if (currentEpisode == rawVideoNames.length - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
        // Stops the old video before a new source is set, so two episodes never play over each
        // other; the background is cleared so the video surface shows.
        videoView.stopPlayback();
        videoView.setBackground(null);
        int santaId = PreferenceStore.readInt(DialogPreview.this, getString(R.string.choose_santa_preference));
        // When santa is not 0, nothing is loaded and the view stays stopped.
        if (santaId == 0) {
            if (currentEpisode == 0) {
                // the first episode ships with the app as a raw resource
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/" + rawVideoNames[currentEpisode]));
                videoView.requestFocus();
                videoView.start();
            } else {
                playEpisode();
            }
        }
    }

    /**
     * Skips index 0, the bundled episode, and sets purchased to "1" for every other title.
     */
    final void markAllPurchased() {
        for (int i = 1; i < episodeTitles.length; i++) {
            markEpisodePurchased(episodeTitles[i]);
        }
    }


    /**
     * Records the ad-free state in two places: the AdFree boolean in the package-named preferences
     * and the AppSettings flag set to "YES".
     */
    final void removeAds() {
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(getString(R.string.AdFree), true).apply();
        AppSettings.getInstance(app).setAdFreeFlag("YES");
    }


    /**
     * Swaps the select button for the rotating download icon; stopDownloadAnimation reverses this.
     */
    private void startDownloadAnimation() {
        Animation rotateAnimation;
        rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim);
        selectButton.setVisibility(View.GONE);
        downloadIcon.setVisibility(View.VISIBLE);
        downloadIcon.startAnimation(rotateAnimation);
    }


    /**
     * Only episode index 19 has brother and sister variants, so only there is the variant button
     * shown, with an image that matches the stored choice.
     */
    private void updateSiblingsButton() {
        if (currentEpisode == 19) {
            selectSiblingsButton.setVisibility(View.VISIBLE);
            if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro_sis))) {
                selectSiblingsButton.setBackgroundResource(R.drawable.btn_ep1_brosis);
            } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro))) {
                selectSiblingsButton.setBackgroundResource(R.drawable.btn_ep2_bro);
            } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_sis))) {
                selectSiblingsButton.setBackgroundResource(R.drawable.btn_ep3_sis);
            }
        } else {
            selectSiblingsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each pass writes the same currentEpisode values, so the result equals a single pass; with
     * episodeCount 0 nothing is written.
     */
    final void updateTitles() {
        for (int i = 0; i < episodeCount; i++) {
            topTitle.setText(episodeTitles[currentEpisode]);
            titleText.setText(episodeTitles[currentEpisode]);
            descText.setText(episodeDescriptions[currentEpisode]);
            updateSelectButtonIcon(currentEpisode);
        }
    }


    final void stopDownloadAnimation() {
        selectButton.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        // Detaching the animation stops the rotation from running on the hidden view.
        downloadIcon.setAnimation(null);
    }

    /**
     * Purchase-flow results go to the billing helper first, and only results it declines reach the
     * superclass; when the helper is null the result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper == null) {
            AppLog.log("DialogPreview", "mHelper null");
            return;
        }
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            AppLog.log("DialogPreview", "! handleActivityResult");
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            AppLog.log("DialogPreview", "onActivityResult handled by IABUtil.");
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_preview);
        // A transparent window background lets the activity behind show through, so the layout
        // appears as a popup.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        app = (BaseApplication) getApplicationContext();
        // Keeps the screen on while previews play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        billingHelper = AppSettings.getInstance(app).getBillingHelper();
        freeLayout = findViewById(R.id.preview_free_layout);
        purchaseLayout = findViewById(R.id.preview_purchase_layout);
        closeButton = findViewById(R.id.preview_popup_close);
        replayButton = findViewById(R.id.preview_popup_replay);
        previousButton = findViewById(R.id.preview_popup_previous);
        nextButton = findViewById(R.id.preview_popup_next);

        closeButton.setOnClickListener(controlsListener);
        replayButton.setOnClickListener(controlsListener);
        previousButton.setOnClickListener(controlsListener);
        nextButton.setOnClickListener(controlsListener);

        selectLabel = findViewById(R.id.preview_selected_txt);
        episodeTitle = findViewById(R.id.preview_episode);
        episodeDesc = findViewById(R.id.preview_episode_desc);
        titleText = findViewById(R.id.preview_title_txt);
        descText = findViewById(R.id.preview_desc_txt);
        topTitle = findViewById(R.id.preview_top_title);
        purchaseText1 = findViewById(R.id.preview_purchase_1);
        purchaseText2 = findViewById(R.id.preview_purchase_2);
        purchaseText1.setOnClickListener(controlsListener);
        purchaseText2.setOnClickListener(controlsListener);

        selectButton = findViewById(R.id.preview_selected_btn);
        selectButton.setOnClickListener(controlsListener);

        // The repository is loaded first so that getCount and the getters below return data.
        EpisodeRepository.getInstance(getApplicationContext()).load();
        episodeCount = EpisodeRepository.getInstance(getApplicationContext()).getCount();
        rawVideoNames = new String[episodeCount];
        episodeFileNames = new String[episodeCount];
        newEpisodeFlags = new boolean[episodeCount];

        for (int i = 0; i < episodeCount; i++) {
            episodeFileNames[i] = EpisodeRepository.getInstance(getApplicationContext()).getFileName(i);
            rawVideoNames[i] = EpisodeRepository.getInstance(getApplicationContext()).getRawVideoName(i);
            newEpisodeFlags[i] = EpisodeRepository.getInstance(getApplicationContext()).isNew(i);
        }

        // Three entries are expected, since indexes 0 to 2 are read for the brother and sister
        // variants.
        siblingNames = getResources().getStringArray(R.array.preview_siblings);
        videoView = findViewById(R.id.preview_popup_video);
        videoView.setOnCompletionListener(completionListener);

        episodeTitles = new String[episodeCount];
        episodeDescriptions = new String[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            episodeTitles[i] = EpisodeRepository.getInstance(getApplicationContext()).getEpisodeName(i);
            episodeDescriptions[i] = EpisodeRepository.getInstance(getApplicationContext()).getSubtitle(i);
        }

        inAppVideoNames = getResources().getStringArray(R.array.episode_inapp_video_name_list);
        downloadSizes = new String[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            downloadSizes[i] = EpisodeRepository.getInstance(getApplicationContext()).getDownloadSize(i);
        }

        downloadIcon = findViewById(R.id.preview_download_icon);
        progressBar = findViewById(R.id.preview_progress);
        selectSiblingsButton = findViewById(R.id.select_siblings_btn);
        selectSiblingsButton.setOnClickListener(controlsListener);
        newBadge = findViewById(R.id.preview_new_badge);
        newBadge.setVisibility(View.GONE);
        downloadDialogs = new DownloadConfirmDialog[downloadSizes.length];
        for (int i = 0; i < downloadSizes.length; i++) {
            // Each message reads "Download <title>? \n<size>", taken from the same index in
            // episodeTitles and downloadSizes.
            downloadDialogs[i] = new DownloadConfirmDialog(DialogPreview.this, "Download " + episodeTitles[i] + "? \n" + downloadSizes[i], downloadConfirmListener);
        }
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // readIntentExtra runs the full refreshView, so the availability update after it repeats
        // work already done for the same episode.
        readIntentExtra();
        updateAvailability();
        // Only writes each title's purchase flag to the log; no state changes.
        logEpisodeArray();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a streaming progress dialog from outliving the activity's window.
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Download progress may have changed while the activity was away, and onStop cleared the
        // select icon, so both are refreshed here.
        updatePlaybackState();
        updateSelectButtonIcon(currentEpisode);
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Drops the select button image while stopped. onResume sets it again through
        // updateSelectButtonIcon.
        selectButton.setImageDrawable(null);
        // The stream's progress dialog is closed when the popup leaves the screen.
        dismissProgressDialog();
    }


    /**
     * This is the downloaded episode file named by episodeFileNames. It decides availability, the
     * select icon, the label and the "new" badge. Playback instead uses getEpisodeVideoFile, which
     * is a different file. It is the same file whatever the chosen santa.
     */
    private File getEpisodeFile(int episode) {
        return new File(getFilesDir() + "/", episodeFileNames[episode]);
    }

    /**
     * Builds the playback file rawVideoNames[episode] + ".mp4" in the files directory when santa
     * is 0; otherwise the last localFile is returned unchanged.
     */
    private File getEpisodeVideoFile(int episode) {
        int santaId = PreferenceStore.readInt(DialogPreview.this, getString(R.string.choose_santa_preference));
        if (santaId == 0) {
            localFile = new File(getFilesDir() + "/", rawVideoNames[episode] + ".mp4");
        }
        return localFile;
    }

    /**
     * Wi-Fi is checked first and mobile second, both looked up fresh; with neither connected, only
     * a toast is shown and no download starts. After a start, updatePlaybackState shows the
     * spinner if DownloadManager now reports this episode.
     */
    private void downloadEpisode(int episode) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi.getState() == NetworkInfo.State.CONNECTED) {
            DownloadManager.getInstance(DialogPreview.this).download(episode);
            updatePlaybackState();
        } else if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            DownloadManager.getInstance(DialogPreview.this).download(episode);
            updatePlaybackState();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_none), Toast.LENGTH_LONG).show();
        }
    }

    private void logEpisodeArray() {
        int santaId = PreferenceStore.readInt(DialogPreview.this, getString(R.string.choose_santa_preference));
        if (santaId == 0) {
            for (int i = 0; i < episodeTitles.length; i++) {
                AppLog.log("DialogPreview", "Array = [" + episodeTitles[i] + "] = " + getPurchaseFlag(episodeTitles[i]));
            }
        }
    }

    /**
     * Saves the S3 object with key fileName from the preview bucket into the files directory under
     * the same name. Credentials come from a Cognito caching provider in region US_WEST_2, and
     * DownloadProgressListener receives fileName to follow the transfer.
     */
    private void downloadFromS3(String fileName) {
        AppLog.log("DialogPreview", "PreviewFile name = " + fileName);
        bucket = getString(R.string.s3_preview_bucket);
        fileKey = fileName;
        filesDirPath = getFilesDir() + "/";
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getApplicationContext(), new NDK_Key().getS3ObjectKey(), Regions.US_WEST_2);
        File file = new File(filesDirPath + fileKey);
        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        new GetObjectRequest(bucket, fileKey).setRange(0L, 10L);
        TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());
        // TransferUtility runs the transfer itself, so this call returns at once and the file
        // appears later.
        transferUtility.download(bucket, fileKey, file).setTransferListener(new DownloadProgressListener(DialogPreview.this, fileName));
    }

    /**
     * The dialog appears only when santa is 0, the episode is not 0 and its file is absent; the
     * index must be below downloadDialogs.length.
     */
    private void showDownloadDialog(int episode) {
        int santaId = PreferenceStore.readInt(DialogPreview.this, getString(R.string.choose_santa_preference));
        if (santaId == 0) {
            if (!getEpisodeFile(episode).exists() && episode != 0) {
                downloadDialogs[episode].show();
            }
        }
    }

    /**
     * Returns the purchased column of the first OriginalEpisodes row whose episode equals the
     * title, or "" when no row matches; the title is passed as a bound argument, not concatenated.
     */
    private String getPurchaseFlag(String episodeTitle) {
        String flag = "";
        databaseHelper = DatabaseHelper.getInstance(DialogPreview.this);
        readableDatabase = databaseHelper.getReadableDatabase();
        String selectQuery = "SELECT " + "purchased" + " FROM " + "OriginalEpisodes" + " WHERE " + "episode" + "=?";
        cursor = readableDatabase.rawQuery(selectQuery, new String[]{"" + episodeTitle});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            flag = cursor.getString(cursor.getColumnIndex("purchased"));
        }
        cursor.close();
        return flag;
    }

    /**
     * Does nothing while DownloadManager.stopped is set; otherwise it downloads only when the
     * episode's file is absent, so repeat calls for a downloaded episode cost nothing.
     */
    final void downloadIfMissing(int index) {
        if (DownloadManager.stopped) {
            return;
        }
        if (!getEpisodeFile(index).exists()) {
            downloadEpisode(index);
        }
    }



    /**
     * Chooses a source in order: the local file if present; otherwise, if connected, a presigned
     * stream plus a background save of the same key; otherwise nothing plays. Index 19 uses the
     * sibling file chosen in SELECT_SIBLINGS instead of rawVideoNames.
     */
    private void playEpisode() {
        int santaId = PreferenceStore.readInt(DialogPreview.this, getString(R.string.choose_santa_preference));
        if (santaId == 0) {
            if (currentEpisode == 19) {
                if (getSiblingFile().exists()) {

                    if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro_sis))) {
                        videoView.setVideoPath(getFilesDir() + "/" + siblingNames[0] + ".mp4");
                    } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro))) {
                        videoView.setVideoPath(getFilesDir() + "/" + siblingNames[1] + ".mp4");
                    } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_sis))) {
                        videoView.setVideoPath(getFilesDir() + "/" + siblingNames[2] + ".mp4");
                    }
                    videoView.requestFocus();
                    videoView.start();
                } else if (wifiInfo.getState() == NetworkInfo.State.CONNECTED || (mobileInfo != null && mobileInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
                    if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro_sis))) {
                        // The stream plays now and the download stores the same object, so the
                        // next visit finds the file and plays it locally.
                        streamFromS3(siblingNames[0] + ".mp4");
                        downloadFromS3(siblingNames[0] + ".mp4");
                    } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_bro))) {
                        streamFromS3(siblingNames[1] + ".mp4");
                        downloadFromS3(siblingNames[1] + ".mp4");
                    } else if ((PreferenceStore.readString(DialogPreview.this, "SELECT_SIBLINGS")).equals(getString(R.string.select_siblings_sis))) {
                        streamFromS3(siblingNames[2] + ".mp4");
                        downloadFromS3(siblingNames[2] + ".mp4");
                    }
                }
            } else {
                // Checks the rawVideoNames file, not the episodeFileNames file that getEpisodeFile
                // uses for availability.
                if (getEpisodeVideoFile(currentEpisode).exists()) {
                    videoView.setVideoPath(getFilesDir() + "/" + rawVideoNames[currentEpisode] + ".mp4");
                    videoView.requestFocus();
                    videoView.start();
                } else if (wifiInfo.getState() == NetworkInfo.State.CONNECTED || (mobileInfo != null && mobileInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
                    streamFromS3(rawVideoNames[currentEpisode] + ".mp4");
                    downloadFromS3(rawVideoNames[currentEpisode] + ".mp4");
                }
            }
        }
    }

    /**
     * Episodes 0 to 2 are always free. Any other episode shows the free layout if its file exists
     * or its purchase flag is "1"; for example, episode 5 with no file and flag "0" shows the
     * purchase layout.
     */
    private void updateAvailability() {
        if (currentEpisode == 0 || currentEpisode == 1 || currentEpisode == 2) {
            freeLayout.setVisibility(View.VISIBLE);
            purchaseLayout.setVisibility(View.GONE);
        } else {
            if (getEpisodeFile(currentEpisode).exists()) {
                AppLog.log("E", "File Exists");
                freeLayout.setVisibility(View.VISIBLE);
                purchaseLayout.setVisibility(View.GONE);
            } else {
                AppLog.log("E", "File Not Exists");
                if (getPurchaseFlag(episodeTitles[currentEpisode]).equals("1")) {
                    freeLayout.setVisibility(View.VISIBLE);
                    purchaseLayout.setVisibility(View.GONE);
                } else {
                    freeLayout.setVisibility(View.GONE);
                    purchaseLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Sets the text only at the index equal to currentEpisode; an out-of-range index leaves
        // the old text.
        for (int i = 0; i < episodeTitles.length; i++) {
            if (currentEpisode == i) {
                episodeTitle.setText(episodeTitles[i]);
                episodeDesc.setText(episodeDescriptions[i]);
            }
        }
    }

    /**
     * Episode 0 can always be saved as the selection, and other episodes only once their file
     * exists; for a missing file the stored selection is unchanged, but the label is still
     * redrawn.
     */
    final void selectEpisode(int index) {
        if (index == 0) {
            selectButton.setImageResource(R.drawable.f11_btn_personalize_video_select_y);
            PreferenceStore.writeInt(DialogPreview.this, "EPISODE_KEY", index);
        } else if (getEpisodeFile(index).exists()) {
            selectButton.setImageResource(R.drawable.f11_btn_personalize_video_select_y);
            PreferenceStore.writeInt(DialogPreview.this, "EPISODE_KEY", currentEpisode);
        }
        updateSelectLabel();
    }

    /**
     * Sets purchased to "1" on rows whose episode equals the title; update never inserts, so an
     * unknown title changes zero rows.
     */
    private void markEpisodePurchased(String episode) {
        String where;
        databaseHelper = DatabaseHelper.getInstance(DialogPreview.this);
        writableDatabase = databaseHelper.getWritableDatabase();
        values = new ContentValues();
        values.put("purchased", "1");
        where = "episode" + "=?";
        writableDatabase.update("OriginalEpisodes", values, where, new String[]{episode});
    }

    void startBackgroundWork() {
        // The task runs on a new thread, so any view change it makes has to be posted back to the
        // main thread.
        new Thread(new BackgroundWorkTask(DialogPreview.this)).start();
    }

    /**
     * When DownloadManager's label equals downloading_original and santa is not 0, it stops the
     * spinner and sets the select icon for the episode DownloadManager is working on.
     */
    private void resumeDownloadIfNeeded() {
        if (DownloadManager.currentLabel.equals(getString(R.string.downloading_original))) {
            int santaId = PreferenceStore.readInt(DialogPreview.this, getString(R.string.choose_santa_preference));
            if (santaId != 0) {
                stopDownloadAnimation();
                updateSelectButtonIcon(DownloadManager.currentIndex);
            }
        }
    }


    /**
     * The parameter shadows the field of the same name. The badge shows for an episode flagged new
     * only when santa is 0 and its file is absent; a flagged episode with another santa keeps the
     * badge's previous visibility.
     */
    private void updateNewBadge(int currentEpisode) {
        for (int i = 0; i < episodeCount; i++) {
            if (newEpisodeFlags[currentEpisode]) {
                int santaId = PreferenceStore.readInt(DialogPreview.this, getString(R.string.choose_santa_preference));
                if (santaId == 0) {
                    if (getEpisodeFile(currentEpisode).exists()) {
                        newBadge.setVisibility(View.GONE);
                    } else {
                        newBadge.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                newBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Also runs while the activity is finishing, so closing the popup dismisses the dialog.
     */
    final void dismissProgressDialog() {
        // Checking isShowing avoids dismissing a dialog that was never shown or was already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * For the selected index, the yellow icon is used when the index is 0 or downloaded. For any
     * other index: gray when downloaded, the free icon for 1 or 2, gray for 0, and the download
     * icon otherwise; for example, index 4 not downloaded and not selected shows the download
     * icon.
     */
    private void updateSelectButtonIcon(int index) {
        if (index == PreferenceStore.readInt(DialogPreview.this, "EPISODE_KEY")) {
            if (index == 0) {
                selectButton.setImageResource(R.drawable.f11_btn_personalize_video_select_y);
            } else if (getEpisodeFile(index).exists()) {
                selectButton.setImageResource(R.drawable.f11_btn_personalize_video_select_y);
            }
        } else {
            if (getEpisodeFile(index).exists()) {
                selectButton.setImageResource(R.drawable.f11_btn_personalize_video_default_gray);
            } else if (index == 1 || index == 2) {
                selectButton.setImageResource(R.drawable.f11_btn_personalize_video_popup_free);
            } else if (index == 0) {
                selectButton.setImageResource(R.drawable.f11_btn_personalize_video_default_gray);
            } else {
                selectButton.setImageResource(R.drawable.btn_moreapps_download);
            }
        }
        updateSelectLabel();
    }

    /**
     * Reads currentEpisode, not the index passed to its callers: "selected" when it matches
     * EPISODE_KEY, "select" for episode 0 or a downloaded file, and "download" otherwise.
     */
    private void updateSelectLabel() {
        if (currentEpisode == PreferenceStore.readInt(DialogPreview.this, "EPISODE_KEY")) {
            selectLabel.setText("Episodio Seleccionado");
        } else {
            if (currentEpisode == 0) {
                selectLabel.setText("Seleccionar este Episodio");
            } else if (getEpisodeFile(currentEpisode).exists()) {
                selectLabel.setText("Seleccionar este Episodio");
            } else {
                selectLabel.setText("Descargar este Episodio");
            }
        }
    }


    /**
     * Builds a presigned URL for the key in the preview bucket, shows a non-cancelable "Loading.."
     * dialog, then starts the video from that URL. Only NetworkOnMainThreadException is caught,
     * and it ends in a "Connection Error" toast.
     */
    private void streamFromS3(String fileName) {
        try {
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getApplicationContext(), new NDK_Key().getS3ObjectKey(), Regions.US_WEST_2);
            AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
            GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(getString(R.string.s3_preview_bucket), fileName);
            URL url = s3Client.generatePresignedUrl(generatePresignedUrlRequest);
            // The window switches to a translucent pixel format before the video surface starts
            // drawing.
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            Uri video = Uri.parse(url.toString());
            progressDialog = new ProgressDialog(DialogPreview.this);
            progressDialog.setMessage("Loading..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The prepared listener is attached before the URI is set, so the prepared callback
            // cannot fire before it is in place.
            videoView.setOnPreparedListener(new VideoPreparedListener(DialogPreview.this));
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.start();
        } catch (NetworkOnMainThreadException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Connection Error \nPlease try again", Toast.LENGTH_SHORT).show();
        }
    }
}
