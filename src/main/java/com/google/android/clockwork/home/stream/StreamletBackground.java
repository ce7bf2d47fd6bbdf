/*
 * A view that paints up to two StreamletBackgroundImage layers, the first under the second, and
 * then a black veil whose alpha grows as brightness falls. Each setter on the view stores its
 * value and invalidates, and onDraw recomputes everything from the current fields. The setters on
 * StreamletBackgroundImage itself do not invalidate, so a caller that changes an image's position
 * or alpha must trigger the redraw some other way.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Draws a streamlet's background: up to two images, moved vertically with the card and dimmed by
 * the brightness.
 */
public class StreamletBackground extends View {

    /**
     * One background image with its horizontal position and alpha. The position is in pages: an
     * image with several stops pans across its spare width from the first stop to the last, and
     * an image with one stop moves by a full width per page.
     */
    public static class StreamletBackgroundImage {
        private BitmapDrawable mImage;
        private int mHorizontalStops = 1;
        private float mPositionX = 0f;
        private float mAlpha = 1f;
        /**
         * Reused for every draw, so drawing allocates nothing per frame.
         */
        private final RectF mDest = new RectF();

        public StreamletBackgroundImage() {
        }

        public void setImage(BitmapDrawable image) {
            mImage = image;
        }

        public void setHorizontalStops(int stops) {
            mHorizontalStops = stops;
        }

        public void setPositionX(float positionX) {
            mPositionX = positionX;
        }

        public void setPositionAndAlpha(float positionX, float alpha) {
            mPositionX = positionX;
            mAlpha = alpha;
        }

        public void setAlpha(float alpha) {
            mAlpha = alpha;
        }

        /** Draws the image scaled to cover width x height. */
        void draw(Canvas canvas, int width, int height, Paint paint) {
            // Nothing is drawn when the image or its bitmap is missing, or when alpha is zero or
            // below.
            if (mImage == null || mImage.getBitmap() == null || mAlpha <= 0f) {
                return;
            }
            Bitmap bitmap = mImage.getBitmap();
            // The larger ratio makes the image cover the view on both axes and crops the other
            // one. For example, a 100x50 bitmap in a 200x200 view gets scale max(2, 4) = 4,
            // becoming 400x200, which is 200 px wider than the view.
            float scale = Math.max((float) width / bitmap.getWidth(),
                    (float) height / bitmap.getHeight());
            float scaledWidth = bitmap.getWidth() * scale;
            float scaledHeight = bitmap.getHeight() * scale;
            float left;
            if (mHorizontalStops > 1) {
                // With stops, the position runs from 0 at the first stop to stops-1 at the last.
                // With 3 stops and position 1, progress is 0.5, so the 400 px image above gets
                // left -100, halfway through its spare width. Positions beyond either end are
                // clamped.
                float progress = MathUtil.clamp(mPositionX / (mHorizontalStops - 1), 0f, 1f);
                left = -(scaledWidth - width) * progress;
            } else {
                // With one stop the image is centred and then moved left one view width per unit
                // of position. The 400 px image in a 200 px view has left -100 at position 0 and
                // -300 at position 1.
                left = (width - scaledWidth) / 2f - mPositionX * width;
            }
            // Always centred vertically; vertical movement comes only from the canvas translation
            // in onDraw.
            float top = (height - scaledHeight) / 2f;
            mDest.set(left, top, left + scaledWidth, top + scaledHeight);
            // The paint is shared, so its alpha is set on every draw and each image keeps its own
            // alpha instead of the last one used.
            paint.setAlpha(Math.round(255 * MathUtil.clamp(mAlpha, 0f, 1f)));
            canvas.drawBitmap(bitmap, null, mDest, paint);
        }
    }

    /**
     * Bitmap filtering smooths the scaled images.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private StreamletBackgroundImage mFirst;
    private StreamletBackgroundImage mSecond;
    private float mPositionY = 0f;
    private float mBrightness = 1f;

    public StreamletBackground(Context context) {
        super(context);
    }

    /** The vertical offset in screens: 1 moves the background up by a full height. */
    public void setBackgroundPositionY(float positionY) {
        mPositionY = positionY;
        invalidate();
    }

    /** 1 draws the images as they are, 0 draws black. */
    public void setBackgroundBrightness(float brightness) {
        mBrightness = brightness;
        invalidate();
    }

    public void setImages(StreamletBackgroundImage first, StreamletBackgroundImage second) {
        mFirst = first;
        mSecond = second;
        invalidate();
    }

    public void setImage(StreamletBackgroundImage image) {
        setImages(image, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.save();
        // A positionY of 0.5 shifts everything up by half the height. The clip below is set in the
        // translated coordinates, so it moves with the images and the veil.
        canvas.translate(0, -mPositionY * height);
        canvas.clipRect(0, 0, width, height);
        if (mFirst != null) {
            mFirst.draw(canvas, width, height, mPaint);
        }
        if (mSecond != null) {
            mSecond.draw(canvas, width, height, mPaint);
        }
        // Brightness 0.75 gives dim = round(255 * 0.25) = 64, a quarter-opaque black over the
        // images. Values outside 0..1 are clamped first, so brightness 1 or more draws no veil.
        int dim = Math.round(255 * (1f - MathUtil.clamp(mBrightness, 0f, 1f)));
        if (dim > 0) {
            canvas.drawColor(Color.argb(dim, 0, 0, 0));
        }
        // Undoes the translation and clip taken by save above.
        canvas.restore();
    }
}
