/*
 * Explains a denied permission and offers a way to the system settings. The caller passes
 * ALERT_NUM, and onCreate picks the camera, microphone or storage message for 0, 1 or 2. The
 * dismiss and settings buttons share one listener built with this activity.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotec.videocallsantaspanish.R;

public class DialogAlert extends Activity {

    RelativeLayout dismissButton;
    RelativeLayout settingsButton;
    TextView messageView;

    int alertNum;

    View.OnClickListener clickListener = new AlertClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.popup_permission_alert);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dismissButton = findViewById(R.id.permission_dismiss_btn);
        settingsButton = findViewById(R.id.permission_settings_btn);

        dismissButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);

        messageView = findViewById(R.id.permission_message);

        // Get Alert Num Intent
        alertNum = getIntent().getIntExtra("ALERT_NUM",-1);
        // A missing extra yields -1, which matches no branch and keeps the layout's default text.
        if (alertNum == 0){
            messageView.setText(getString(R.string.permission_camera));
        }else if (alertNum == 1){
            messageView.setText(getString(R.string.permission_microphone));
        } else if (alertNum == 2) {
            messageView.setText(getString(R.string.permission_storage));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop closes the popup once it leaves the screen, for example after
        // openAppSettings starts the settings screen.
        finish();
    }

    /**
     * The package: URI built from this app's package name makes the details screen open on this
     * app rather than on a general list.
     */
    final void openAppSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }
}
