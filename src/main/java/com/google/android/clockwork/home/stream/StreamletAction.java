/*
 * A page built from the streamlet_action layout. The constructor looks up its icon and label views
 * once, and the setters then fill them either from a value or from a resource id. The click
 * listener is set on the root view.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.clockwork.home.R;

/**
 * A page with one action: a round icon button and its label.
 */
public class StreamletAction extends StreamletPage {

    private final ImageView mIcon;
    private final TextView mLabel;

    public StreamletAction(Context context) {
        super(context);
        mIcon = (ImageView) mView.findViewById(R.id.action_icon);
        mLabel = (TextView) mView.findViewById(R.id.action_label);
    }

    @Override
    protected View buildRootView(Context context) {
        // Inflated with no parent, so the layout's root params are not applied until the page is
        // added somewhere.
        return LayoutInflater.from(context).inflate(R.layout.streamlet_action, null);
    }

    /** The whole page is the button. */
    public void setOnClickListener(View.OnClickListener listener) {
        mView.setOnClickListener(listener);
    }

    public void setIcon(Bitmap icon) {
        mIcon.setImageBitmap(icon);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setActionLabel(CharSequence label) {
        mLabel.setText(label);
    }

    public void setActionLabel(int resId) {
        mLabel.setText(resId);
    }

    /** No bounds of its own: the whole page counts. */
    @Override
    public Rect getPrimaryBounds() {
        // Callers get null here rather than a Rect, so they must handle that case.
        return null;
    }

    @Override
    public int getContentPeekHeight() {
        // Always -1, the same value a card returns before it is measured.
        return -1;
    }

    /**
     * Does nothing; an action page keeps one layout.
     */
    @Override
    public void collapse() {
    }
}
