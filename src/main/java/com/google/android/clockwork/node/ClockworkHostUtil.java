package com.google.android.clockwork.node;

import android.os.Bundle;

/**
 * Utility methods for the host side app.
 */
public final class ClockworkHostUtil {

    /**
     * Returns the tag used for scoping a data item to the given feature.
     */
    public static String dataItemTagForFeature(String featureTag) {
        // The prefix must match the "feature:" prefix that ClockworkHost strips when routing data
        // item events. Otherwise tagged items reach no listener.
        return "feature:" + featureTag;
    }

    /**
     * Tags an RPC data Bundle with the feature it belongs to, so that
     * {@code onRpcReceived()} can dispatch it to that feature's listeners.
     *
     * @param data The RPC data item Bundle.
     * @param featureTag Unique tag identifying a particular feature in the clockwork RPC
     *     protocol.
     */
    public static void setRpcFeatureTag(Bundle data, String featureTag) {
        // ClockworkHost reads this key to route RPCs, and drops an RPC that lacks it.
        data.putString("rpc_feature", featureTag);
    }
}
