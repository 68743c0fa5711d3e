/*
 * A popup activity with save, share and close buttons, all routed through one ShareClickListener.
 * On creation it formats a timestamp and reads the QUALITY_FILE_NAME extra. saveToGallery copies a
 * file into a DCIM subfolder, asks the media scanner to index the copy, shows a toast and closes
 * the popup. The activity finishes itself on pause, so anything that pauses it also discards it.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvotec.videocallsantaspanish.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogSelectShare extends Activity
{
    String fileName, qualityFileName;
    ImageButton saveButton, shareButton, closeButton;

    /**
     * The time is captured when the instance is constructed, before onCreate, and fileName is
     * later formatted from this moment.
     */
    long timestamp = System.currentTimeMillis();
    Date date = new Date(timestamp);

    SimpleDateFormat dateFormat;

    View.OnClickListener clickListener = new ShareClickListener(this);

    public void saveToGallery(String fromPath, String toPath, String targetFileName)
    {

        // A public DCIM subfolder is used; mkdirs returns false when the folder already exists,
        // and that result is ignored.
        File folder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM + "/VideoLlamadaSanta");
        folder.mkdirs();

        File output = new File(folder, targetFileName);

        // Try-with-resources closes both streams even when opening or copying throws.
        try (FileInputStream fis = new FileInputStream(fromPath); FileOutputStream fos = new FileOutputStream(output)) {
            FileChannel src = fis.getChannel();
            FileChannel dst = fos.getChannel();
            // The whole source is copied in one transferTo call, starting from position 0 and
            // ending at the source size.
            src.transferTo(0, src.size(), dst);
            src.close();
            dst.close();
            fis.close();
            fos.flush();
            fos.close();

            ByteBuffer buf = ByteBuffer.allocateDirect(1024);
            // Passing null MIME types lets the scanner infer the type from the file extension;
            // ScanCompletedListener receives the callback.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{output.getAbsolutePath()}, null, new ScanCompletedListener(this));
            // Reached only once the copy is written; a failed copy shows no message and leaves the
            // dialog open.
            Toast.makeText(getApplicationContext(), getString(R.string.saved_message), Toast.LENGTH_SHORT).show();
            finish();
            while ((src.read(buf)) != -1) {
                // buffer to read
                buf.flip();
                dst.write(buf);
                buf.clear();
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing source file or unwritable storage, is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Touches outside the dialog's window are swallowed
        Rect contentDimension = new Rect();
        Window mainWindow = this.getWindow();
        View contentView = mainWindow.getDecorView();
        contentView.getHitRect(contentDimension);
        // Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges.
        if (!contentDimension.contains((int) event.getX(), (int) event.getY()))
        {
            return false;
        } else
        {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_galleryshare);

        // The pattern gives eight date digits, an underscore and six time digits; no locale is
        // passed, so the default locale applies.
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        fileName = dateFormat.format(date);
        // An empty VmPolicy turns off every StrictMode VM check for the whole process, not only
        // for this activity.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        saveButton = findViewById(R.id.btn_save_gallery);
        shareButton = findViewById(R.id.btn_share);
        closeButton = findViewById(R.id.btn_share_select_close);

        saveButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Null when the launching intent has no QUALITY_FILE_NAME extra.
        qualityFileName = getIntent().getStringExtra("QUALITY_FILE_NAME");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Any activity or system UI that pauses this popup closes it.
        finish();
    }
}
