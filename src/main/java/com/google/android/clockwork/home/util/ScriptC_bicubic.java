// Stands in for the class the build generates from the RenderScript kernel bicubic.rs (not in the tree): bicubic scaling of gIn into gOut, in Java.
package com.google.android.clockwork.home.util;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Scales the bitmap in gIn to the size of gOut with bicubic (Catmull-Rom) interpolation.
 */
public class ScriptC_bicubic {

  /**
   * The source allocation. forEach_root copies it into a bitmap of gWidthIn x gHeightIn, so its
   * size must match those two values.
   */
  private Allocation mIn;
  private Allocation mOut;
  private int mWidthIn;
  private int mHeightIn;
  private int mWidthOut;
  private int mHeightOut;
  /**
   * Set only by invoke_setScale, which must run after all four sizes are set and before
   * forEach_root.
   */
  private float mScaleX;
  private float mScaleY;

  public ScriptC_bicubic(RenderScript rs) {
  }

  public void set_gIn(Allocation in) {
    mIn = in;
  }

  public void set_gOut(Allocation out) {
    mOut = out;
  }

  public void set_gWidthIn(int width) {
    mWidthIn = width;
  }

  public void set_gHeightIn(int height) {
    mHeightIn = height;
  }

  public void set_gWidthOut(int width) {
    mWidthOut = width;
  }

  public void set_gHeightOut(int height) {
    mHeightOut = height;
  }

  /** Source pixels per output pixel on each axis. */
  public void invoke_setScale() {
    // For example, scaling 400 px down to 200 px gives 2 source pixels per output pixel.
    mScaleX = (float) mWidthIn / mWidthOut;
    mScaleY = (float) mHeightIn / mHeightOut;
  }

  /** Fills every pixel of out from gIn. */
  public void forEach_root(Allocation out) {
    Bitmap in = Bitmap.createBitmap(mWidthIn, mHeightIn, Bitmap.Config.ARGB_8888);
    mIn.copyTo(in);
    int[] src = new int[mWidthIn * mHeightIn];
    in.getPixels(src, 0, mWidthIn, 0, 0, mWidthIn, mHeightIn);

    int[] dst = new int[mWidthOut * mHeightOut];
    for (int y = 0; y < mHeightOut; y++) {
      // Pixel centres are mapped onto each other. With scale 2, output row 0 reads source row 0.5
      // and row 1 reads 2.5, so each output pixel lands between the two source pixels it covers.
      float sy = (y + 0.5f) * mScaleY - 0.5f;
      for (int x = 0; x < mWidthOut; x++) {
        float sx = (x + 0.5f) * mScaleX - 0.5f;
        // dst is filled row by row, matching the stride that setPixels is given below.
        dst[y * mWidthOut + x] = sample(src, sx, sy);
      }
    }

    Bitmap result = Bitmap.createBitmap(mWidthOut, mHeightOut, Bitmap.Config.ARGB_8888);
    result.setPixels(dst, 0, mWidthOut, 0, 0, mWidthOut, mHeightOut);
    out.copyFrom(result);
  }

  private int sample(int[] src, float sx, float sy) {
    int x0 = (int) Math.floor(sx);
    int y0 = (int) Math.floor(sy);
    float fx = sx - x0;
    float fy = sy - y0;
    int result = 0;
    // Each 8-bit channel is interpolated on its own over the 4x4 neighbourhood.
    for (int shift = 0; shift < 32; shift += 8) {
      float value = 0;
      for (int j = -1; j <= 2; j++) {
        // Neighbours past an edge reuse the nearest edge pixel, so all 16 taps stay inside src.
        int yy = Math.min(mHeightIn - 1, Math.max(0, y0 + j));
        float row = 0;
        for (int i = -1; i <= 2; i++) {
          int xx = Math.min(mWidthIn - 1, Math.max(0, x0 + i));
          // Shifts 0, 8, 16 and 24 take the blue, green, red and alpha bytes from each ARGB int.
          row += ((src[yy * mWidthIn + xx] >>> shift) & 0xff) * weight(i - fx);
        }
        value += row * weight(j - fy);
      }
      // The kernel's negative lobes can push the sum below 0 or above 255, so it is rounded and
      // clamped.
      int channel = Math.min(255, Math.max(0, Math.round(value)));
      result |= channel << shift;
    }
    return result;
  }

  /** Catmull-Rom kernel (a = -0.5). */
  private static float weight(float d) {
    d = Math.abs(d);
    if (d < 1) {
      // At d = 0.5 this gives 0.5625, and the branch below gives -0.0625 at 1.5. The four weights
      // for a half-pixel offset therefore sum to 1.
      return 1.5f * d * d * d - 2.5f * d * d + 1;
    } else if (d < 2) {
      return -0.5f * d * d * d + 2.5f * d * d - 4 * d + 2;
    }
    return 0;
  }
}
