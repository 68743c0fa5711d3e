/*
 * Uses the same table shape as AppDatabaseHelper's names table but lives in requested_names.db, so
 * the two lists never share rows; it is created at version 1 when the file is new, and onUpgrade
 * is empty.
 */
package com.fenvotec.videocallsantaspanish.Data.database.names;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The names the user has requested: table names(name) in a database of its own.
 */
public class NameInsertDatabase extends SQLiteOpenHelper {

    public NameInsertDatabase(Context context) {
        super(context.getApplicationContext(), "requested_names.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE names (name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
