/*
 * Guides the user through granting camera, microphone and storage access. The three icons share
 * one click listener built with this activity. The public request methods either ask the system
 * or, when access is already there, mark the icon done and check whether everything is granted.
 * onRequestPermissionsResult handles each answer by request code: a grant marks the icon and may
 * finish, while a denial with no rationale left opens DialogAlert with ALERT_NUM 0, 1 or 2. The
 * activity closes as soon as camera, microphone and read storage are all granted, even straight
 * from onCreate.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.fenvotec.videocallsantaspanish.R;

public class DialogPermission extends Activity {

    ImageView photosIcon;
    ImageView microphoneIcon;
    ImageView cameraIcon;
    ImageButton closeButton;
    ImageView backgroundView;
    CheckBox permissionCheckBox;

    /**
     * Final fields with constant initialisers are compile-time constants, which lets them serve as
     * switch labels in onRequestPermissionsResult; the three values only need to differ.
     */
    public final int cameraRequestCode = 102;
    public final int microphoneRequestCode = 100;
    public final int storageRequestCode = 101;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    View.OnClickListener clickListener = new PermissionClickListener(this);

    /**
     * The annotation affects lint only; these Activity permission methods exist from API 23, and
     * no version check is made here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestCameraPermission() {

        if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // True after an earlier denial without "don't ask again"; the icon is reset to its
            // normal image, and the request below is sent either way.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                cameraIcon.setBackgroundResource(R.drawable.f1_btn_permission_camera);
            }

            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    cameraRequestCode);

        } else {

            // An already-granted permission never reaches onRequestPermissionsResult, so the done
            // icon and the finish check happen here.
            cameraIcon.setBackgroundResource(R.drawable.f1_btn_permission_done);

            finishIfAllGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestMicrophonePermission() {

        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.RECORD_AUDIO)) {

                microphoneIcon.setBackgroundResource(R.drawable.f1_btn_permission_microphone);
            }

            requestPermissions(
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    microphoneRequestCode);
        } else {

            microphoneIcon.setBackgroundResource(R.drawable.f1_btn_permission_done);

            finishIfAllGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestStoragePermission() {

        // Asks when either storage permission is missing and requests both at once, READ first and
        // WRITE second; onRequestPermissionsResult reads the answers in that index order.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Only WRITE is used for the rationale check.
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                photosIcon.setBackgroundResource(R.drawable.f1_btn_permission_storage);

            }

            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storageRequestCode);
        } else {

            photosIcon.setBackgroundResource(R.drawable.f1_btn_permission_done);

            finishIfAllGranted();
        }
    }

    /**
     * Sets all three icons from the current state. The storage icon follows READ_EXTERNAL_STORAGE
     * only.
     */
    private void refreshPermissionIcons() {

        // ContextCompat works on every API level, unlike the request methods above.
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int microphonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int cardPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {

            cameraIcon.setBackgroundResource(R.drawable.f1_btn_permission_done);
        } else {

            cameraIcon.setBackgroundResource(R.drawable.f1_btn_permission_camera);
        }

        if (microphonePermission == PackageManager.PERMISSION_GRANTED) {

            microphoneIcon.setBackgroundResource(R.drawable.f1_btn_permission_done);
        } else {

            microphoneIcon.setBackgroundResource(R.drawable.f1_btn_permission_microphone);
        }

        if (cardPermission == PackageManager.PERMISSION_GRANTED) {

            photosIcon.setBackgroundResource(R.drawable.f1_btn_permission_done);
        } else {

            photosIcon.setBackgroundResource(R.drawable.f1_btn_permission_storage);
        }
    }

    /**
     * Stops at the first missing permission in camera, microphone, read-storage order;
     * WRITE_EXTERNAL_STORAGE is not checked, so read access alone counts for storage. Example:
     * with camera and microphone granted and read storage denied, the method returns without
     * finishing.
     */
    private void finishIfAllGranted() {

        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int microphonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int cardPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        if (microphonePermission != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        if (cardPermission != PackageManager.PERMISSION_GRANTED) {

            return;
        } else {

            // We have everything we need so finish.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.popup_permission);

        closeButton = findViewById(R.id.btn_permissiondialog_close);
        closeButton.setOnClickListener(new PermissionCloseListener(this));

        permissionCheckBox = findViewById(R.id.tgg_permission_popup);
        permissionCheckBox.setOnCheckedChangeListener(new PermissionCheckListener(this));

        cameraIcon = findViewById(R.id.permission_camera);
        microphoneIcon = findViewById(R.id.permission_microphone);
        photosIcon = findViewById(R.id.permission_photos);

        cameraIcon.setOnClickListener(clickListener);
        microphoneIcon.setOnClickListener(clickListener);
        photosIcon.setOnClickListener(clickListener);

        backgroundView = findViewById(R.id.img_permission_popup);
        // decodeResource creates a fresh bitmap held only by this background, which onDestroy
        // recycles.
        backgroundView.setBackgroundDrawable(new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.f1_img_popup_permissionrequest)));

        // Icons reflect the current state before the finish check, so if all three are already
        // granted the popup closes during its first onCreate.
        refreshPermissionIcons();
        finishIfAllGranted();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBackground(findViewById(R.id.img_permission_popup));
    }

    /**
     * Answers arrive for the codes sent by the three request methods; an empty grantResults, as
     * from a cancelled request, falls into each denial branch.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {

            case microphoneRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Grey out microphone icon.
                    microphoneIcon.setBackgroundResource(R.drawable.f1_btn_permission_done);

                    finishIfAllGranted();
                } else {

                    // Has the user checked the "Don't ask again" label?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {

                        // No rationale on API 23 and up after a denial means the system prompt
                        // will not show again, so DialogAlert opens with 1 for the microphone
                        // text; if a rationale is still available nothing happens and the icon can
                        // be tapped again.
                        Intent intent = new Intent(this, DialogAlert.class);
                        intent.putExtra("ALERT_NUM", 1);
                        startActivity(intent);

                    }
                }

                return;
            }

            case storageRequestCode: {
                // Index 0 is READ and index 1 is WRITE, matching the array order in
                // requestStoragePermission; both must be granted to mark storage done.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Grey out photo icon.
                    photosIcon.setBackgroundResource(R.drawable.f1_btn_permission_done);

                    finishIfAllGranted();
                } else {

                    // Has the user checked the "Don't ask again" label?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // 2 selects the storage message; the rationale test looks at WRITE only,
                        // as in requestStoragePermission.
                        Intent intent = new Intent(this, DialogAlert.class);
                        intent.putExtra("ALERT_NUM", 2);
                        startActivity(intent);

                    }
                }

                return;
            }

            case cameraRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Grey out camera icon.
                    cameraIcon.setBackgroundResource(R.drawable.f1_btn_permission_done);

                    finishIfAllGranted();
                } else {

                    // Has the user checked the "Don't ask again" label?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                        // 0 selects the camera message in DialogAlert.
                        Intent intent = new Intent(this, DialogAlert.class);
                        intent.putExtra("ALERT_NUM", 0);
                        startActivity(intent);

                    }
                }

                return;
            }

        }
    }

    /**
     * Drops the drawable's callback before recycling so it no longer points at the view, then
     * clears the background so a recycled bitmap is never drawn; the cast relies on the
     * BitmapDrawable set in onCreate.
     */
    private void recycleBackground(View view) {
        if (view != null) {
            Drawable bg = view.getBackground();
            if (bg != null) {
                bg.setCallback(null);
                ((BitmapDrawable) bg).getBitmap().recycle();
                view.setBackgroundDrawable(null);
            }
        }
    }
}
