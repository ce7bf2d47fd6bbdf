/*
 * Immutable value type for an app's identity across nodes, compared by both fields and usable as a
 * hash key.
 */
package com.google.android.clockwork.node;

/**
 * Identifies an app on every node: its package name and the digest of its signing certificate.
 */
public final class AppKey {
    public final String packageName;
    public final String signatureDigest;

    private AppKey(String packageName, String signatureDigest) {
        this.packageName = packageName;
        // Null becomes "", so a missing digest and an empty one are equal and equals and hashCode
        // never meet null here. packageName has no such guard and must not be null.
        this.signatureDigest = signatureDigest == null ? "" : signatureDigest;
    }

    public static AppKey of(String packageName, String signatureDigest) {
        return new AppKey(packageName, signatureDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppKey)) {
            return false;
        }
        AppKey other = (AppKey) o;
        return packageName.equals(other.packageName)
                && signatureDigest.equals(other.signatureDigest);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal keys always hash alike.
        return packageName.hashCode() * 31 + signatureDigest.hashCode();
    }

    @Override
    public String toString() {
        return "AppKey[" + packageName + "," + signatureDigest + "]";
    }
}
