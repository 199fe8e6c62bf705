/*
 * Opens or creates the SQLite file dazzle.db at schema version 1 through SQLiteOpenHelper. Both
 * lifecycle hooks are empty, so no tables are created on first open and nothing is migrated on a
 * version change.
 */
package com.obnevex.vizmato.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DazzleDBHelper extends SQLiteOpenHelper {

    private static final String kVersionString = "Version";

    // Current database version number
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "dazzle.db";

    private static final String  TAG = DazzleDBHelper.class.getSimpleName();

    public DazzleDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {};

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
