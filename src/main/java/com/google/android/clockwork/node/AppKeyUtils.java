/*
 * Builds an AppKey for an installed package from the package manager's signature data.
 */
package com.google.android.clockwork.node;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppKeyUtils {
    private static final String TAG = "AppKeyUtils";

    private AppKeyUtils() {
    }

    /**
     * Returns the key of the installed package {@code packageName}: its name and the lowercase hex
     * SHA-1 of its first signing certificate ("" when it has none), or null if not installed.
     */
    public static AppKey makeAppKey(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES is needed for packageInfo.signatures to be filled in.
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Package not installed: " + packageName);
            return null;
        }
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null || signatures.length == 0) {
            return AppKey.of(packageName, "");
        }
        try {
            // Only the first certificate is hashed, so an app with several certificates is keyed
            // by the first alone.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two lowercase hex digits, with negative bytes taken as unsigned:
                // 0x0f gives "0f" and -1 gives "ff". The 20-byte SHA-1 therefore becomes 40
                // characters.
                hex.append(String.format("%02x", b));
            }
            return AppKey.of(packageName, hex.toString());
        } catch (NoSuchAlgorithmException e) {
            // Unchecked, so callers need not handle a missing SHA1 provider.
            throw new IllegalStateException("proper crypto support not installed", e);
        }
    }
}
