/*
 * Logs a throwable at error level, with its string form as the message.
 */
package com.lb.library;

import android.util.Log;

public class Logger {

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
