/*
 * Logs a message at error level under the tag face.
 */
package com.tm.face.utils;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        Log.e("face", msg);
    }
}
