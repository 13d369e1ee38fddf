/*
 * Thin wrapper that writes SDK messages to Android's log under one fixed tag, so all SDK output
 * can be filtered together.
 */
package com.brivovex.sdk.union.common;

/**
 * SDK日志
 */
public final class Log {
    private static final String TAG = "UnionSDK";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
