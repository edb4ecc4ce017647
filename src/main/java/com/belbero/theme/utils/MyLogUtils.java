/*
 * Info logs under one tag; String.valueOf turns a null message into "null".
 */
package com.belbero.theme.utils;

import android.util.Log;

public class MyLogUtils {

    private static final String TAG = "belbero";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
