/*
 * Stateless static helpers for bitmaps: a test for whether an image is grey-only, a square bitmap
 * filled with one colour, and decoding of encoded image bytes. The private constructor prevents
 * instances.
 */
package com.google.android.clockwork.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Bitmap helpers.
 */
public final class ImageUtils {

    /** Largest channel spread that still counts as grey. */
    private static final int GREY_TOLERANCE = 20;

    private ImageUtils() {
    }

    /**
     * True if every visible pixel is a shade of grey, as in a single-colour glyph on a
     * transparent ground.
     */
    public static boolean isMonochrome(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Every pixel is copied into one array of width*height ints before the check begins.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pixel : pixels) {
            // Only fully transparent pixels are skipped; partly transparent ones are still
            // checked. A bitmap with no visible pixels counts as monochrome.
            if (Color.alpha(pixel) == 0) {
                continue;
            }
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);
            // For example, (100,110,120) has a spread of 20 and counts as grey, while
            // (100,110,121) has a spread of 21 and fails.
            int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
            if (spread > GREY_TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    /** A square bitmap of the given side in pixels, filled with one colour. */
    public static Bitmap createSolidBackground(int sizePx, int color) {
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Decodes encoded image bytes; null if they are not an image. */
    public static Bitmap toBitmap(byte[] data) {
        // data must be non-null, since its length is read before any decoding.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
