/*
 * Static reads and writes on one private preferences file, named after the package plus
 * _preferences and opened again on every call. The read* and write* methods only forward to get*
 * and put*, so both sets of names reach the same keys. Writes use apply, so a read right after a
 * write already sees the new value while the disk write finishes later.
 */
package com.fenvotec.videocallsantaspanish.Data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (episode, Santa, child's name, sibling choice, name counters). An
 * unset int reads 0 and an unset string reads "".
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    private static SharedPreferences prefs(Context context) {
        // This is the same file name that the package's default shared preferences use, so values
        // written through that route are read here too.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int readInt(Context context, String key) {
        return getInt(context, key);
    }

    public static String readString(Context context, String key) {
        return getString(context, key);
    }

    public static void writeInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void writeString(Context context, String key, String value) {
        putString(context, key, value);
    }
}
