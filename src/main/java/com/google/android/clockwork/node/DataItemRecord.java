/*
 * Mutable record pairing a DataItem with its owning AppKey, a deletion flag, the source node id
 * and a sequence id; only the AppKey is fixed at construction.
 */
package com.google.android.clockwork.node;

import com.google.android.clockwork.data.DataItem;

/**
 * A locally mutable version of {@link DataItem}.
 */
public class DataItemRecord {
    public final AppKey appKey;
    public DataItem dataItem;
    public boolean isDeleted;
    public String sourceNodeId;
    public long seqId;

    public DataItemRecord(AppKey appKey) {
        this.appKey = appKey;
    }

    /**
     * Reads the same public isDeleted field that callers may also set directly.
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public String toString() {
        return String.format(
                "DataItemRecord{package=%s,dataItem=%s,sourceNodeId=%s,seqId=%d,isDeleted=%s}",
                        appKey.packageName,
                        dataItem,
                        sourceNodeId,
                        seqId,
                        isDeleted);
    }

    public String toStringShort() {
        StringBuilder sb = new StringBuilder();
        sb.append("DataItemRecord[");
        // dataItem must be set before this call, because its name is read here.
        sb.append(appKey.packageName).append("/").append(dataItem.getName());

        if (isDeleted) {
            sb.append("; deleted");
        }
        sb.append("]");
        return sb.toString();
    }
}
