/* Stand-in for the Toutiao analytics SDK's standard events (see TeaAgent): logged, not sent. */
package com.ss.android.common.lib;

import android.util.Log;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {
    public static void setLogin(String type, boolean success) {
        Log.i(TeaAgent.TAG, "login " + type + " " + success);
    }

    public static void setRegister(String type, boolean success) {
        Log.i(TeaAgent.TAG, "register " + type + " " + success);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int quantity,
                                   String paymentChannel, String currency, boolean success, int amount) {
        Log.i(TeaAgent.TAG, "purchase " + contentType + " " + contentName + " " + contentId + " " + quantity + " "
                + paymentChannel + " " + currency + " " + success + " " + amount);
    }
}
