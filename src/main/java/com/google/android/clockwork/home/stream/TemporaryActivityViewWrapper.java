package com.google.android.clockwork.home.stream;

import android.app.ActivityView;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

/**
 * TemporaryActivityViewWrapper is an ActivityView that restarts its display activity whenever its
 * size changes.
 */
public class TemporaryActivityViewWrapper extends ActivityView {
    private Intent mDisplayIntent;

    public TemporaryActivityViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Restart the activity when there is a change to its size.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in width or height restarts the activity; moving the view without
                // resizing it does not.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    restartActivity();
                }
            }
        });
    }

    public TemporaryActivityViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemporaryActivityViewWrapper(Context context) {
        this(context, null, 0);
    }

    public void setDisplayIntent(Intent displayIntent) {
        // A null intent is still stored, so later size changes do nothing, but whatever activity
        // is already shown keeps running.
        mDisplayIntent = displayIntent;
        if (displayIntent != null) {
            startActivity(displayIntent);
        }
    }

    /**
     * Restart the activity that backs this ActivityView.
     */
    public void restartActivity() {
        if (mDisplayIntent != null) {
            // Start the activity again after a short delay, unless the intent was cleared since.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDisplayIntent != null) {
                        startActivity(mDisplayIntent);
                    }
                }
            }, 100);
        }
    }
}
