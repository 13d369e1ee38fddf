/*
 * Drives one payment at a time. invokePay checks the network and returns web pay addresses to the
 * page. Otherwise it launches an app that handles the pay URL and keeps the callback in
 * pendingPay. The result arrives through onActivityResult or, when the app returns none, through
 * onResume. Whichever runs first clears pendingPay, so the callback fires once, and the host
 * activity must forward both calls.
 */
package com.brivovex.sdk.union.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.util.IntenetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付: 网页支付地址交给页面加载(38), 其他地址由手机上的支付应用完成(35 交给联运服务器确认, 33 失败), 无网络36
 */
public final class PayManager {
    private static final PayManager INSTANCE = new PayManager();
    private static final int REQUEST_PAY = 10001;
    private ICallback payCallback;
    /**
     * Holds one slot only: a second invokePay before the first settles replaces the earlier
     * callback, which then never fires.
     */
    private ICallback pendingPay;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /** 游戏在UnionSDK.init时给的回调 */
    public ICallback getPayCallback() {
        return payCallback;
    }

    public void setPayCallback(ICallback payCallback) {
        this.payCallback = payCallback;
    }

    public void invokePay(Activity activity, int payType, String payWay, JSONObject order, ICallback callback) throws JSONException {
        Log.i("PayManager, invokePay payType: " + payType + ", payWay: " + payWay);
        // A network kind of "none" ends the call with 36 and no data.
        if ("none".equals(IntenetUtil.getNetwork(activity))) {
            callback.onFinished(36, null);
            return;
        }
        String payUrl = order.getString("pay_url");
        // For example, an https address returns 38 with the URL under "order"; any other scheme is
        // opened as an intent.
        if (payUrl.startsWith("http://") || payUrl.startsWith("https://")) {
            callback.onFinished(38, new JSONObject().put("order", payUrl));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onFinished(33, new JSONObject().put("msg", "未安装支付应用"));
            return;
        }
        pendingPay = callback;
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    /** 支付应用的结果: 成功由联运服务器确认订单(35), 否则支付取消(33) */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or arriving after onResume already settled the
        // payment, are ignored.
        if (requestCode != REQUEST_PAY || pendingPay == null) {
            return;
        }
        ICallback callback = pendingPay;
        pendingPay = null;
        if (resultCode == Activity.RESULT_OK) {
            callback.onFinished(35, null);
        } else {
            try {
                callback.onFinished(33, new JSONObject().put("msg", "支付取消"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** 支付应用没有回结果就回到了页面: 由联运服务器确认订单 */
    public void onResume(Context context) {
        if (pendingPay != null) {
            ICallback callback = pendingPay;
            pendingPay = null;
            callback.onFinished(35, null);
        }
    }
}
