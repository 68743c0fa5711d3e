/*
 * Opens or creates record.db at version 1; onCreate runs only for a new file and makes the record
 * table of six TEXT columns, one BLOB and the INTEGER recordSec, and the empty onUpgrade leaves an
 * existing table as it is.
 */
package com.fenvotec.videocallsantaspanish.Data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Recorded calls: table record, one row per saved recording.
 */
public class RecordDatabaseHelper extends SQLiteOpenHelper {

    public RecordDatabaseHelper(Context context) {
        super(context.getApplicationContext(), "record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE record (recordFile TEXT, recordTitle TEXT, recordDate TEXT, recordTime TEXT,"
                + " recordChronometter TEXT, recordThumbnail BLOB, recordEpisodeFile TEXT, recordSec INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
