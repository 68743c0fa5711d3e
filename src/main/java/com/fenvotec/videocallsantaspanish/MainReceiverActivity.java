package com.fenvotec.videocallsantaspanish;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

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
        // 32 is FLAG_NOT_TOUCH_MODAL.
        this.getWindow().setFlags(32, 32);
        // 6815872 is 0x680080: show when locked, turn screen on, dismiss keyguard and keep screen
        // on.
        this.getWindow().addFlags(6815872);
        // Only passes on to F4_CallActivity, then closes itself.
        this.startActivity(new Intent(this.getApplicationContext(), F4_CallActivity.class));
        this.finish();
    }

    public void onBackPressed() {
    }
}
