/*
 * All output goes through write(char[], int, int), which splits the text at each newline and
 * writes the current indent before the first character of every line. mEmptyLine records whether
 * the next character starts a line. The indent is only added when a line's first character
 * arrives, so a change of indent made in the middle of a line takes effect from the next line. For
 * example, with indent "  ", the text "a\nb" comes out as "  a\n  b".
 */
package com.google.android.clockwork.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that starts every line with the current indent.
 */
public class IndentingPrintWriter extends PrintWriter {
    private final String mSingleIndent;
    private final StringBuilder mIndent = new StringBuilder();
    /**
     * Starts as true, so the first write is indented.
     */
    private boolean mEmptyLine = true;

    public IndentingPrintWriter(Writer writer, String singleIndent) {
        super(writer);
        mSingleIndent = singleIndent;
    }

    public void increaseIndent() {
        mIndent.append(mSingleIndent);
    }

    public void decreaseIndent() {
        // The min makes a decrease at zero indent a no-op instead of an error.
        mIndent.delete(0, Math.min(mSingleIndent.length(), mIndent.length()));
    }

    @Override
    public void println() {
        // Goes through write so that the newline sets mEmptyLine. A blank line written this way
        // still receives the indent.
        write('\n');
    }

    @Override
    public void write(int c) {
        write(new char[] { (char) c }, 0, 1);
    }

    @Override
    public void write(String s, int off, int len) {
        char[] buf = new char[len];
        s.getChars(off, off + len, buf, 0);
        write(buf, 0, len);
    }

    @Override
    public void write(char[] buf, int offset, int count) {
        int lineStart = offset;
        int end = offset + count;
        for (int i = offset; i < end; i++) {
            if (buf[i] == '\n') {
                writeIndentIfNeeded();
                // The line is written with its newline included, and the following line will get a
                // fresh indent.
                super.write(buf, lineStart, i - lineStart + 1);
                lineStart = i + 1;
                mEmptyLine = true;
            }
        }
        // When text ends without a newline, mEmptyLine stays false, so the next write continues
        // the same line with no indent.
        if (lineStart != end) {
            writeIndentIfNeeded();
            super.write(buf, lineStart, end - lineStart);
        }
    }

    private void writeIndentIfNeeded() {
        if (mEmptyLine) {
            mEmptyLine = false;
            char[] indent = mIndent.toString().toCharArray();
            super.write(indent, 0, indent.length);
        }
    }
}
