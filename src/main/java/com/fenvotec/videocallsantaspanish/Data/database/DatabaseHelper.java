/*
 * Opens purchase.db and reads or writes one text cell at a time by key. getInstance keeps one
 * shared helper and builds it again when the caller's application context is another object. Table
 * and column names go into the SQL as given and only the key value is bound, so callers must pass
 * names exactly as onCreate made them.
 */
package com.fenvotec.videocallsantaspanish.Data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Episode and purchase state. OriginalEpisodes(episode, purchased) holds "1" for a bought episode;
 * PurchaseData(inapp_items, purchased, after_names) holds "YES"/"NO" per in-app item, and the
 * 'Vip Package' row counts the names left to download (below 0: not VIP).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    /**
     * The application context, kept so getInstance can compare it; holding it does not keep an
     * activity alive.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context.getApplicationContext(), "purchase.db", null, 1);
        this.context = context.getApplicationContext();
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // One helper per application; a new application (a new process) gets its own.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE OriginalEpisodes (episode TEXT PRIMARY KEY, purchased TEXT)");
        db.execSQL("CREATE TABLE PurchaseData (inapp_items TEXT PRIMARY KEY, purchased TEXT, after_names INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The valueColumn of the first row whose keyColumn is keyValue, or null when none. */
    public String getValue(String table, String keyColumn, String keyValue, String valueColumn) {
        // Only valueColumn is selected, so getString(0) reads it; when several rows match, the
        // first one returned is used.
        Cursor cursor = getReadableDatabase().query(table, new String[]{valueColumn}, keyColumn + "=?",
                new String[]{keyValue}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void updateValue(String table, String keyColumn, String keyValue, String valueColumn, String value) {
        ContentValues values = new ContentValues();
        values.put(valueColumn, value);
        // The count of changed rows is dropped: with no row for keyValue nothing is written,
        // because update never inserts, so a row must exist before its value can be set.
        getWritableDatabase().update(table, values, keyColumn + "=?", new String[]{keyValue});
    }
}
