/*
 * A page whose root view is a StreamletCardStackView created in buildRootView. The constructor
 * hands that view the flows and actions first and the marshall layout second. Collapse and the
 * ambient mode calls are passed straight on to it. Bounds and peek height come from the whole root
 * view.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

/**
 * A page that shows several flows of pages as a stack of cards. Tapping fans the stack; the pages
 * of the chosen card's flow, or the stack's actions, go to the right of it in the marshall.
 */
public class StreamletCardStack extends StreamletPage {

    public StreamletCardStack(Context context, List<List<StreamletPage>> flows,
            List<StreamletPage> actions, StreamletLayout marshall) {
        super(context);
        // The stack is filled before the marshall is known: this page has no index in it yet, so
        // no pages may be placed "to the right" of it.
        getStackView().setStack(flows, actions);
        getStackView().setMarshall(marshall);
    }

    @Override
    protected View buildRootView(Context context) {
        return new StreamletCardStackView(context, this);
    }

    private StreamletCardStackView getStackView() {
        return (StreamletCardStackView) mView;
    }

    /**
     * Every getPrimaryBounds call reuses this Rect, so callers must not hold on to the returned
     * value across calls.
     */
    private final Rect mPrimaryBounds = new Rect();

    /** The stack as it is now, fanned or not, in the page's coordinates. */
    @Override
    public Rect getPrimaryBounds() {
        // Starts at 0,0 because it uses the view's own size, whereas StreamletCard reads its
        // frame's position.
        mPrimaryBounds.set(0, 0, mView.getWidth(), mView.getHeight());
        return mPrimaryBounds;
    }

    /** The whole stack peeks, up to the style's limit; -1 before it is measured. */
    @Override
    public int getContentPeekHeight() {
        int height = mView.getMeasuredHeight();
        return height > 0 ? height : -1;
    }

    @Override
    public void collapse() {
        // Fanning and folding are handled entirely by the stack view.
        getStackView().collapse();
    }

    @Override
    public void onEnterAmbientMode() {
        getStackView().onEnterAmbientMode();
    }

    @Override
    public void onExitAmbientMode() {
        getStackView().onExitAmbientMode();
    }
}
