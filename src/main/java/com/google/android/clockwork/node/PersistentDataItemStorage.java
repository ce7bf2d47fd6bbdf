/*
 * Stores data item records as rows in the node's SQLite database and reads them back. Each save
 * serializes the record to a PersistDataItem protobuf blob, next to its package name, signature
 * digest and item name. Loading parses every blob back into a DataItemRecord and skips rows that
 * fail to parse.
 */
package com.google.android.clockwork.node;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.clockwork.node.proto.PersistDataItem;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps data item records, tombstones too, in the node's database.
 */
public class PersistentDataItemStorage implements DataItemStorage {
    private static final String TAG = "PersistentDataItemStorage";

    private final DbHelper mDbHelper;

    public PersistentDataItemStorage(DbHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    @Override
    public void saveDataItemRecord(DataItemRecord record) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.COLUMN_PACKAGE_NAME, record.appKey.packageName);
        values.put(DbHelper.COLUMN_SIGNATURE_DIGEST, record.appKey.signatureDigest);
        values.put(DbHelper.COLUMN_NAME, record.dataItem.getName());
        values.put(DbHelper.COLUMN_RECORD, MessageNano.toByteArray(
                DataItemUtils.newPersistDataItemFromDataItem(record)));
        // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique constraint of
        // the table replaces it, so saving a record again overwrites it rather than failing.
        mDbHelper.getWritableDatabase().insertWithOnConflict(DbHelper.TABLE_DATA_ITEMS, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public List<DataItemRecord> loadAllDataItemRecords() {
        List<DataItemRecord> records = new ArrayList<>();
        // Only the blob column is asked for, so it is index 0 below; no order is given, so records
        // come back in whatever order the database returns.
        Cursor cursor = mDbHelper.getReadableDatabase().query(DbHelper.TABLE_DATA_ITEMS,
                new String[] { DbHelper.COLUMN_RECORD }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                try {
                    records.add(DataItemUtils.newDataItemRecordFromPersistDataItem(
                            PersistDataItem.parseFrom(cursor.getBlob(0))));
                } catch (InvalidProtocolBufferNanoException e) {
                    // One corrupt row is logged and skipped so the rest still load.
                    Log.e(TAG, "Skipping unreadable data item record", e);
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if parsing throws something other
            // than the caught exception.
            cursor.close();
        }
        return records;
    }
}
