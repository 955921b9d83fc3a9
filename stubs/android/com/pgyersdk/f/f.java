package com.pgyersdk.f;

import android.util.Log;

/**
 * Stand-in for the crash/feedback SDK's logger: writes to the Android log.
 */
public class f {
    public static void a(String tag, String message, Throwable t) {
        Log.e(tag, message == null ? "" : message, t);
    }
}
