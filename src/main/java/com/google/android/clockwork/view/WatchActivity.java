package com.google.android.clockwork.view;

import android.app.Activity;

/**
 * Base class for the watch's own activities.
 */
public class WatchActivity extends Activity {
}
