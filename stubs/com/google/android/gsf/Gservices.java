// Stand-in for com.google.android.gsf.Gservices: there is no services framework on this machine, so every lookup answers the caller's default.
package com.google.android.gsf;

import android.content.ContentResolver;

public class Gservices {
    private Gservices() {}

    public static String getString(ContentResolver resolver, String key, String defValue) {
        // The resolver and key are ignored here, whereas the real Gservices looks the key up
        // through the resolver and falls back to the default only when the key is unset.
        return defValue;
    }

    public static long getLong(ContentResolver resolver, String key, long defValue) {
        return defValue;
    }
}
