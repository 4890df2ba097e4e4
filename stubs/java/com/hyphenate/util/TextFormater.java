// Stand-in for Hyphenate's TextFormater (com.hyphenate.util): a file size as text.
package com.hyphenate.util;

import java.util.Locale;

public class TextFormater {

    public static String getDataSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fGB", size / 1024f / 1024f / 1024f);
    }
}
