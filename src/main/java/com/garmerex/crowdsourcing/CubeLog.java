/*
 * Thin wrapper over android.util.Log that writes every message under the tag "3SC". Only debug
 * output depends on the static ENABLE_LOGS switch; info, warning and error messages are always
 * written.
 */
package com.garmerex.crowdsourcing;

import android.util.Log;

public class CubeLog {

    public static boolean ENABLE_LOGS = false;

    public static void d(String msg) {
        if (ENABLE_LOGS) {
            Log.d("3SC", msg);
        }
    }

    public static void i(String msg) {
        Log.i("3SC", msg);
    }

    public static void w(String msg) {
        Log.w("3SC", msg);
    }

    public static void e(Throwable cause) {
        Log.e("3SC", cause.getMessage(), cause);
    }

    public static void e(String msg, Throwable cause) {
        // Make sure exceptions are logged EVERYTIME regardless of the logs config!
        Log.e("3SC", msg, cause);
    }

}
