package com.aliyun.vodplayer.utils;

import android.util.Log;

/**
 * Stand-in for the player SDK's logger: writes to the Android log.
 */
public class VcPlayerLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
