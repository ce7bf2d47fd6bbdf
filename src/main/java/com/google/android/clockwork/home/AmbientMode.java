/*
 * Shows the home stream as a dream. On attach it puts the shared StreamLayout into ambient mode,
 * draws it once into a bitmap and shows that bitmap in a non-interactive, fullscreen, dimmed
 * window. When the layout next reports a draw, the bitmap is refreshed and the layout leaves
 * ambient mode. The StreamLayout is a static that setStreamLayout must fill before the dream
 * attaches; without it the plain home layout is shown.
 */
package com.google.android.clockwork.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.dreams.DreamService;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.clockwork.home.stream.StreamLayout;
import com.google.android.clockwork.node.logging.ClockworkLogger;
import com.google.common.logging.Cw;

/**
 * Provides ambient mode rendering of the Home stream using DreamService API.
 */

public class AmbientMode extends DreamService implements StreamLayout.OnLayoutListener{
    private static String TAG = "AmbientMode";

    private static StreamLayout sStreamLayout;
    private ImageView mAmbientView;

    @Override
    public void onAttachedToWindow() {
        logScreenStatusEvent(5);
        // During ambient mode, screen is not touch active and the
        // screen is dimmed. If these aren't correctly disabled, some
        // of these could lead to screen from waking up.
        setInteractive(false);
        setFullscreen(true);
        setContentView(R.layout.home_layout);
        setScreenBright(false);

        if (sStreamLayout != null) {
            sStreamLayout.enterAmbientMode();
            // Registering as listener makes onLayoutDrawn refresh the snapshot once the layout has
            // redrawn in ambient mode.
            sStreamLayout.setOnLayoutListener(this);

            mAmbientView = new ImageView(this);
            updateAmbientView();
            setContentView(mAmbientView);
        } else {
            Log.e(TAG, "AmbientMode StreamLayout never set, falling back to home_layout");
            setContentView(R.layout.home_layout);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        logScreenStatusEvent(6);
        // onLayoutDrawn may already have exited ambient mode and removed the listener, so both are
        // done here only while the layout still reports ambient mode.
        if (sStreamLayout != null && sStreamLayout.isInAmbientMode()) {
            sStreamLayout.exitAmbientMode();
            sStreamLayout.removeOnLayoutListener();
        }
    }

    public static void logScreenStatusEvent(int screenStatusEvent) {
        Cw.CwEvent cwEvent = new Cw.CwEvent();
        cwEvent.systemLog = new Cw.CwSystemLog();
        cwEvent.systemLog.screenStatus = screenStatusEvent;
        ClockworkLogger.getInstance().logEvent(cwEvent);
    }

    public static void setStreamLayout(StreamLayout streamLayout) {
        sStreamLayout = streamLayout;
    }

    private void updateAmbientView() {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // The bitmap matches the layout's current size at four bytes per pixel, so 320 by 320
        // takes 409,600 bytes. The layout needs a nonzero width and height at this point.
        Bitmap bmp = Bitmap.createBitmap(sStreamLayout.getWidth(), sStreamLayout.getHeight(), conf);
        Canvas canvas = new Canvas(bmp);
        sStreamLayout.draw(canvas);
        mAmbientView.setImageBitmap(bmp);
    }

    @Override
    public void onLayoutDrawn() {
        updateAmbientView();
        sStreamLayout.removeOnLayoutListener();
        sStreamLayout.exitAmbientMode();
    }
}
