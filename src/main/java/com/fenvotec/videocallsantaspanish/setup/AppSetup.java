/*
 * Seeds the database and preferences with defaults and never overwrites what is already there.
 * initEpisodes adds one OriginalEpisodes row per episode title, and initPurchases adds the two
 * PurchaseData items. initNames and initSettings fill the child's name and the AdFree flag only
 * when these are unset. Because of this, every method can run on every start. insertIfMissing is
 * the shared step: it looks the key up first and inserts only when the lookup finds nothing.
 */
package com.fenvotec.videocallsantaspanish.setup;

import android.content.ContentValues;
import android.content.Context;

import com.fenvotec.videocallsantaspanish.BaseApplication;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;

/**
 * First-run seeding: one OriginalEpisodes row per episode, the in-app items, and the default
 * child's name and settings. Rows that exist are left as they are.
 */
public final class AppSetup {

    private static AppSetup instance;

    private final BaseApplication app;

    private AppSetup(BaseApplication app) {
        this.app = app;
    }

    public static synchronized AppSetup getInstance(BaseApplication app) {
        if (instance == null || instance.app != app) {
            instance = new AppSetup(app);
        }
        return instance;
    }

    public void initEpisodes() {
        EpisodeRepository episodes = EpisodeRepository.getInstance(app);
        for (int i = 0; i < episodes.getCount(); i++) {
            // The original ships with the app and counts as bought.
            insertIfMissing("OriginalEpisodes", "episode", episodes.getEpisodeName(i), i == 0 ? "1" : "0", null);
        }
    }

    public void initPurchases() {
        // Both items start unpurchased as "NO", the form AppSettings compares against "YES".
        insertIfMissing("PurchaseData", "inapp_items", "Vip Package", "NO", -1);
        insertIfMissing("PurchaseData", "inapp_items", "Premium", "NO", 0);
    }

    public void initNames() {
        // Only an empty stored name is replaced. Any other value, including the none_none text
        // itself, is kept.
        if (PreferenceStore.getString(app, app.getString(R.string.choose_childs_name)).equals("")) {
            PreferenceStore.putString(app, app.getString(R.string.choose_childs_name), app.getString(R.string.none_none));
        }
    }

    public void initSettings() {
        // contains() is used rather than getBoolean, so a stored true or false is left alone and
        // only a missing key gets written.
        if (!app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains(app.getString(R.string.AdFree))) {
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putBoolean(app.getString(R.string.AdFree), false).apply();
        }
    }

    private void insertIfMissing(String table, String keyColumn, String key, String purchased, Integer afterNames) {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // The key column itself is read back. A non-null value means the row exists, so running
        // setup again inserts no duplicates.
        if (db.getValue(table, keyColumn, key, keyColumn) != null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(keyColumn, key);
        values.put("purchased", purchased);
        // A null argument leaves after_names out of the insert, as for episode rows, so SQLite
        // gives that column its default.
        if (afterNames != null) {
            values.put("after_names", afterNames);
        }
        db.getWritableDatabase().insert(table, null, values);
    }
}
