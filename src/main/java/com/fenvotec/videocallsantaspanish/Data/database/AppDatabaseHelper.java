/*
 * Opens or creates names.db at version 1 on the application context; onCreate makes the table only
 * when the file is new, and the empty onUpgrade leaves an existing table unchanged.
 */
package com.fenvotec.videocallsantaspanish.Data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The child names the user has: table names(name), one row per downloaded name.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    public AppDatabaseHelper(Context context) {
        super(context.getApplicationContext(), "names.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE names (name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
