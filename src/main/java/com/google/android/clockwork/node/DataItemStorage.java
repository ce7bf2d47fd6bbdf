/*
 * Persistence contract for DataItemRecords: save one record, or load every stored record as a
 * list.
 */
package com.google.android.clockwork.node;

import java.util.List;

interface DataItemStorage {
    /**
     * Saves a {@link DataItemRecord} in storage.
     */
    public void saveDataItemRecord(DataItemRecord dataItem);

    /**
     * Get all stored {@link DataItemRecord}s.
     */
    public List<DataItemRecord> loadAllDataItemRecords();
}
