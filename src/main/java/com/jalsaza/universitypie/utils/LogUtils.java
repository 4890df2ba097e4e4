/*
 * Forwards debug messages to Log.d with the given tag.
 */
package com.jalsaza.universitypie.utils;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
