/*
 * Methods the page calls from script. Each one forwards to an activity-side interface when one is
 * set and does nothing otherwise. Quit and navigation go to QuitInterface, payment calls to
 * WebPayInterface, and login messages and pay completion to ILogin; the setters are called when
 * the WebView is linked to an activity. invokePay also stores the last order's id, pay way and
 * amount in static fields, so any code can read them without an instance.
 */
package com.brivovex.sdk.union.ui.webview;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.pay.PayFactory;
import com.brivovex.sdk.union.ui.iapi.ILogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页调用的原生接口(window.android)
 */
public class JavaInterface {
    /**
     * These fields are static, so the last order is shared by all instances and outlives the page;
     * each invokePay overwrites them.
     */
    private static String transactionId;
    private static String payType;
    private static float totalFee;
    private QuitInterface quitInterface;
    private WebPayInterface webPayInterface;
    private ILogin login;

    public interface QuitInterface {
        void onQuit();

        void back2Game();

        void back2LastPage();
    }

    public interface WebPayInterface {
        void invokePay(int payType, String data);

        void onPayResult(int resultCode);

        void showPayQuitDialog();

        ValueCallback<Uri> getUploadMessage();

        void setUploadMessage(ValueCallback<Uri> uploadMessage);

        ValueCallback<Uri[]> getUploadMessageAboveL();

        void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL);
    }

    public static String getCurProcessName(Context context) {
        // The process name is found by matching this pid against the running processes; the result
        // is null when the pid isn't listed.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public static String getTransactionId() {
        return transactionId;
    }

    public static String getPayType() {
        return payType;
    }

    public static float getTotalFee() {
        return totalFee;
    }

    void setQuitInterface(QuitInterface quitInterface) {
        this.quitInterface = quitInterface;
    }

    void setWebPayInterface(WebPayInterface webPayInterface) {
        this.webPayInterface = webPayInterface;
    }

    public void setLogin(ILogin login) {
        this.login = login;
    }

    /**
     * Script calls run on a WebView background thread rather than the main thread, so
     * implementations must post any UI work themselves.
     */
    @JavascriptInterface
    public void quit() {
        if (quitInterface != null) {
            quitInterface.onQuit();
        }
    }

    @JavascriptInterface
    public void back2Game() {
        if (quitInterface != null) {
            quitInterface.back2Game();
        }
    }

    @JavascriptInterface
    public void back2LastPage() {
        if (quitInterface != null) {
            quitInterface.back2LastPage();
        }
    }

    /** 记下订单号、支付方式与金额, 交给页面所在的activity支付 */
    @JavascriptInterface
    public void invokePay(int payType, String data) {
        // The pay way is set even when the order JSON fails to parse; the id and amount then keep
        // the previous order's values.
        JavaInterface.payType = PayFactory.getInstance().getPayWay(payType);
        try {
            JSONObject order = new JSONObject(data);
            transactionId = order.optString("order_sn");
            // A missing or non-numeric total_fee stores 0; a value of 6.5 is stored as 6.5f.
            totalFee = (float) order.optDouble("total_fee", 0);
        } catch (JSONException e) {
            Log.e("JavaInterface, invokePay: " + e.getMessage());
        }
        if (webPayInterface != null) {
            // The numeric type and raw data are passed on unchanged, not the parsed fields.
            webPayInterface.invokePay(payType, data);
        }
    }

    @JavascriptInterface
    public void onPayResult(int resultCode) {
        if (webPayInterface != null) {
            webPayInterface.onPayResult(resultCode);
        }
    }

    @JavascriptInterface
    public void showPayQuitDialog() {
        if (webPayInterface != null) {
            webPayInterface.showPayQuitDialog();
        }
    }

    @JavascriptInterface
    public void handleMessage(String data) {
        if (login != null) {
            login.handleMessage(data);
        }
    }

    @JavascriptInterface
    public void payFinish() {
        if (login != null) {
            login.payFinish();
        }
    }
}
