/*
 * A popup that offers to turn on call recording; its buttons and checkbox are handled by
 * RecordClickListener and RecordCheckListener. enableRecording stores record_status as true in
 * preferences named by a string resource and flags CallSession as recording. checkPermissions
 * requires both camera and microphone: when both are held, or the device is older than M, it opens
 * F4_CallOutActivity if the page captured in onCreate is 2, and otherwise just closes. When a
 * permission is missing it requests both, and onRequestPermissionsResult repeats that branch or
 * launches DialogAlert. The background bitmap is decoded in onCreate and recycled in onDestroy.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.fenvotec.videocallsantaspanish.F4_CallOutActivity;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.manager.CallSession;
import com.fenvotec.videocallsantaspanish.manager.NavigationController;
import com.fenvotec.videocallsantaspanish.log.AppLog;

public class DialogTurnRecord extends Activity
{
    ImageView backgroundView;
    ImageButton closeButton, noThanksButton, recordButton;
    CheckBox recordCheckBox;
    /**
     * A single listener instance serves all three buttons, so it must tell them apart by view.
     */
    View.OnClickListener clickListener = new RecordClickListener(this);

    SharedPreferences preferences, secondaryPreferences;
    SharedPreferences.Editor preferencesEditor, secondaryEditor;

    /**
     * Read once in onCreate from NavigationController; later page changes are not seen by this
     * popup.
     */
    int currentPage;

    /**
     * A final field initialised with a constant counts as a constant variable, which is what lets
     * it serve as a case label in onRequestPermissionsResult.
     */
    public final int permissionRequestCode = 111;

    private void openCallOut()
    {
        // The popup finishes after starting the call screen so that it does not remain in the back
        // stack.
        startActivity(new Intent(this, F4_CallOutActivity.class));
        finish();
    }

    final void enableRecording()
    {
        // apply() writes to disk asynchronously, while CallSession is updated in memory at once.
        preferences = getApplicationContext().getSharedPreferences(getString(R.string.record_preference), Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("record_status", true);
        preferencesEditor.apply();
        CallSession.getInstance().setRecording(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Touches outside the dialog's window are swallowed
        Rect contentDimension = new Rect();
        Window mainWindow = getWindow();
        View contentView = mainWindow.getDecorView();
        contentView.getHitRect(contentDimension);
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
        setContentView(R.layout.popup_turnrecord);
        // A transparent window lets the shape of the layout image define how the popup looks.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        backgroundView = findViewById(R.id.img_turnrecord_popup);
        // This bitmap belongs to this activity; releaseBackground recycles it when the activity is
        // destroyed.
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f4_popup_call_recording);
        Drawable backgroundDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
        backgroundView.setBackgroundDrawable(backgroundDrawable);

        closeButton = findViewById(R.id.btn_turnrecord_close);
        noThanksButton = findViewById(R.id.btn_turnrecord_nothanks);
        recordButton = findViewById(R.id.btn_turnrecord_record);

        closeButton.setOnClickListener(clickListener);
        noThanksButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);

        recordCheckBox = findViewById(R.id.tgg_call_record_popup);
        recordCheckBox.setOnCheckedChangeListener(new RecordCheckListener(this));
        currentPage = NavigationController.getInstance().getCurrentPage();
        AppLog.debug("TurnRec", "current page : " + currentPage);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The view is looked up again after super.onDestroy; the view tree still exists at this
        // point.
        releaseBackground(findViewById(R.id.img_turnrecord_popup));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case permissionRequestCode:
                // The indices follow the order of the array passed in checkPermissions: 0 is the
                // camera and 1 is audio.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (currentPage == 2)
                        openCallOut();
                    else
                        finish();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showCameraRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        boolean showAudioRationale = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                        // After a denial, false means the user chose not to be asked again. The
                        // camera alert (0) takes priority; the audio alert (1) shows only when the
                        // camera rationale is still allowed.
                        if (!showCameraRationale) {
                            Intent intent = new Intent(this, DialogAlert.class);
                            intent.putExtra("ALERT_NUM", 0);
                            startActivity(intent);
                        } else if (!showAudioRationale) {
                            Intent intent = new Intent(this, DialogAlert.class);
                            intent.putExtra("ALERT_NUM", 1);
                            startActivity(intent);
                        }
                    }
                }
                // The popup closes whichever branch was taken above.
                finish();
                break;
            default:
                // Request codes other than 111 go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Frees the bitmap set in onCreate; the cast relies on the background being the BitmapDrawable
     * created there.
     */
    private void releaseBackground(View view)
    {
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                // Detaching the callback stops the drawable from referring back to the view.
                background.setCallback(null);
                ((BitmapDrawable) background).getBitmap().recycle();
                // Clearing the background keeps the view from drawing a recycled bitmap.
                view.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * The annotation only silences lint; the runtime guard below handles older versions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean cameraPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean audioPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (cameraPerm && audioPerm) {
                if (currentPage == 2)
                    openCallOut();
                else
                    finish();
            } else {
                boolean cameraShowReason = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                boolean audioShowReason = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                // Both permissions are always requested together, and the answer arrives in
                // onRequestPermissionsResult under code 111.
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
            }
        } else {
            // Before M, permissions are granted at install, so the popup goes straight to the page
            // check.
            if (currentPage == 2)
                openCallOut();
            else
                finish();
        }
    }
}
