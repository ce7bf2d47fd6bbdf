/*
 * Base for one row of the stream. It keeps the item id and a StreamletLayout that the constructor
 * creates with a reference back to this streamlet. Subclasses fill that layout from
 * onStreamItemChange through setPages, setPageStack and setStreamBackground. The lifecycle, scroll
 * and focus hooks do nothing here, so a subclass overrides only the ones it needs.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.stream.StreamItemId;

import java.util.List;

/**
 * The presentation of one stream item (or one bundle of items) as a row of pages in the stream.
 * The layout is built here, before a subclass fills it from its item.
 */
public abstract class Streamlet {

    private final StreamItemId mStreamItemId;
    private final StreamletLayout mView;
    /**
     * Starts true, so a streamlet can be dismissed unless something turns this off.
     */
    private boolean mDismissable = true;

    public Streamlet(Context context, StreamItemId streamItemId) {
        mStreamItemId = streamItemId;
        // Assigned in the base constructor, which runs before any subclass constructor, so a
        // subclass may already call setPages from its own constructor.
        mView = new StreamletLayout(context, this);
    }

    public StreamletLayout getView() {
        return mView;
    }

    public StreamItemId getStreamItemId() {
        return mStreamItemId;
    }

    public boolean isDismissable() {
        return mDismissable;
    }

    public void setDismissable(boolean dismissable) {
        mDismissable = dismissable;
    }

    protected void setPages(List<StreamletPage> pages) {
        mView.setPages(pages);
    }

    /**
     * stack holds one list of pages per flow, and actions go to the layout along with it.
     */
    protected void setPageStack(List<List<StreamletPage>> stack, List<StreamletPage> actions) {
        mView.setPageStack(stack, actions);
    }

    protected void setStreamBackground(Drawable background) {
        mView.setStreamBackground(background);
    }

    /**
     * Rebuilds the pages from the item and the items bundled with it.
     */
    public abstract void onStreamItemChange(StreamItem item, List<StreamItem> bundledItems);

    /**
     * The hooks from here down are empty, so an override need not call super.
     */
    public void onAttached() {
    }

    public void onDetached() {
    }

    public void onVisible() {
    }

    public void onHidden() {
    }

    public void onScrolling(float positionRelativeToMain) {
    }

    public void onFocused() {
    }
}
