/*
 * Callback interface that receives each changed DataItemRecord along with whether the change came
 * from the network.
 */
package com.google.android.clockwork.node;

public interface DataItemListener {

    /**
     * Notification that a data item record has changed.
     * @param record the incoming {@link DataItemRecord}
     */
    void onDataItemChanged(DataItemRecord record, boolean fromNetwork);
}
