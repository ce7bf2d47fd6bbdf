/*
 * Static helpers for asset bytes and for blurred, rescaled bitmaps. getAssetFileAsBytes copies an
 * asset stream into memory. createBlurredBackground blurs a bitmap in place with RenderScript,
 * then resamples it with a bicubic script to a target height, keeping the aspect ratio.
 */
package com.google.android.clockwork.home.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

  public static byte[] getAssetFileAsBytes(AssetManager assetManager, String fileName)
      throws IOException {
    InputStream inputStream = null;
    ByteArrayOutputStream outbs = new ByteArrayOutputStream();

    try {
      inputStream = new BufferedInputStream(assetManager.open(fileName));

      byte[] buffer = new byte[4096];
      int readLen;
      // Reads 4096-byte chunks until read returns -1; an empty asset yields an empty array.
      while ((readLen = inputStream.read(buffer)) != -1) {
        outbs.write(buffer, 0, readLen);
      }
    } finally {
      // The stream is closed even when a read throws; if open fails, the exception passes on with
      // nothing to close.
      if (inputStream != null) {
        inputStream.close();
      }
    }
    return outbs.toByteArray();
  }

  public static Bitmap createBlurredBackground(Context context, Bitmap bitmap, int blurRadius,
      int targetHeight) {
    if (null == bitmap) {
      throw new RuntimeException("bitmap to blur is NULL");
    }

    final float xScale = (float) bitmap.getWidth() / bitmap.getHeight();
    // Example: a 400x300 bitmap with targetHeight 150 gives xScale 1.333 and targetWidth
    // round(200.0) = 200.
    final int targetWidth = Math.round(targetHeight * xScale);

    RenderScript rs = RenderScript.create(context);
    Allocation input = Allocation.createFromBitmap(rs, bitmap);
    Allocation output = Allocation.createTyped(rs, input.getType());
    // U8_4 sets the blur for four 8-bit channels per pixel; the intrinsic's radius must lie in (0,
    // 25].
    ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    script.setInput(input);
    script.setRadius(blurRadius);
    script.forEach(output);
    // The blurred pixels overwrite the passed bitmap, so the caller's bitmap changes.
    output.copyTo(bitmap);

    Bitmap scaledBitmap;
    if (targetWidth == bitmap.getWidth()) {
      scaledBitmap = Bitmap.createBitmap(bitmap);
    } else {
      scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
    }
    if (null == scaledBitmap) {
      throw new RuntimeException("could not resize bitmap");
    }

    // A fresh allocation from the now blurred bitmap serves as the resampling source.
    input = Allocation.createFromBitmap(rs, bitmap);
    output = Allocation.createFromBitmap(rs, scaledBitmap);

    ScriptC_bicubic bicubic = new ScriptC_bicubic(rs);
    bicubic.set_gIn(input);
    bicubic.set_gWidthIn(bitmap.getWidth());
    bicubic.set_gHeightIn(bitmap.getHeight());
    bicubic.set_gOut(output);
    bicubic.set_gWidthOut(targetWidth);
    bicubic.set_gHeightOut(targetHeight);
    // Input and output sizes are set before setScale is invoked and the kernel runs.
    bicubic.invoke_setScale();
    bicubic.forEach_root(output);
    output.copyTo(scaledBitmap);
    // Frees the RenderScript context once the result has been copied out.
    rs.destroy();
    return scaledBitmap;
  }

}
