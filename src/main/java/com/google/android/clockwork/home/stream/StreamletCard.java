/*
 * An abstract page that inflates the streamlet_card layout and places a subclass's content view
 * inside its card frame, replacing any earlier content. Whether the icon shows depends on both the
 * overlay flag and setIcon: turning the overlay off hides the icon at once, but turning it on
 * shows nothing until the next setIcon. In ambient mode the frame is drawn through a software
 * layer with an inverting colour filter. Its background is saved on entering and put back on
 * exiting, so the two calls must come in pairs.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.clockwork.home.R;

/**
 * A page that shows content on a card, with an optional app icon over its top edge.
 */
public abstract class StreamletCard extends StreamletPage {

    /** Cards in this style show the streamlet's background behind them. */
    public static final int STYLE_DEFAULT = 0;
    /** Cards in this style stand on a plain black background. */
    public static final int STYLE_PLAIN = 1;

    /**
     * Ambient mode draws the card in inverted colours: dark text on a light card becomes light
     * text on black. Alpha is kept.
     */
    private static final Paint AMBIENT_PAINT = new Paint();
    static {
        // Each of the first three rows maps a channel value c to 255 - c. A white card at 255
        // becomes 0, and dark grey text at 51 becomes 204.
        AMBIENT_PAINT.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0
        })));
    }

    /**
     * Fixed at construction; shouldShowBackground is the method that reads it.
     */
    private final int mStyle;
    private final ViewGroup mCardFrame;
    private final ImageView mIcon;
    private final View mShadow;
    private final Rect mPrimaryBounds = new Rect();
    /**
     * False until setHasIconOverlay(true) is called, so by default setIcon leaves the icon hidden.
     */
    private boolean mHasIconOverlay;
    private boolean mExpandable;
    private boolean mUseBlackBackgroundInAmbient;
    /**
     * The frame's own background, saved when entering ambient mode so exiting can restore it even
     * if it was cleared.
     */
    private Drawable mCardBackground;

    public StreamletCard(Context context) {
        this(context, STYLE_DEFAULT);
    }

    public StreamletCard(Context context, int style) {
        super(context);
        mStyle = style;
        mCardFrame = (ViewGroup) mView.findViewById(R.id.card_frame);
        mIcon = (ImageView) mView.findViewById(R.id.card_icon);
        mShadow = mView.findViewById(R.id.card_shadow);
    }

    @Override
    protected View buildRootView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.streamlet_card, null);
    }

    protected void setContentView(View content) {
        // Removing first keeps exactly one content view in the frame.
        mCardFrame.removeAllViews();
        mCardFrame.addView(content);
    }

    /** Inflates a layout for this card's content without attaching it. */
    protected View inflateContentView(int layoutId) {
        // Passing the frame as parent with attach false lets the layout's own params be built for
        // the frame, while nothing is added until setContentView.
        return LayoutInflater.from(mContext).inflate(layoutId, mCardFrame, false);
    }

    public void setExpandable(boolean expandable) {
        mExpandable = expandable;
    }

    public boolean getHasIconOverlay() {
        return mHasIconOverlay;
    }

    public void setHasIconOverlay(boolean hasIconOverlay) {
        mHasIconOverlay = hasIconOverlay;
        if (!hasIconOverlay) {
            // This only hides the icon. Turning the overlay back on leaves it hidden until setIcon
            // runs again.
            mIcon.setVisibility(View.GONE);
        }
    }

    /** Shows the bitmap as the icon over the card, if the card has an icon overlay. */
    public void setIcon(Bitmap icon) {
        mIcon.setImageBitmap(icon);
        mIcon.setVisibility(mHasIconOverlay ? View.VISIBLE : View.GONE);
    }

    public void hideIcon() {
        mIcon.setVisibility(View.GONE);
    }

    public boolean shouldShowBackground() {
        return mStyle == STYLE_DEFAULT;
    }

    /** Draws a shadow of the given colour behind the card, offset by (dx, dy) pixels. */
    public void showDropShadow(int dx, int dy, int color) {
        mShadow.setTranslationX(dx);
        mShadow.setTranslationY(dy);
        mShadow.setBackgroundColor(color);
        mShadow.setVisibility(View.VISIBLE);
    }

    /**
     * In ambient mode a card is drawn on black if this is set (cards in a stack cover each
     * other), else on nothing.
     */
    public void setUseBlackBackgroundInAmbient(boolean useBlackBackground) {
        mUseBlackBackgroundInAmbient = useBlackBackground;
    }

    @Override
    public void onEnterAmbientMode() {
        // Saved even when the background will be kept, so onExitAmbientMode always restores the
        // same drawable.
        mCardBackground = mCardFrame.getBackground();
        if (!mUseBlackBackgroundInAmbient) {
            mCardFrame.setBackground(null);
        }
        // Drawing the software layer with AMBIENT_PAINT inverts everything in the frame, both
        // content and background.
        mCardFrame.setLayerType(View.LAYER_TYPE_SOFTWARE, AMBIENT_PAINT);
    }

    @Override
    public void onExitAmbientMode() {
        // Must follow onEnterAmbientMode. Before any enter, mCardBackground is null, and the
        // frame's background would be cleared.
        mCardFrame.setLayerType(View.LAYER_TYPE_NONE, null);
        mCardFrame.setBackground(mCardBackground);
    }

    /** The card itself, without the icon above it, in the page's coordinates. */
    @Override
    public Rect getPrimaryBounds() {
        // Reads the frame's position from layout, so the result means something only after layout.
        // The same Rect is overwritten by every call.
        mPrimaryBounds.set(mCardFrame.getLeft(), mCardFrame.getTop(), mCardFrame.getRight(),
                mCardFrame.getBottom());
        return mPrimaryBounds;
    }

    /** The whole card peeks, up to the style's limit; -1 before it is measured. */
    @Override
    public int getContentPeekHeight() {
        // Any measured height that is not positive also gives -1, including an empty frame that
        // has been measured.
        int height = mCardFrame.getMeasuredHeight();
        return height > 0 ? height : -1;
    }

    /**
     * Does nothing for a single card.
     */
    @Override
    public void collapse() {
    }
}
