/* Stand-in for the Toutiao analytics SDK's events (see TeaAgent): logged, not sent. */
package com.ss.android.common.lib;

import android.util.Log;

import com.ss.android.common.applog.TeaAgent;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
        Log.i(TeaAgent.TAG, "onEventV3 " + event + " " + params);
    }
}
