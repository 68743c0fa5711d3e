/*
 * Gives two ids on demand: getUserId makes a random UUID on its first call and returns the saved
 * one on later calls, while getDeviceId asks the system settings on every call.
 */
package com.fenvotec.videocallsantaspanish.Alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Identifies this installation (user id: made once and kept in the preferences) and this device
 * (its ANDROID_ID).
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getUserId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            // apply writes to disk later but updates the in-memory preferences at once, so the
            // very next call already finds this id.
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
