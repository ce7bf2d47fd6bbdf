/*
 * Runs the watch home screen: it hosts the stream layout, opens the cue card fragment when asked
 * or when a hotword arrives, and tracks whether a peer is connected. The connection state comes
 * from a background check on each resume and from host listener callbacks posted to the main
 * thread. That state picks the microphone icon and is passed to each new cue card as "is_online".
 * onResume registers receivers and listeners and onPause removes them, so the two must stay
 * paired. A screen-on broadcast arms a flag so that the first touch afterwards sends one
 * broadcast.
 */
package com.google.android.clockwork.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preview.support.v4.app.NotificationManagerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.home.cuecard.CueCardFragment;
import com.google.android.clockwork.home.mr1compat.JellybeanMr1Compat;
import com.google.android.clockwork.home.speech.hotword.HotwordRecognizerCallback;
import com.google.android.clockwork.home.speech.hotword.HotwordRecognizerRunner;
import com.google.android.clockwork.home.stream.StreamLayout;
import com.google.android.clockwork.home.view.CircledImageView;
import com.google.android.clockwork.node.ClockworkHost;
import com.google.android.clockwork.node.ClockworkHostConnectionListener;
import com.google.android.clockwork.stream.StreamManager;
import com.google.android.clockwork.stream.bridger.StreamItemConverter;

import java.util.Set;

public class HomeActivity extends Activity
      implements CueCardFragment.CueCardListener,
                 HotwordRecognizerCallback,
                 StreamLayout.StreamParent,
                 ClockworkHostConnectionListener,
                 StreamItemConverter.PendingIntentRequestCodeGenerator {
    /**
     * Back stack entry name shared by launchCueCard and onCueCardFragmentDone, so that closing
     * removes exactly the cue card entry.
     */
    private static final String CUE_CARD_BACK_STACK_NAME = "cuecard";

    private StreamLayout mStreamLayout;
    private HotwordRecognizerRunner mHotwordRecognizerRunner;
    /**
     * Set by the screen-on receiver and cleared by the first touch after it.
     */
    private boolean mBeforeFirstTouch;
    private BroadcastReceiver mScreenOnReceiver;
    private BroadcastReceiver mDreamReceiver;
    /**
     * Timestamp of the last hotword event handled, used to drop repeated deliveries of the same
     * event.
     */
    private long mLastOkGoogleTimeUsec;
    /**
     * Bound to the main looper so that peer callbacks from other threads can touch views.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts as true, so a cue card opened before any connection check reports online.
     */
    private boolean mPeerConnected = true;

    /** Request code handed out to the next PendingIntent; counts up from zero. */
    private int mNextPendingIntentRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mStreamLayout = (StreamLayout) findViewById(R.id.stream_container);
        // The activity acts as the stream's parent and as the source of PendingIntent request
        // codes, so request codes stay unique for this activity.
        mStreamLayout.setStreamParent(this);
        mStreamLayout.setPendingRequestCodeGenerator(this);
        mStreamLayout.setStreamManager(StreamManager.getInstance());
        // AmbientMode gets the same layout instance that this activity shows.
        AmbientMode.setStreamLayout(mStreamLayout);
        mHotwordRecognizerRunner = HotwordRecognizerRunner.getInstance(getAssets());

        mScreenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Arms a single FIRST_TOUCH broadcast for the next touch.
                mBeforeFirstTouch = true;
            }
        };

        mDreamReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While the device dreams, the hotword callback is removed so a hotword cannot
                // open a cue card, and it is added back when dreaming stops.
                if (Intent.ACTION_DREAMING_STARTED.equals(intent.getAction())) {
                    HomeActivity.this.disableCueCardViaHotword();
                } else if (Intent.ACTION_DREAMING_STOPPED.equals(intent.getAction())) {
                    HomeActivity.this.enableCueCardViaHotword();
                }
            }
        };
    }

    public void enableCueCardViaHotword() {
        mHotwordRecognizerRunner.addHotwordRecognizerCallback(this);
    }

    public void disableCueCardViaHotword() {
        mHotwordRecognizerRunner.removeHotwordRecognizerCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the microphone icon in case the connection changed while paused, because
        // listener callbacks are not received between onPause and onResume.
        new CheckIfConnectedAsyncTask().execute();
        ClockworkHost.getInstance().addConnectionListener(this);
        enableCueCardViaHotword();

        Set<String> notificationListenerPkgs =
                NotificationManagerCompat.getEnabledListenerPackages(this);
        // If this app is not an enabled notification listener, it sends the user to the listener
        // settings screen when one resolves, and this repeats on every resume until it is enabled.
        // If no screen resolves, it shows a warning toast unless compat mode is on.
        if (!notificationListenerPkgs.contains(getPackageName())) {
            PackageManager packageManager = getPackageManager();
            Intent settingsIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            ResolveInfo resolvedActivity = packageManager.resolveActivity(settingsIntent,
                                                                          PackageManager.MATCH_DEFAULT_ONLY);
            if (resolvedActivity != null) {
                Toast.makeText(this, R.string.launch_notify_settings, Toast.LENGTH_LONG).show();
                startActivity(settingsIntent);
            } else if (!JellybeanMr1Compat.compatModeEnabled()) {
                Toast.makeText(this, R.string.missing_notify_settings, Toast.LENGTH_LONG).show();
            }
        }

        View decor = this.getWindow().getDecorView();
        // Immersive sticky mode hides the navigation and status bars, and they come back only
        // briefly on a swipe.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Receivers are registered here and unregistered in onPause, and unregistering a receiver
        // that is not registered throws, so the pairing must hold.
        registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        IntentFilter filter = new IntentFilter(Intent.ACTION_DREAMING_STARTED);
        filter.addAction(Intent.ACTION_DREAMING_STOPPED);
        registerReceiver(mDreamReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mScreenOnReceiver);
        unregisterReceiver(mDreamReceiver);
        disableCueCardViaHotword();
        ClockworkHost.getInstance().removeConnectionListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        // A home intent while already running scrolls the stream back to its peek position with
        // animation.
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            mStreamLayout.scrollToPeek(true /* animate */);
        }
    }

    @Override
    public void onLaunchCueCardRequest(float orbX, float orbY) {
        launchCueCard();
    }

    /**
     * Adds a new CueCardFragment with a fade, passes the current connection state as "is_online",
     * and records the step under the named back stack entry so that back or onCueCardFragmentDone
     * removes it.
     */
    private void launchCueCard() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CueCardFragment cuecardFragment = new CueCardFragment();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.add(R.id.fragment_container_cuecard, cuecardFragment);

        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putBoolean("is_online", mPeerConnected);
        cuecardFragment.setArguments(argumentsBundle);

        fragmentTransaction.addToBackStack(CUE_CARD_BACK_STACK_NAME);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back only pops fragments and never finishes the home activity;
        // with an empty back stack nothing happens.
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void handleHotwordEvent(String hotword, float score, long timestampUsec,
                                   long hotwordEventTimeUsec) {
        // Two events with the same timestamp count as one: only the first launches, and a launch
        // is skipped while a cue card view is already on screen.
        if (timestampUsec != mLastOkGoogleTimeUsec) {
            mLastOkGoogleTimeUsec = timestampUsec;
            if (findViewById(R.id.cuecard_view) == null) {
                launchCueCard();
            }
        }
    }

    @Override
    public void onCueCardFragmentDone() {
        // Pops the named entry and everything above it, which removes the cue card even if other
        // entries were added after it.
        getFragmentManager().popBackStack(CUE_CARD_BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sends the broadcast once per screen-on, then always passes the event on to the normal
        // dispatch.
        if (mBeforeFirstTouch) {
            mBeforeFirstTouch = false;
            sendBroadcast(new Intent("com.google.android.clockwork.FIRST_TOUCH"));
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Changes the microphone icon to reflect the connection state.
     * @param isConnected true if a peer is connected, otherwise false
     */
    public void updateMicrophoneIcon(boolean isConnected) {
        // Must run on the UI thread because it changes a view, so the peer callbacks post through
        // mUiHandler and the async task calls it from onPostExecute.
        mPeerConnected = isConnected;
        final int resourceId = (isConnected ? R.drawable.ic_voice_search
                                            : R.drawable.ic_voice_nobt_search);
        CircledImageView cuecard = (CircledImageView) findViewById(R.id.cuecard_stream_item);
        cuecard.setImageResource(resourceId);
    }

    /** ClockworkHost connection listener. */
    @Override
    public void onPeerConnected(final Node peer) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateMicrophoneIcon(true);
            }
        });
    }

    /** ClockworkHost connection listener. */
    @Override
    public void onPeerDisconnected(final Node peer) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateMicrophoneIcon(false);
            }
        });
    }

    @Override
    public int getNextPendingIntentRequestCode() {
        // Post-increment hands out 0, then 1, then 2, and so on, so each caller gets a different
        // code for the life of this activity.
        return mNextPendingIntentRequestCode++;
    }

    /**
     * Checks in the background whether any peer node is connected and updates the microphone icon.
     */
    class CheckIfConnectedAsyncTask extends AsyncTask<Void, Void, Boolean> {
        boolean mConnected = false;

        @Override
        protected Boolean doInBackground(Void... arg) {
            try {
                // Runs off the UI thread, and any connected node counts as connected.
                return !Clockwork.getInstance().getClient(HomeActivity.this).getNodeManager()
                                .getConnectedNodes().isEmpty();
            } catch (RemoteException | ClockworkException e) {
                // Treat exception as disconnected
            }
            // Reached only after a RemoteException or ClockworkException, which is reported as
            // disconnected.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so the icon and mPeerConnected can be updated here directly.
            updateMicrophoneIcon(result);
        }
    }
}
