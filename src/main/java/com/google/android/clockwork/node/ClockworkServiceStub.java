/*
 * Serves IClockworkService binder calls from client apps by checking the caller and then
 * forwarding to the process-wide DataService, RpcService, AssetService and NodeService singletons.
 * Every package-scoped method follows the same order: check the calling uid against packageName,
 * clear the binder calling identity, turn the package into an AppKey with AppKeyUtils, delegate,
 * and restore the identity in a finally block. The two node queries take no package name and make
 * no caller check. mLocalUid, captured once at construction, lets calls from this process through
 * without a package lookup.
 */
package com.google.android.clockwork.node;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.DataItemPage;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.node.proto.Connect;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the binder inteface for over-the-air communication &amp; other services we offer.
 */
public class ClockworkServiceStub extends IClockworkService.Stub {

    private static final String TAG = "ClockworkServiceStub";

    private final Context mContext;

    private final int mLocalUid;

    public ClockworkServiceStub(Context context) {
        mContext = context;
        // Outside an incoming binder call Binder.getCallingUid yields this process's own uid, so
        // building the stub on an ordinary thread records the local uid; checkPermission lets that
        // uid pass with any package name.
        mLocalUid = Binder.getCallingUid();
    }

    @Override
    public void setDataItem(String packageName, DataItem dataItem) throws RemoteException {
        // The caller's uid must be read before clearCallingIdentity; afterwards getCallingUid
        // would report this process, and the check would compare against mLocalUid instead of the
        // client.
        checkPermission(Binder.getCallingUid(), packageName);

        // Clearing makes the service calls below run with this process's identity instead of the
        // client's, and the saved token has to be restored on every path, hence the finally.
        final long identity = Binder.clearCallingIdentity();
        try {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "setDataItem: " + dataItem);
            }
            // The store is addressed by an AppKey built from the context and the package, never by
            // the raw package name.
            DataService.getInstance().setDataItem(
                    AppKeyUtils.makeAppKey(mContext, packageName), dataItem);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public DataItem getDataItem(String packageName, String uriString) throws RemoteException {
        checkPermission(Binder.getCallingUid(), packageName);
        final long identity = Binder.clearCallingIdentity();
        try {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "getDataItem: " + packageName + " " + uriString);
            }
            return DataService.getInstance().getDataItem(
                    AppKeyUtils.makeAppKey(mContext, packageName), uriString);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public DataItem deleteDataItem(String packageName, String uriString) throws RemoteException {
        checkPermission(Binder.getCallingUid(), packageName);

        final long identity = Binder.clearCallingIdentity();
        try {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "deleteDataItem: " + packageName + " " + uriString);
            }
            return DataService.getInstance().deleteDataItem(
                    AppKeyUtils.makeAppKey(mContext, packageName), uriString);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public DataItemPage getDataItems(String packageName, String uriPrefixForPage)
            throws RemoteException {
        checkPermission(Binder.getCallingUid(), packageName);
        final long identity = Binder.clearCallingIdentity();
        try {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "getDataItems: " + packageName + "(" + uriPrefixForPage + ")");
            }
            List<DataItem> list =
                DataService.getInstance().getDataItemsByPackage(
                        AppKeyUtils.makeAppKey(mContext, packageName), false);
            // The whole list returned by DataService is wrapped into a single DataItemPage.
            return new DataItemPage(list);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
     }

    @Override
    public DataItemPage getDataItemsByTag(
            String packageName, String dataItemTag, String uriPrefixForPage)
            throws RemoteException {
        checkPermission(Binder.getCallingUid(), packageName);
        final long identity = Binder.clearCallingIdentity();
        try {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "getDataItemsByTag: " + packageName + " "
                        + dataItemTag + " (" + uriPrefixForPage + ")");
            }
            // Same flow as getDataItems but filtered by tag; the result is again returned as one
            // page.
            List<DataItem> list = DataService.getInstance().getDataItemsByPackageAndTag(
                    AppKeyUtils.makeAppKey(mContext, packageName), dataItemTag, false);
            return new DataItemPage(list);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public int sendRpc(String packageName, String targetNodeId, byte[] requestData) {
        checkPermission(Binder.getCallingUid(), packageName);
        final long identity = Binder.clearCallingIdentity();
        try {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "sendRpc: " + packageName + " " + targetNodeId
                        + " (" + requestData.length + ")");
            }
            // This method declares no RemoteException, so a failed caller check surfaces only as
            // the unchecked SecurityException from checkPermission.
            return RpcService.getInstance().sendRpc(
                    AppKeyUtils.makeAppKey(mContext, packageName), targetNodeId, requestData);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public byte[] getBytesForAsset(String packageName, long assetRef)
            throws RemoteException {
        checkPermission(Binder.getCallingUid(), packageName);
        final long identity = Binder.clearCallingIdentity();
        try {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "getBytesForAsset: " + packageName + " " + Long.toHexString(assetRef));
            }
            // The 64-bit assetRef alone is not the lookup key; AssetRef.fromDigest pairs it with
            // the caller's AppKey.
            return AssetService.getInstance().getAsset(
                    AssetRef.fromDigest(AppKeyUtils.makeAppKey(mContext, packageName), assetRef));
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public Node getLocalNode() throws RemoteException {
        final long identity = Binder.clearCallingIdentity();
        try {
            String id = NodeService.getInstance().getLocalNode().getNodeId();
            // The local node id is used as both the id and the display name of the returned Node.
            return new Node(id, id);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public List<Node> getConnectedNodes() throws RemoteException {
        final long identity = Binder.clearCallingIdentity();
        try {
            List<Connect> connectList = NodeService.getInstance().getConnectedNodes();
            // Each Connect is copied into a Node of its id and name; an empty connected list gives
            // an empty result.
            List<Node> nodes = new ArrayList<Node>(connectList.size());
            for (Connect node : connectList) {
                nodes.add(new Node(node.nodeId, node.nodeName));
            }
            return nodes;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * Calls from mLocalUid always pass. Any other uid passes only if packageName is among the
     * packages PackageManager lists for that uid, so one app cannot act under another app's
     * package; otherwise the SecurityException travels back to the binder caller.
     */
    private void checkPermission(int uid, String packageName) {
        if (uid != mLocalUid) {
            for (String packageForUid : mContext.getPackageManager().getPackagesForUid(uid)) {
                if (packageForUid.equals(packageName)) {
                    return;
                }
            }
            throw new SecurityException("ClockworkService: Uid " + uid
                    + " is not authorized for package " + packageName);
        }
    }
}
