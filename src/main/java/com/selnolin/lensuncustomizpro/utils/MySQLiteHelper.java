/*
 * Opens or creates the SQLite database lensun.db, which holds one table of stored file paths.
 * Android calls onCreate when the file does not exist yet and onUpgrade when the stored version is
 * below DATABASE_VERSION.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "lensun.db";
    public final static String TABLE_USER = "lensun";

    public final static String LENSUN_ID = "id";
    public final static String LENSUN_PATH = "file_path";

    /**
     * Raising this number triggers onUpgrade, which discards all saved paths.
     */
    private final static int DATABASE_VERSION = 3;
    /**
     * Each row gets an auto-incremented id and a required file_path. Inserting a null path fails
     * the NOT NULL constraint.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_USER + "("
            + LENSUN_ID + " integer primary key autoincrement,"
            + LENSUN_PATH + " text not null "
            + ");";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(), "Upgrading database from version"
                + oldVersion + "to"
                + newVersion + ",which will destroy all the old data");
        // Drops the table and rebuilds it empty instead of migrating, whatever the old version
        // was.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }
}
