// Stand-in for Guava's com.google.common.base.Splitter: splitting on a fixed separator, optionally trimming and dropping empty pieces.
package com.google.common.base;

import java.util.ArrayList;
import java.util.List;

public final class Splitter {
    private final String mSeparator;
    private final boolean mOmitEmptyStrings;
    private final boolean mTrimResults;

    private Splitter(String separator, boolean omitEmptyStrings, boolean trimResults) {
        mSeparator = separator;
        mOmitEmptyStrings = omitEmptyStrings;
        mTrimResults = trimResults;
    }

    public static Splitter on(String separator) {
        if (separator.length() == 0) {
            throw new IllegalArgumentException("The separator may not be the empty string.");
        }
        return new Splitter(separator, false, false);
    }

    public Splitter omitEmptyStrings() {
        return new Splitter(mSeparator, true, mTrimResults);
    }

    public Splitter trimResults() {
        return new Splitter(mSeparator, mOmitEmptyStrings, true);
    }

    /** Pieces are trimmed first, so with both options a blank piece is dropped too. */
    public Iterable<String> split(CharSequence sequence) {
        // Splits now, while Guava splits lazily on iteration and so sees later edits to a mutable
        // sequence.
        String s = sequence.toString();
        List<String> result = new ArrayList<String>();
        int start = 0;
        while (true) {
            int end = s.indexOf(mSeparator, start);
            String piece = s.substring(start, end < 0 ? s.length() : end);
            if (mTrimResults) {
                // String.trim strips chars through U+0020; Guava trims Unicode whitespace.
                piece = piece.trim();
            }
            if (!(mOmitEmptyStrings && piece.isEmpty())) {
                result.add(piece);
            }
            if (end < 0) {
                return result;
            }
            start = end + mSeparator.length();
        }
    }
}
