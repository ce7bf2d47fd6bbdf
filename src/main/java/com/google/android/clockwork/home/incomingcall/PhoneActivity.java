/*
 * Hosts the incoming-call fragment and connects it to the paired phone through the Clockwork
 * client. onCreate checks the intent and adds the fragment. onResume registers the broadcast
 * receiver, fetches the latest "incoming_call" data item and acquires a screen wake lock; onPause
 * undoes all three. Caller updates, whether from that data item or from broadcasts, go through
 * updateCallInfo. User actions go out as RPCs to "othernode", after which the activity finishes.
 */
package com.google.android.clockwork.home.incomingcall;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.clockwork.client.AssetManager;
import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.client.ClockworkFuture;
import com.google.android.clockwork.client.DataManager;
import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.home.R;
import com.google.android.clockwork.node.ClockworkHostUtil;
import com.google.android.clockwork.utils.ImageUtils;

public class PhoneActivity extends Activity implements AssetManager.GetBytesForAssetCallback {

    private long mCallTime = 0;
    private String mPhoneNumber;
    private PowerManager.WakeLock mScreenLock;
    private PhoneStateBroadcastReceiver mPhoneStateReceiver;

    private ClockworkFuture<DataItem> mDataItemFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails before setContentView, so the screen never appears without a call time in the
        // intent.
        if (getIntent() == null || getIntent().getExtras() == null ||
                !getIntent().getExtras().containsKey("call_time_ms")) {
            throw new IllegalArgumentException("Phone activity must receive call_time_ms in Intent extras.");
        }

        mCallTime = getIntent().getLongExtra("call_time_ms", 0);
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");

        setContentView(R.layout.activity_phone);
        // Adds the fragment only on first creation. On recreation the fragment manager restores
        // the existing fragment with its arguments, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            IncomingCallFragment fragment = new IncomingCallFragment();
            Bundle args = new Bundle();
            args.putString("phoneNumber", mPhoneNumber);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }

        // The keep-screen-on flag holds the screen on while the window is visible. Because of
        // ACQUIRE_CAUSES_WAKEUP, acquiring the wake lock in onResume also turns the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mScreenLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "PhoneActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.google.android.clockwork.companion.incomingcall.UpdateCallInfo");
        intentFilter.addAction("com.google.android.clockwork.companion.incomingcall.EndCall");
        // One receiver instance is reused: it is registered on every resume and unregistered on
        // every pause.
        if (mPhoneStateReceiver == null) {
            mPhoneStateReceiver = new PhoneStateBroadcastReceiver();
        }
        registerReceiver(mPhoneStateReceiver, intentFilter);

        scheduleLatestDataItemExtraction();
        mScreenLock.acquire();
    }

    /**
     * The callback runs asynchronously. A failed fetch also leaves dataItem null, so it finishes
     * the activity just like a missing item would. Of the item's commands, only "update_call_info"
     * is applied; any other is ignored.
     */
    private void scheduleLatestDataItemExtraction() {
        mDataItemFuture = Clockwork.getInstance().getClient(this).getDataManager().getDataItemAsync(
                "incoming_call", new DataManager.GetDataItemCallback() {
                    @Override public void onGetDataItemComplete(ClockworkFuture<DataItem> future) {
                        DataItem dataItem = null;
                        try {
                            dataItem = future.getResult();
                        } catch (RemoteException e) {
                            if (Log.isLoggable("PhoneActivity", Log.DEBUG)) {
                                Log.d("PhoneActivity", "Failed to fetch dataItem: " + e);
                            }
                        } catch (ClockworkException e) {
                            if (Log.isLoggable("PhoneActivity", Log.DEBUG)) {
                                Log.d("PhoneActivity", "Failed to fetch dataItem: " + e);
                            }
                        }
                        if (dataItem != null) {
                            BundleDataItem bundleDataItem = BundleDataItem.fromDataItem(dataItem);
                            String command = bundleDataItem.getData().getString("command", "");
                            if (command.equals("update_call_info")) {
                                updateCallInfo(bundleDataItem.getData());
                            }
                        } else {
                            // No incoming call data item left, so the call is over.
                            finish();
                        }
                    }
        });

    }

    @Override
    protected void onPause() {
        // Pairs with the acquire in onResume, so the wake lock is never held while the activity is
        // paused.
        mScreenLock.release();
        if (mDataItemFuture != null) {
            // Drops the pending fetch so that the next onResume starts a fresh one.
            mDataItemFuture.cancel();
            mDataItemFuture = null;
        }
        unregisterReceiver(mPhoneStateReceiver);
        super.onPause();
    }

    /**
     * Synchronized because both the broadcast receiver and the data-item callback call it. It
     * looks up views from the fragment's layout, so it only works after that layout is inflated. A
     * missing name keeps the current text; the photo is fetched asynchronously, with this activity
     * as the callback.
     */
    public synchronized void updateCallInfo(Bundle data) {
        String callerName = data.getString("displayName");
        if (callerName != null) {
            TextView name = (TextView) findViewById(R.id.caller_name);
            name.setText(callerName);
        }

        Asset photoAsset = data.getParcelable("photo");
        if (photoAsset != null) {
            AssetManager assetManager = Clockwork.getInstance().getClient(this).getAssetManager();
            assetManager.getBytesForAssetAsync(photoAsset, this /* callback */);
        }
    }

    public void answerCall() {
        // SendPhoneActionResponseTask treats 0 as reject and any other value as accept.
        new SendPhoneActionResponseTask().execute(1);
    }

    public void rejectCall() {
        new SendPhoneActionResponseTask().execute(0);
    }

    /**
     * The bundle is built on the calling thread and sent from a background thread. The activity
     * finishes whether or not the RPC succeeds.
     */
    public void sendText(final String message) {
        final Bundle bundle = new Bundle();
        ClockworkHostUtil.setRpcFeatureTag(bundle, "incomingcall");
        bundle.putString("command", "send_text");
        bundle.putString("message", message);
        bundle.putString("phoneNumber", mPhoneNumber);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                try {
                    Clockwork.getInstance().getClient(PhoneActivity.this).getRpcManager()
                            .sendRpc("othernode", RpcUtil.toData(bundle));
                } catch (RemoteException e) {
                    Log.d("PhoneActivity", "Failed to send an RPC message " + e);
                } catch (ClockworkException e) {
                    Log.d("PhoneActivity", "Failed to send an RPC message " + e);
                }
                finish();
                return null;
            }
        }.execute();
    }

    @Override
    public void onGetBytesForAssetComplete(ClockworkFuture<Asset> future) {
        Asset asset = null;
        try {
            asset = future.getResult();
        } catch (ClockworkException | RemoteException e) {
        }
        if (asset != null) {
            ImageView photo = (ImageView) findViewById(R.id.caller_photo);
            photo.setImageDrawable(new BitmapDrawable(getResources(),
                    ImageUtils.toBitmap(asset.getData())));
        } else {
            if (Log.isLoggable("PhoneActivity", Log.DEBUG)) {
                Log.d("PhoneActivity", "Failed to decode incoming call photo asset.");
            }
        }
    }

    /**
     * Sends one accept or reject RPC per execute, then finishes the activity even if sending
     * failed.
     */
    class SendPhoneActionResponseTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            // An empty parameter list is rejected, because the command is chosen from the first
            // parameter.
            if (params.length == 0) {
                throw new IllegalStateException("Must provide at least one item.");
            }

            // 0 rejects the call, anything else accepts it
            String command = "accept_call";
            if (params[0] == 0) {
                command = "reject_call";
            }
            final Bundle bundle = new Bundle();
            ClockworkHostUtil.setRpcFeatureTag(bundle, "incomingcall");
            bundle.putString("command", command);

            try {
                Clockwork.getInstance().getClient(PhoneActivity.this).getRpcManager()
                        .sendRpc("othernode", RpcUtil.toData(bundle));
            } catch (RemoteException e) {
                Log.w("PhoneActivity", "Failed to send an RPC message " + e);
            } catch (ClockworkException e) {
                Log.w("PhoneActivity", "Failed to send an RPC message " + e);
            }

            finish();
            return null;
        }
    }
}
