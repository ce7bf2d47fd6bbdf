/*
 * Bound service that keeps each watch face's last reported style and the current watch face, saves
 * both to default shared preferences and shares them with callers. onBind loads saved state once,
 * then picks one of two binder stubs by intent action. The first lets a watch face package report
 * its own style. The second, open only to callers from this app's own package, reads styles, sets
 * the current face, manages style listeners and sends peek card broadcasts. Every style update is
 * stored, written through StyleWriter and pushed to every registered listener.
 */
package com.google.android.clockwork.home.watchfaces;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.clockwork.watchfaces.IHomeBackgroundService;
import com.google.android.clockwork.watchfaces.WatchFaceStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound service which provides internal style and background information intercommunication
 * between clockwork and third party watch faces.
 */
public class HomeBackgroundService extends Service {
    private static final String TAG = "HomeBackground";
    // If the user previously set a specific face, then this is loaded on start to set the
    // current face so that it can be returned appropriately to clockworkhome. If they
    // have not explicitly set a face yet, then this should be null.
    private ComponentName mCurrentFace;
    // The last style set by each watch face, keyed by its component. Persisted to preferences.
    // Binder threads set and read it at once, so it is synchronized, and so is its iteration.
    private final Map<ComponentName, WatchFaceStyle> mLastStyles =
            Collections.synchronizedMap(new HashMap<ComponentName, WatchFaceStyle>());
    // Listeners notified whenever a watch face sets its style.
    private final List<IStyleListener> mStyleListeners = new ArrayList<IStyleListener>();
    // Set to true once initial states are loaded from disk.
    private boolean mLoaded = false;

    @Override
    public IBinder onBind(final Intent intent) {
        // Runs before either stub is returned, so stub methods see state loaded from preferences;
        // an unknown action gets null and no binder.
        loadStateIfNeeded();
        if ("com.google.android.clockwork.home.action.BIND_HOME".equals(intent.getAction())) {
            return new HomeBackgroundServiceStub();
        } else if ("com.google.android.clockwork.home.action.ACTION_BIND_STYLE_SERVICE".equals(
                intent.getAction())) {
            return new InternalStyleServiceStub();
        } else {
            return null;
        }
    }

    private void loadStateIfNeeded() {
        if (!mLoaded) {
            // Set first so later binds never reload; an absent saved face leaves mCurrentFace
            // null.
            mLoaded = true;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String component = prefs.getString("watchface.current_face", null);
            if (component != null) {
                mCurrentFace = ComponentName.unflattenFromString(component);
            }
            mLastStyles.putAll(StyleWriter.read(prefs));
        }
    }

    private void saveState() {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
            .edit();
        // A null face removes the saved key, so the next load also yields null.
        if (mCurrentFace != null) {
            edit.putString("watchface.current_face", mCurrentFace.flattenToString());
        } else {
            edit.remove("watchface.current_face");
        }
        // StyleWriter rewrites the count and one indexed block per style; apply then commits the
        // whole edit without waiting for the disk write.
        synchronized (mLastStyles) {
            StyleWriter.write(edit, mLastStyles);
        }
        edit.apply();
    }

    // Updates a style initiated by a watch face as a watch face.
    private void setStyle(WatchFaceStyle style) {
        // Keyed by the style's own component, so a face's new style replaces its earlier one, and
        // listeners get it whether or not that face is current.
        mLastStyles.put(style.component, style);
        saveState();

        synchronized (mStyleListeners) {
            // The lock is held across the remote calls, so register and unregister wait until
            // every listener has been called.
            int N = mStyleListeners.size();
            for (int i = 0; i < N; i++) {
                try {
                    mStyleListeners.get(i).onStyleChanged(style);
                } catch (RemoteException e) {
                    Log.w(TAG, "couldn't notify style listener", e);
                    // NOT removing the listener.
                }
            }
        }
    }

    // Records the current watch face and persists it.
    private void setCurrentWatchFace(ComponentName component) {
        mCurrentFace = component;
        saveState();
    }

    private boolean checkCallingComponent(String reqPackage) {
        // A uid can own several packages; the caller passes if any of them matches. A null array
        // means the uid has no packages.
        String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packages != null) {
            for (String allowedPackage: packages) {
                if (reqPackage.equals(allowedPackage)) {
                    return true;
                }
            }
            return false;
        } else {
            Log.w(TAG, "uid that doesn't exist tried to bind to home background service");
            return false;
        }
    }

    private class HomeBackgroundServiceStub extends IHomeBackgroundService.Stub {

        @Override
        public void setStyle(WatchFaceStyle style) {
            // A caller may set styles only for components in a package its uid owns.
            if (!checkCallingComponent(style.component.getPackageName())) {
                throw new SecurityException("calling uid " + Binder.getCallingUid()
                        + " is not authorized to set styles on component " + style.component);
            }

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "got style for watch face " + style.component);
            }
            // Cleared after the check so the check sees the remote caller, while storing, saving
            // and notifying run as this service; finally restores the caller even on an exception.
            long token = clearCallingIdentity();
            try {
                HomeBackgroundService.this.setStyle(style);
            } finally {
                restoreCallingIdentity(token);
            }
        }
    }

    private void checkIsClockwork() {
        // Passes only when the calling uid owns this service's own package.
        if (!checkCallingComponent(getPackageName())) {
            throw new SecurityException("only clockwork components can call this method");
        }
    }

    private class InternalStyleServiceStub extends IInternalStyleService.Stub {
        @Override
        public void onPeekCardShowing(Rect cardRect) {
            checkIsClockwork();
            long token = clearCallingIdentity();
            try {
                // Each peek card call sends this same action with one extra, here the rectangle as
                // a flattened string; only receivers holding the given permission get it.
                Intent intent = new Intent("com.google.android.clockwork.home.action.BACKGROUND_ACTION")
                        .putExtra("card_location", cardRect.flattenToString());
                HomeBackgroundService.this.sendBroadcast(intent,
                        "com.google.android.permission.PROVIDES_BACKGROUND");
            } finally {
                restoreCallingIdentity(token);
            }
        }

        @Override
        public void onPeekCardProgressChanged(float progress) {
            checkIsClockwork();
            long token = clearCallingIdentity();
            try {
                Intent intent = new Intent("com.google.android.clockwork.home.action.BACKGROUND_ACTION")
                        .putExtra("card_progress", progress);
                HomeBackgroundService.this.sendBroadcast(intent,
                        "com.google.android.permission.PROVIDES_BACKGROUND");
            } finally {
                restoreCallingIdentity(token);
            }
        }

        @Override
        public void onPeekCardProgressEnabled(boolean enabled) {
            checkIsClockwork();
            long token = clearCallingIdentity();
            try {
                Intent intent = new Intent("com.google.android.clockwork.home.action.BACKGROUND_ACTION")
                        .putExtra("card_progress_enabled", enabled);
                HomeBackgroundService.this.sendBroadcast(intent,
                        "com.google.android.permission.PROVIDES_BACKGROUND");
            } finally {
                restoreCallingIdentity(token);
            }
        }

        @Override
        public WatchFaceStyle getStyleForComponent(ComponentName component) {
            checkIsClockwork();
            // Null for a component that has never set a style.
            return mLastStyles.get(component);
        }

        @Override
        public WatchFaceStyle getCurrentStyle() {
            checkIsClockwork();
            // Null when no face is current or the current face has not set a style yet.
            return mCurrentFace == null ? null : mLastStyles.get(mCurrentFace);
        }

        @Override
        public ComponentName getCurrentWatchFace() {
            checkIsClockwork();
            return mCurrentFace;
        }

        @Override
        public void setCurrentWatchFace(ComponentName component) {
            checkIsClockwork();
            final long ident = clearCallingIdentity();
            try {
                // Saved at once; listeners are not called for a change of face.
                HomeBackgroundService.this.setCurrentWatchFace(component);
            } finally {
                restoreCallingIdentity(ident);
            }
        }

        @Override
        public void registerStyleListener(IStyleListener listener) {
            checkIsClockwork();
            synchronized (mStyleListeners) {
                mStyleListeners.add(listener);
            }

            // Replay the current face's style to the new listener.
            if (mCurrentFace != null && mLastStyles.containsKey(mCurrentFace)) {
                long token = clearCallingIdentity();
                try {
                    // A failed replay is only logged; the listener stays registered.
                    listener.onStyleChanged(mLastStyles.get(mCurrentFace));
                } catch (RemoteException e) {
                    Log.w(TAG, "couldn't initialize listener", e);
                } finally {
                    restoreCallingIdentity(token);
                }
            }
        }

        @Override
        public void unregisterStyleListener(IStyleListener listener) {
            checkIsClockwork();
            synchronized (mStyleListeners) {
                int N = mStyleListeners.size();
                for (int i = 0; i < N; i++) {
                    // Matched by the underlying binder rather than the listener object, so the
                    // listener passed in need not be the same object that was registered; only the
                    // first match is removed, and an unknown listener is ignored.
                    if (mStyleListeners.get(i).asBinder() == listener.asBinder()) {
                        mStyleListeners.remove(i);
                        return;
                    }
                }
            }
        }
    }
}
