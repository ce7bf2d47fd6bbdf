/*
 * Turns app resources, bitmaps and drawables into assets of PNG bytes, and decodes an asset back
 * into a bitmap by asking the node for its bytes. Resource loading goes through
 * createAssetFromDrawable. That method either reuses a BitmapDrawable's bitmap or draws the
 * drawable onto a new bitmap, so every path ends in createAssetFromBitmap.
 */
package com.google.android.clockwork.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.clockwork.client.AssetManager;

import java.io.ByteArrayOutputStream;

/**
 * Converts images to assets (PNG bytes) and back. Each method gives null when it fails.
 */
public class AssetUtil {
    private static final String TAG = "AssetUtil";

    private AssetUtil() {
    }

    /** Loads the drawable {@code resId} of package {@code packageName} as an asset. */
    public static Asset loadBitmapAssetFromResources(Context context, String packageName,
            int resId) {
        try {
            Resources resources =
                    context.getPackageManager().getResourcesForApplication(packageName);
            // Only a missing package or a missing resource is caught here; any other exception
            // from loading or drawing reaches the caller.
            return createAssetFromDrawable(resources.getDrawable(resId, null));
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            Log.w(TAG, "Cannot load resource " + resId + " of " + packageName, e);
            return null;
        }
    }

    public static Asset createAssetFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the bytes depend only on the
        // bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Asset.createFromBytes(out.toByteArray());
    }

    public static Asset createAssetFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable with no bitmap falls through and is drawn like any other drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return createAssetFromBitmap(((BitmapDrawable) drawable).getBitmap());
        }
        // Drawables with no intrinsic size report -1; clamping to 1 yields a 1x1 bitmap, because
        // createBitmap throws for a width or height of 0 or less.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return createAssetFromBitmap(bitmap);
    }

    /** Fetches the asset's bytes through the node (blocking) and decodes them. */
    public static Bitmap loadBitmapFromAsset(AssetManager assetManager, Asset asset) {
        try {
            byte[] bytes = assetManager.getBytesForAsset(asset);
            // A null reply gives null without decoding; bytes that BitmapFactory cannot decode
            // also give null.
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (RemoteException e) {
            Log.w(TAG, "Cannot load asset " + asset, e);
            return null;
        }
    }
}
