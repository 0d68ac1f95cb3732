package com.safedk.android.utils;

import android.util.Log;

/** Stand-in for SafeDK's logger (not served by any registry): writes the line to Logcat. */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
