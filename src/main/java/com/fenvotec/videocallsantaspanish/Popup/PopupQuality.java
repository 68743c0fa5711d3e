/*
 * Lets the user pick a single or double view layout and a high, medium or low quality, then
 * encodes a recorded video with ffmpeg using those choices. onCreate binds the popup's buttons,
 * loads episode names and reads the intent extras. checkPermissionsAndStart leads to
 * startPlayback, which either offers to download a missing episode again or copies the watermark
 * and video from assets into private storage on background threads. Once the video file exists,
 * startProcessing fills the encoder fields and starts an encode task on a new thread. The progress
 * dialog shown meanwhile is dismissed on pause, stop, destroy or a failed video copy, and onStop
 * also finishes the activity.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.Config;
import com.fenvotec.videocallsantaspanish.Alarm.DeviceInfo;
import com.fenvotec.videocallsantaspanish.BaseApplication;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PopupQuality extends Activity {

    private String logTag = PopupQuality.class.getName();
    /**
     * Both are set in the constructor, so they reflect when the activity object was built rather
     * than when onCreate ran; onCreate formats the date into fileTimestamp with the pattern
     * yyyyMMdd_HHmmss.
     */
    Date creationDate;
    long creationTime;
    int episodeCount;
    /**
     * Filled in onCreate with one entry per repository episode; showDownloadDialog indexes it with
     * episodeNumber.
     */
    String[] episodeNames;
    String fileName;
    /**
     * Falls back to 0 when the intent has no F12_EPISODE_NUM extra, which points at the first
     * episode name.
     */
    int episodeNumber;
    /**
     * startProcessing prepends a layout and quality prefix to this name, and openShareDialog
     * passes the result on.
     */
    String recordFileName;
    SimpleDateFormat dateFormat;
    String fileTimestamp;
    ImageView popupImage;
    RadioGroup viewRadioGroup;
    RadioButton doubleViewButton;
    RadioButton singleViewButton;
    RadioGroup qualityRadioGroup;
    RadioButton highButton;
    RadioButton mediumButton;
    RadioButton lowButton;
    ImageButton closeButton;
    ImageButton nextButton;
    ImageView sampleView;
    TextView highQualityText;
    ProgressDialog progressDialog;
    /**
     * setQualityParams picks the small-frame branch only when this equals 240; any other value,
     * including the default 0, selects the 720x1280 branch.
     */
    int videoWidth;
    int duration;
    String basePath;
    BaseApplication app;
    String userId;
    String deviceId;
    // The watermark copy that startPlayback started, if any; EncodeTask.encode waits for it.
    Thread watermarkThread;
    /**
     * onRequestPermissionsResult matches on this code to tell its own request apart from others.
     */
    public final int permissionRequestCode = 101;

    public PopupQuality() {
        creationTime = System.currentTimeMillis();
        creationDate = new Date(creationTime);
    }

    private void runDoubleViewEncoding() {
        // The callback is registered before the thread starts, so log lines from the first ffmpeg
        // run already reach it.
        Config.enableLogCallback(new FfmpegLogCallback(this));

        new Thread(new DoubleViewEncodeTask(this)).start();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Episode number and its related file name
        fileName = intent.getStringExtra("F12_FILE_NAME");
        recordFileName = intent.getStringExtra("F12_REC_FILE_NAME");
        episodeNumber = intent.getIntExtra("F12_EPISODE_NUM", 0);
        // Integer.parseInt throws NumberFormatException if the extra is absent or is not a whole
        // number.
        duration = Integer.parseInt(intent.getStringExtra("F12_FILE_DURATION"));
        // The original video is looked up under a fixed download path from resources; any other
        // file is looked up in the files directory, with a trailing slash so a file name can be
        // appended directly.
        if (fileName.equals(getString(R.string.video_original))) {
            basePath = getString(R.string.s3_download_private_path);
        } else {
            basePath = getFilesDir().getAbsoluteFile() + "/";
        }
    }

    /**
     * Encoder settings in ffmpeg's own syntax (WxH sizes, filter graph text, bitrates with a k
     * suffix), filled by setQualityParams and startProcessing just before an encode task starts.
     */
    String outputSize;
    String startTime;
    String cropFilter;
    String overlaySize;
    String frameRate;
    String videoBitrate;

    /**
     * Double view goes through runDoubleViewEncoding and single view through runEncoding. If neither view
     * button is checked, nothing starts. If no quality button is checked, frameRate and
     * videoBitrate keep their earlier values.
     */
    private void startProcessing() {
        // Runs first so that outputSize, startTime, cropFilter and overlaySize match the current
        // buttons before either encoder starts.
        setQualityParams();

        if (doubleViewButton.isChecked()) {
            if (highButton.isChecked()) {
                frameRate = "30";
                videoBitrate = "3000k";
                // The prefix encodes layout then quality, so double view at medium turns rec.mp4
                // into d_m_rec.mp4; it is added on every call, so a second call on the same
                // activity adds another prefix.
                recordFileName = "d_h_" + recordFileName;
            } else if (mediumButton.isChecked()) {
                frameRate = "24";
                videoBitrate = "800k";
                recordFileName = "d_m_" + recordFileName;
            } else if (lowButton.isChecked()) {
                frameRate = "15";
                videoBitrate = "100k";
                recordFileName = "d_l_" + recordFileName;
            }
            runDoubleViewEncoding();
        } else if (singleViewButton.isChecked()) {
            if (highButton.isChecked()) {
                frameRate = "30";
                videoBitrate = "3000k";
                recordFileName = "s_h_" + recordFileName;
            } else if (mediumButton.isChecked()) {
                frameRate = "24";
                videoBitrate = "800k";
                recordFileName = "s_m_" + recordFileName;
            } else if (lowButton.isChecked()) {
                frameRate = "15";
                videoBitrate = "100k";
                recordFileName = "s_l_" + recordFileName;
            }
            runEncoding();
        }
    }

    /**
     * Single view gives frames taller than wide and double view gives frames wider than tall; with
     * videoWidth 240 and medium quality, single gives 240x360 and double gives 320x240. Any view
     * state other than single, including neither button checked, takes the double sizes, and with
     * no quality checked outputSize keeps its previous value.
     */
    private void setQualityParams() {
        if (videoWidth == 240) {
            startTime = "00:00:00";
            // Takes an 810x1080 region starting 100 pixels from the left of the first input's
            // first video stream and scales it to 240x320, both 3:4; the trailing comma leaves
            // room for more filters to follow in the same chain.
            cropFilter = "[0:v:0]crop=810:1080:100:0,scale=240:320,";
            overlaySize = "1500:1160";

            if (singleViewButton.isChecked()) {
                if (highButton.isChecked()) {
                    outputSize = "360x540";
                } else if (mediumButton.isChecked()) {
                    outputSize = "240x360";
                } else if (lowButton.isChecked()) {
                    outputSize = "120x180";
                }
            } else {
                if (highButton.isChecked()) {
                    outputSize = "480x360";
                } else if (mediumButton.isChecked()) {
                    outputSize = "320x240";
                } else if (lowButton.isChecked()) {
                    outputSize = "160x120";
                }
            }
        } else {
            startTime = "00:00:00";
            // A 608x1080 region from x=201 is about 0.563 wide per unit of height, close to the
            // 9:16 (0.5625) shape of the 720x1280 scale.
            cropFilter = "[0:v:0]crop=608:1080:201:0,scale=720:1280,";
            overlaySize = "1500:1300";
            if (singleViewButton.isChecked()) {
                if (highButton.isChecked()) {
                    outputSize = "540x960";
                } else if (mediumButton.isChecked()) {
                    outputSize = "270x480";
                } else if (lowButton.isChecked()) {
                    outputSize = "160x284";
                }
            } else {
                if (highButton.isChecked()) {
                    outputSize = "720x640";
                } else if (mediumButton.isChecked()) {
                    outputSize = "360x320";
                } else if (lowButton.isChecked()) {
                    outputSize = "180x160";
                }
            }
        }
    }

    /**
     * Has three outcomes: a missing file that is not the original video leads to a download
     * prompt; otherwise the progress dialog shows, the watermark is copied if absent, and the
     * video is either copied first (processing then starts from copyStream) or processed at once.
     */
    private void startPlayback() {
        // Check if the original video file is copied to local storage
        File videoFile = new File(getFilesDir(), fileName);
        File watermarkFile = new File(getFilesDir(), getString(R.string.watermark_file));
        // Check if the file exists at private location
        if (!videoFile.exists() && !fileName.equals(getString(R.string.video_original))) {
            showDownloadDialog();
        } else {
            // Show progress while preparing the video
            showProgressDialog();

            // The watermark and video copies run on separate threads with no ordering between
            // them; the encoding waits for the watermark copy before ffmpeg reads the file.
            if (!watermarkFile.exists()) {
                // Start a background task to copy the watermark to "private" location
                watermarkThread = new Thread(new WatermarkCopyTask(this));
                watermarkThread.start();
            }

            if (!videoFile.exists()) {
                // Start a background task to copy the video file to "private" location
                // This branch does not start processing; copyStream starts it once the copy
                // reaches the end of the stream.
                new Thread(new VideoCopyTask(this)).start();
            } else {
                startProcessing();
            }
        }
    }

    private void showProgressDialog() {
        // Show a progress dialog while copying video
        progressDialog = new ProgressDialog(this);
        // Indeterminate because no progress figures are fed to it, and not cancelable so that only
        // its cancel button, whose listener holds this activity, closes it.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Cancel progress button
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_btn), new CancelClickListener(this));

        // Set progress message
        progressDialog.setMessage("Reproducción..");

        // Show the progress dialog
        progressDialog.show();
    }

    /**
     * Sends recordFileName as it stands at call time, including any prefix startProcessing has
     * added.
     */
    final void openShareDialog() {
        Intent shareIntent = new Intent(PopupQuality.this, DialogSelectShare.class);
        shareIntent.putExtra("QUALITY_FILE_NAME", recordFileName);
        startActivity(shareIntent);
    }

    private void runEncoding() {
        Config.enableLogCallback(new FfmpegLogCallback(this));

        new Thread(new EncodeTask(this)).start();
    }

    /**
     * Runs on the watermark copy thread; a failure is only logged, and both streams are closed in
     * finally whether opening, reading or writing threw.
     */
    final void copyWatermarkAsset() {
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open(getString(R.string.watermark_file));
            File outFile = new File(getFilesDir(), getString(R.string.watermark_file));
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + getString(R.string.watermark_file), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * On success copyStream starts processing from inside this method, so startProcessing runs on
     * the copy thread before the streams are closed in finally.
     */
    final void copyVideoAsset() {
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open(fileName);
            File outFile = new File(getFilesDir(), fileName);
            out = new FileOutputStream(outFile);
            // An IOException here skips startProcessing, and the catch below dismisses the dialog
            // instead.
            copyStream(in, out);
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + fileName, e);
            // Processing never starts, so the progress dialog goes away (Dialog.dismiss may be
            // called from any thread).
            dismissProgress();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both identifiers are read once, when the popup is created.
        userId = DeviceInfo.getUserId(getApplicationContext());
        deviceId = DeviceInfo.getDeviceId(getApplicationContext());

        // Set window properties
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_quality);
        // A transparent window background, so only the popup artwork shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        app = (BaseApplication) getApplicationContext();

        closeButton = findViewById(R.id.btn_quality_close);
        closeButton.setOnClickListener(closeListener);

        // Sample view
        sampleView = findViewById(R.id.view_sample);

        // Quality selection radio group - Double or Single view
        viewRadioGroup = findViewById(R.id.view_radio_group);

        // Double view radio button
        doubleViewButton = findViewById(R.id.doubleview_radio_btn);
        doubleViewButton.setOnClickListener(new DoubleViewClickListener(this));

        // Single view radio button
        singleViewButton = findViewById(R.id.singleview_radio_btn);
        singleViewButton.setOnClickListener(new SingleViewClickListener(this));

        // Quality selection radio group - High, Medium, Low
        highButton = findViewById(R.id.high_radio_btn);
        mediumButton = findViewById(R.id.medium_radio_btn);
        lowButton = findViewById(R.id.low_radio_btn);
        highQualityText = findViewById(R.id.high_quality_text);

        // High, Medium, Low radio group
        qualityRadioGroup = findViewById(R.id.btn_radio_group);

        // Next button
        nextButton = findViewById(R.id.btn_quality_next);
        nextButton.setOnClickListener(new NextClickListener(this));

        // The repository is loaded before its count and names are read; the same singleton is then
        // obtained again through the application context.
        EpisodeRepository.getInstance(this).load();

        // Episode count
        episodeCount = EpisodeRepository.getInstance(getApplicationContext()).getCount();
        // Episode names
        episodeNames = new String[episodeCount];

        // Add values to arrays
        for (int i = 0; i < episodeCount; i++) {
            episodeNames[i] = EpisodeRepository.getInstance(getApplicationContext()).getEpisodeName(i);
        }

        // Creation time stamp
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Formats the construction-time date, so every output name from this popup shares one
        // timestamp.
        fileTimestamp = dateFormat .format(creationDate);

        // Create a progress dialog
        progressDialog = new ProgressDialog(this);

        popupImage = findViewById(R.id.img_quality_popup);
        // The decoded bitmap is recycled in onDestroy through releaseViewBackground.
        Bitmap popupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_popup_options);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), popupBitmap);
        popupImage.setBackgroundDrawable(drawable);

        // Only the exact value "NO" locks high quality: a lock icon, a grey label and a
        // checked-change listener on the quality group; any other value leaves the group with no
        // listener from here.
        if (AppSettings.getInstance(app).getHighQualityFlag().equals("NO")) {
            highButton.setButtonDrawable(R.drawable.f12_img_lock_icon);
            highQualityText.setTextColor(Color.parseColor("#cccccc"));
            qualityRadioGroup.setOnCheckedChangeListener(new QualityCheckedListener(this));
        }

        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here covers a dialog still open when the activity goes away.
        dismissProgress();
        releaseViewBackground(findViewById(R.id.img_quality_popup));
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Both requested permissions must be granted, read first and write second, in the
                // order checkPermissionsAndStart requested them; any other result opens the alert
                // activity with ALERT_NUM 2.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // Start copying files when granted
                    startPlayback();
                    break;
                } else {
                    // Show alert about permission
                    Intent startAlert = new Intent(getApplicationContext(), DialogAlert.class);
                    // Set dialog number
                    startAlert.putExtra("ALERT_NUM", 2);
                    // Start alert dialog
                    startActivity(startAlert);
                }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
        // Finishing whenever the popup stops being visible means a return to it creates a new
        // instance instead of resuming this one.
        finish();
    }

    // Close button listener
    View.OnClickListener closeListener = new CloseClickListener(this);

    /**
     * Copies in 1024-byte chunks until read returns -1, then starts processing on the calling
     * thread.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        startProcessing();
    }

    final void dismissProgress() {
        // Once the activity is finishing, the dialog is left as it is; isShowing also skips the
        // never-shown dialog created in onCreate.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showDownloadDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Set dialog message
        alertDialogBuilder.setMessage("Tienes que descargar de nuevo el \nEpisodio " + episodeNames[episodeNumber] + " para ver esto.\n¿Descargarlo ahora?");
        // Set downloaded button
        alertDialogBuilder.setPositiveButton(getString(R.string.downloaded), new DownloadConfirmListener(this));
        // Set cancel button
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel_btn), new DownloadCancelListener(this));
        // Create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Show the alert dialog
        alertDialog.show();
    }

    /**
     * Clears the drawable's callback, recycles its bitmap and removes it from the view, so the
     * view no longer holds the recycled bitmap; the cast expects a BitmapDrawable, which is what
     * onCreate sets on the popup image.
     */
    private void releaseViewBackground(View view) {
        if (view != null) {
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.setCallback(null);
                ((BitmapDrawable) bgDrawable).getBitmap().recycle();
                view.setBackgroundDrawable(null);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermissionsAndStart() {
        // check for permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                // If permission has been granted
                startPlayback();
            } else {
                shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE);
                // If permission not granted, request permission
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            // If less than marshmallow - permission is granted
            startPlayback();
        }
    }
}
