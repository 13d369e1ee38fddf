/*
 * Stand-in for the Toutiao analytics SDK (com.ss.android.common.*), an ad-attribution service that no registry serves
 * and that is not rebuilt: each call is logged with its values under the tag "AppLog", and nothing is sent.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
    public static final String TAG = "AppLog";

    public static void init(TeaConfigBuilder config) {
        Log.i(TAG, "init " + config);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
    }
}
