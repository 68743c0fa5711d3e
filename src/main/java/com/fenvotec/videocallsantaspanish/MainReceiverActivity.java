/*
 * Shows the receive layout over the lock screen, turning the screen on and dismissing the
 * keyguard. It then immediately starts F4_CallActivity and finishes itself.
 */
package com.fenvotec.videocallsantaspanish;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

public class MainReceiverActivity extends FragmentActivity {

    public MainReceiverActivity() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_receive);
        // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.startActivity(new Intent(this.getApplicationContext(), F4_CallActivity.class));
        this.finish();
    }

    /**
     * Left empty, so back presses are ignored on this screen.
     */
    public void onBackPressed() {
    }
}
