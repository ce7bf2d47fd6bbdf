/*
 * Creates and versions the SQLite store for data items through SQLiteOpenHelper: one table whose
 * rows are keyed by package name, signature digest and item name together, with each item's record
 * kept as a blob.
 */
package com.google.android.clockwork.node;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The node's database: one row per data item, keyed by app and item name.
 */
public class DbHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "clockwork_node.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_DATA_ITEMS = "dataitems";
    static final String COLUMN_PACKAGE_NAME = "packageName";
    static final String COLUMN_SIGNATURE_DIGEST = "signatureDigest";
    static final String COLUMN_NAME = "name";
    /** A PersistDataItem message. */
    static final String COLUMN_RECORD = "record";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the three-column key lets two apps,
        // or two signings of one package, hold items of the same name.
        db.execSQL("CREATE TABLE " + TABLE_DATA_ITEMS + " ("
                + COLUMN_PACKAGE_NAME + " TEXT NOT NULL, "
                + COLUMN_SIGNATURE_DIGEST + " TEXT NOT NULL, "
                + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_RECORD + " BLOB NOT NULL, "
                + "PRIMARY KEY (" + COLUMN_PACKAGE_NAME + ", " + COLUMN_SIGNATURE_DIGEST + ", "
                + COLUMN_NAME + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored item and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA_ITEMS);
        onCreate(db);
    }
}
