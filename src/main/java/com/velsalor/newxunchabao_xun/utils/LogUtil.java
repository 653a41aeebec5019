/*
 * Writes info logs under one fixed tag and splits long text into pieces that logcat will keep.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "xunchabao";
    //logcat 单条上限约 4k
    private static final int MAX_LENGTH = 3000;

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    //长文本分段打印
    public static void showAll(String msg) {
        // A 7000-character message prints as pieces of 3000, 3000 and 1000; null prints "null",
        // and "" prints nothing.
        String str = String.valueOf(msg);
        for (int start = 0; start < str.length(); start += MAX_LENGTH) {
            Log.i(TAG, str.substring(start, Math.min(str.length(), start + MAX_LENGTH)));
        }
    }
}
