// Stand-in for the paired phone (a device): a plain peer node speaking the watch's wire format.
package com.google.android.clockwork.phone;

import android.os.Bundle;

import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.node.DataItemUtils;
import com.google.android.clockwork.node.NetworkConnectionService;
import com.google.android.clockwork.node.proto.AckAsset;
import com.google.android.clockwork.node.proto.Acl;
import com.google.android.clockwork.node.proto.AppKeyProto;
import com.google.android.clockwork.node.proto.BundleField;
import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.node.proto.FetchAsset;
import com.google.android.clockwork.node.proto.Message;
import com.google.android.clockwork.node.proto.Request;
import com.google.android.clockwork.node.proto.SetAsset;
import com.google.android.clockwork.node.proto.SetDataItem;
import com.google.android.clockwork.node.proto.SyncStart;
import com.google.protobuf.nano.MessageNano;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The phone end of the link. Frames are a 4-byte big-endian length and a node {@code Message};
 * each side sends {@code Connect} first. Like the watch, the stand-in keeps its data items with
 * a source node id and a sequence number, answers {@code SyncStart} with its newer writes, answers
 * asset fetches from the bytes it was given, and acknowledges assets the watch pushes. Everything
 * the watch sends, except heartbeats, is kept in a list that a run can wait on.
 */
public class PhoneStandIn {
    private final String mNodeId;
    private String mSignatureDigest = "";

    private final Object mLock = new Object();
    /** The latest state of every item, both ends', keyed by package and name. */
    private final Map<String, SetDataItem> mItems = new HashMap<>();
    private final Map<Long, byte[]> mAssets = new HashMap<>();
    private final List<Message> mReceived = new ArrayList<>();
    /** The RPC messages awaitRpc has already returned. */
    private final Set<Message> mTakenRpcs = Collections.newSetFromMap(new IdentityHashMap<>());
    private long mLastSeqId;
    private int mNextRequestId = 1;

    private Socket mSocket;
    private DataOutputStream mOut;
    private volatile Connect mPeer;

    public PhoneStandIn(String nodeId) {
        mNodeId = nodeId;
    }

    /** The signing digest sent with this phone's items and RPCs ("" by default). */
    public void setSignatureDigest(String signatureDigest) {
        mSignatureDigest = signatureDigest;
    }

    /** Connects to a watch that listens on {@code host:port} and does the handshake. */
    public Connect connect(String host, int port) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 10000);
        mSocket = socket;
        return start(socket.getInputStream(), socket.getOutputStream());
    }

    /** Waits for a watch that connects to {@code port} on this machine and does the handshake. */
    public Connect accept(int port) throws IOException {
        try (ServerSocket serverSocket = new ServerSocket()) {
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
            mSocket = serverSocket.accept();
        }
        return start(mSocket.getInputStream(), mSocket.getOutputStream());
    }

    /**
     * Runs the link over given streams (a socket's, or a Bluetooth socket's): sends Connect,
     * reads the watch's, asks for the watch's items it lacks, and starts reading.
     *
     * @return the watch's Connect
     */
    public Connect start(InputStream in, OutputStream out) throws IOException {
        final DataInputStream dataIn = new DataInputStream(in);
        synchronized (mLock) {
            mOut = new DataOutputStream(out);
        }
        Message hello = new Message();
        hello.connect = new Connect();
        hello.connect.nodeId = mNodeId;
        hello.connect.nodeName = mNodeId;
        send(hello);
        Message reply = read(dataIn);
        if (reply.connect == null) {
            throw new IOException("peer did not start with connect");
        }
        mPeer = reply.connect;

        Message sync = new Message();
        sync.syncStart = new SyncStart();
        synchronized (mLock) {
            for (SetDataItem item : mItems.values()) {
                if (mPeer.nodeId.equals(item.sourceNodeId)) {
                    sync.syncStart.receivedSeqId = Math.max(sync.syncStart.receivedSeqId,
                            item.seqId);
                }
            }
        }
        send(sync);

        Thread reader = new Thread("PhoneStandInReader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        onMessage(read(dataIn));
                    }
                } catch (IOException e) {
                    // The link is gone.
                } finally {
                    mPeer = null;
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        return mPeer;
    }

    /** The watch's Connect while linked, else null. */
    public Connect getPeer() {
        return mPeer;
    }

    /** Drops the link; the stand-in keeps its items and can link again. */
    public void close() throws IOException {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        } else {
            synchronized (mLock) {
                if (mOut != null) {
                    mOut.close();
                }
            }
        }
    }

    /**
     * Writes a data item of package {@code pkg} on the phone. Assets that hold bytes, and the
     * entries of {@code assetBytes} (may be null), are kept here and sent as digests.
     */
    public void putDataItem(String pkg, DataItem item, Map<String, byte[]> assetBytes)
            throws IOException {
        SetDataItem setDataItem = new SetDataItem();
        setDataItem.packageName = pkg;
        setDataItem.signatureDigest = mSignatureDigest;
        setDataItem.dataItemName = item.getName();
        setDataItem.tags = item.getTags().toArray(new String[0]);
        if (item.getData() != null) {
            setDataItem.data = item.getData();
        }
        Map<String, Asset> assets = new HashMap<>(item.getAssets());
        if (assetBytes != null) {
            for (Map.Entry<String, byte[]> entry : assetBytes.entrySet()) {
                assets.put(entry.getKey(), Asset.createFromBytes(entry.getValue()));
            }
        }
        List<BundleField> fields = new ArrayList<>();
        for (Map.Entry<String, Asset> entry : assets.entrySet()) {
            long digest = entry.getValue().getDigest();
            if (entry.getValue().getData() != null) {
                digest = digestOf(entry.getValue().getData());
                synchronized (mLock) {
                    mAssets.put(digest, entry.getValue().getData());
                }
            }
            BundleField field = new BundleField();
            field.name = entry.getKey();
            field.type = 4;
            field.value = new BundleField.Value();
            field.value.valueAssetDigest = digest;
            fields.add(field);
        }
        setDataItem.assets = fields.toArray(new BundleField[0]);
        write(setDataItem);
    }

    public void putBundleItem(String pkg, BundleDataItem item) throws IOException {
        putDataItem(pkg, item.toDataItem(), null);
    }

    /** Deletes an item on the phone; the tombstone keeps the item's tags. */
    public void deleteDataItem(String pkg, String name) throws IOException {
        SetDataItem setDataItem = new SetDataItem();
        setDataItem.packageName = pkg;
        setDataItem.signatureDigest = mSignatureDigest;
        setDataItem.dataItemName = name;
        setDataItem.deleted = true;
        synchronized (mLock) {
            SetDataItem old = mItems.get(pkg + "/" + name);
            if (old != null) {
                setDataItem.tags = old.tags;
            }
        }
        write(setDataItem);
    }

    private void write(SetDataItem setDataItem) throws IOException {
        synchronized (mLock) {
            setDataItem.sourceNodeId = mNodeId;
            setDataItem.seqId = ++mLastSeqId;
            mItems.put(setDataItem.packageName + "/" + setDataItem.dataItemName, setDataItem);
        }
        if (mPeer != null) {
            Message message = new Message();
            message.setDataItem = setDataItem;
            send(message);
        }
    }

    /** Sends an RPC from package {@code pkg} carrying {@code bundle}; returns its request id. */
    public int sendRpc(String pkg, Bundle bundle) throws IOException {
        Message message = new Message();
        message.rpcRequest = new Request();
        synchronized (mLock) {
            message.rpcRequest.requestId = mNextRequestId++;
        }
        message.rpcRequest.packageName = pkg;
        message.rpcRequest.signatureDigest = mSignatureDigest;
        Connect peer = mPeer;
        message.rpcRequest.targetNodeId = peer == null ? "" : peer.nodeId;
        message.rpcRequest.data = RpcUtil.toData(bundle);
        message.rpcRequest.sourceNodeId = mNodeId;
        send(message);
        return message.rpcRequest.requestId;
    }

    /** Waits for the next RPC from the watch not yet returned here and gives its Bundle. */
    public Bundle awaitRpc(long timeoutMs) throws InterruptedException {
        Message message = awaitMessage(m -> m.rpcRequest != null && mTakenRpcs.add(m),
                timeoutMs);
        return message == null ? null : RpcUtil.toBundle(message.rpcRequest.data);
    }

    /** Waits until the watch has sent item {@code name} (not a delete); gives the latest. */
    public DataItem awaitDataItem(String name, long timeoutMs) throws InterruptedException {
        Message message = awaitLatest(m -> m.setDataItem != null && !m.setDataItem.deleted
                && name.equals(m.setDataItem.dataItemName), timeoutMs);
        return message == null ? null : DataItemUtils.newDataItemFromSetDataItem(message.setDataItem);
    }

    /** Waits until the watch has sent the delete of item {@code name}. */
    public boolean awaitDeleted(String name, long timeoutMs) throws InterruptedException {
        return awaitMessage(m -> m.setDataItem != null && m.setDataItem.deleted
                && name.equals(m.setDataItem.dataItemName), timeoutMs) != null;
    }

    /** Waits for the first received message that {@code test} accepts; null on timeout. */
    public Message awaitMessage(Predicate<Message> test, long timeoutMs)
            throws InterruptedException {
        return await(test, timeoutMs, false);
    }

    private Message awaitLatest(Predicate<Message> test, long timeoutMs)
            throws InterruptedException {
        return await(test, timeoutMs, true);
    }

    private Message await(Predicate<Message> test, long timeoutMs, boolean latest)
            throws InterruptedException {
        final long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (mLock) {
            while (true) {
                Message found = null;
                for (Message message : mReceived) {
                    if (test.test(message)) {
                        found = message;
                        if (!latest) {
                            break;
                        }
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (found != null || left <= 0) {
                    return found;
                }
                mLock.wait(left);
            }
        }
    }

    /** A copy of everything the watch has sent, heartbeats left out. */
    public List<Message> getReceivedMessages() {
        synchronized (mLock) {
            return new ArrayList<>(mReceived);
        }
    }

    public void clearReceivedMessages() {
        synchronized (mLock) {
            mReceived.clear();
        }
    }

    /** The bytes of an asset this phone holds (given or pushed by the watch), or null. */
    public byte[] getAsset(long digest) {
        synchronized (mLock) {
            return mAssets.get(digest);
        }
    }

    private void onMessage(Message message) throws IOException {
        if (message.heartbeat != null) {
            return;
        }
        synchronized (mLock) {
            mReceived.add(message);
            if (message.setDataItem != null) {
                mItems.put(message.setDataItem.packageName + "/"
                        + message.setDataItem.dataItemName, message.setDataItem);
            }
            if (message.setAsset != null && message.setAsset.data.length > 0) {
                mAssets.put(message.setAsset.digest, message.setAsset.data);
            }
            mLock.notifyAll();
        }
        if (message.syncStart != null) {
            sendItemsAfter(message.syncStart.receivedSeqId);
        } else if (message.fetchAsset != null) {
            answerFetch(message.fetchAsset);
        } else if (message.setAsset != null) {
            Message ack = new Message();
            ack.ackAsset = new AckAsset();
            ack.ackAsset.digest = message.setAsset.digest;
            send(ack);
        }
    }

    private void sendItemsAfter(long receivedSeqId) throws IOException {
        List<SetDataItem> newer = new ArrayList<>();
        synchronized (mLock) {
            for (SetDataItem item : mItems.values()) {
                if (mNodeId.equals(item.sourceNodeId) && item.seqId > receivedSeqId) {
                    newer.add(item);
                }
            }
        }
        Collections.sort(newer, Comparator.comparingLong(item -> item.seqId));
        for (SetDataItem item : newer) {
            Message message = new Message();
            message.setDataItem = item;
            send(message);
        }
    }

    /** Sends the asset (or only its permission) the watch asks for; unknown assets get nothing. */
    private void answerFetch(FetchAsset fetch) throws IOException {
        byte[] bytes;
        synchronized (mLock) {
            bytes = mAssets.get(fetch.digest);
        }
        if (bytes == null) {
            return;
        }
        Message message = new Message();
        message.setAsset = new SetAsset();
        message.setAsset.digest = fetch.digest;
        if (!fetch.permissionCheck) {
            message.setAsset.data = bytes;
        }
        message.setAsset.acl = new Acl();
        AppKeyProto owner = new AppKeyProto();
        owner.packageName = fetch.packageName;
        owner.signatureDigest = fetch.signatureDigest;
        message.setAsset.acl.appKeys = new AppKeyProto[] {owner};
        send(message);
    }

    private void send(Message message) throws IOException {
        byte[] bytes = MessageNano.toByteArray(message);
        synchronized (mLock) {
            mOut.writeInt(bytes.length);
            mOut.write(bytes);
            mOut.flush();
        }
    }

    private static Message read(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("invalid message length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return MessageNano.mergeFrom(new Message(), bytes);
    }

    /** The node's asset digest: the first 8 bytes of SHA-1, read little-endian. */
    public static long digestOf(byte[] bytes) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA1").digest(bytes);
            return ByteBuffer.wrap(sha1).order(ByteOrder.LITTLE_ENDIAN).getLong();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Links to a running watch and prints what it sends. Arguments: [host [port]] (default
     * 127.0.0.1 and 5601), or "--accept [port]" when the watch is the one that connects.
     * Lines on stdin: "put PKG NAME [TAG [TEXT]]", "delete PKG NAME", "quit".
     */
    public static void main(String[] args) throws Exception {
        PhoneStandIn phone = new PhoneStandIn(System.getProperty("clockwork.phone.node", "phone"));
        phone.setSignatureDigest(System.getProperty("clockwork.phone.signature", ""));
        Connect watch;
        if (args.length > 0 && args[0].equals("--accept")) {
            watch = phone.accept(args.length > 1 ? Integer.parseInt(args[1])
                    : NetworkConnectionService.DEFAULT_PORT);
        } else {
            watch = phone.connect(args.length > 0 ? args[0] : "127.0.0.1",
                    args.length > 1 ? Integer.parseInt(args[1])
                            : NetworkConnectionService.DEFAULT_PORT);
        }
        System.out.println("linked to watch " + watch.nodeId);
        Thread printer = new Thread(() -> {
            int shown = 0;
            try {
                while (phone.getPeer() != null) {
                    List<Message> received = phone.getReceivedMessages();
                    for (; shown < received.size(); shown++) {
                        System.out.println("< " + describe(received.get(shown)));
                    }
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                // Done.
            }
            System.out.println("link dropped");
        });
        printer.setDaemon(true);
        printer.start();
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null && !line.equals("quit"); ) {
            String[] words = line.trim().split(" ", 5);
            if (words[0].equals("put") && words.length >= 3) {
                DataItem item = DataItem.createWithName(words[2]);
                if (words.length > 3) {
                    item.addTag(words[3]);
                }
                item.setData(words.length > 4 ? words[4].getBytes("UTF-8") : null);
                phone.putDataItem(words[1], item, null);
            } else if (words[0].equals("delete") && words.length == 3) {
                phone.deleteDataItem(words[1], words[2]);
            }
        }
        phone.close();
    }

    private static String describe(Message m) {
        if (m.setDataItem != null) {
            return (m.setDataItem.deleted ? "delete " : "item ") + m.setDataItem.packageName
                    + "/" + m.setDataItem.dataItemName + " seq " + m.setDataItem.seqId;
        } else if (m.rpcRequest != null) {
            return "rpc " + m.rpcRequest.requestId + " from " + m.rpcRequest.packageName + " ("
                    + m.rpcRequest.data.length + " bytes)";
        } else if (m.syncStart != null) {
            return "syncStart after " + m.syncStart.receivedSeqId;
        } else if (m.setAsset != null) {
            return "asset " + Long.toHexString(m.setAsset.digest);
        } else if (m.fetchAsset != null) {
            return "fetch asset " + Long.toHexString(m.fetchAsset.digest);
        }
        return "other message";
    }
}
