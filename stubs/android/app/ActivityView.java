// Stand-in for the framework's android.app.ActivityView (gone at API 35): a plain ViewGroup that launches the activity it is given.
package android.app;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

public class ActivityView extends ViewGroup {
    private static final String TAG = "ActivityView";

    public ActivityView(Context context) {
        this(context, null, 0);
    }

    public ActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startActivity(Intent intent) {
        // Starts the activity in its own window; the framework ActivityView shows it embedded
        // inside this view.
        getContext().startActivity(intent);
    }

    public void startActivity(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "Display intent was cancelled", e);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children fill the view.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
