/*
 * Hosts a web view that loads the page named by the PARAM_URL extra and bridges that page's
 * requests to quit, go back or pay into the SDK's PayManager. invokePay lets only one payment run
 * at a time through a static isPay flag, and closeDialog clears that flag. Payment outcomes reach
 * the pay callback as code 32 for success, 33 for failure or 34 for a user cancel. The back key
 * walks web history, shows a quit-payment dialog on pay pages, or closes the activity. Results
 * from other activities go to PayManager first and then complete any pending file chooser callback
 * for request code 10000.
 */
package com.brivovex.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.brivovex.sdk.union.common.Constants;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.pay.PayFactory;
import com.brivovex.sdk.union.pay.PayManager;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.iapi.IPageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview界面主activity
 */
public class WebViewActivity extends Activity implements JavaInterface.QuitInterface, IPageLoader, JavaInterface.WebPayInterface {
    /**
     * onCreate calls getString on getIntent().getExtras() directly, so a launching intent needs to
     * carry extras.
     */
    public static final String PARAM_URL = "PARAM_URL";

    /**
     * This is the URL the activity was opened with, not the current page; onBackPressed uses it to
     * decide whether this is a pay screen.
     */
    private String url;
    private String transactionId;
    /**
     * Static, so it is shared by every instance and replaced by each onCreate; back2LastPage and
     * the result-38 branch act on whichever web view was created last.
     */
    private static WebViewBase webViewBase;

    /**
     * Set by invokePay and cleared only by closeDialog; while it is true, further invokePay calls
     * are dropped.
     */
    private static boolean isPay = false;

    private static ProgressDialog pay_dialog;


    /**
     * Assigned at the end of onCreate; the pay loading dialog, the unknown-result toast,
     * PayManager.onResume and getContext all use it.
     */
    private static Context mContext;

    /**
     * These accessors hold the pending file chooser callbacks; onActivityResult delivers a result
     * to one of them and then clears it.
     */
    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessageAboveL() {
        return uploadMessageAboveL;
    }

    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        this.uploadMessageAboveL = uploadMessageAboveL;
    }

    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation comes from SdkInfo and is applied before any content is set.
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        webViewBase = new WebViewBase(this);
        webViewBase.setPageLoader(this);

        // On API levels 11 through 16, removes JavaScript interfaces with these three names from
        // the web view; any exception is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webViewBase.removeJavascriptInterface("searchBoxJavaBridge_");
                webViewBase.removeJavascriptInterface("accessibility");
                webViewBase.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Bundle extras = getIntent().getExtras();
        url = extras.getString(PARAM_URL);
        // Shown before the load starts and dismissed by onProgressChanged once progress passes 60.
        progressDialog = ProgressDialog.show(this, null, "努力加载中...");
        webViewBase.loadUrl(url);
        Log.i("webview:" + url);
        setContentView(webViewBase);
        webViewBase.setQuitInterface(this);
        webViewBase.setWebPayInterface(this);


        CookieManager.getInstance().setAcceptThirdPartyCookies(webViewBase, true);

        webViewBase.setLayerType(View.LAYER_TYPE_SOFTWARE, null);     //使用软件绘制

        // mContext is assigned only after setup, so getContext returns the previous instance, or
        // null, until onCreate reaches this point.
        mContext = this;

    }

    /**
     * The quit dialog is reused across showPayQuitDialog calls and is reset to null only by its
     * close button.
     */
    private Dialog dialog;

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        Log.i(getClass().getSimpleName() + ", onBackPressed");

        // The prefix test uses the launch URL. For example, URL_PAY + "?id=1" is longer than
        // URL_PAY and its first payUrlLen characters match, so the quit dialog appears. A URL
        // exactly equal to URL_PAY is not longer, so it falls through to super.
        int payUrlLen = COMMON_URL.URL_PAY.length();

        // Web history takes priority, except on user center pages, where the back key never
        // navigates inside the web view.
        if (webViewBase.canGoBack() && !webViewBase.getUrl().startsWith(COMMON_URL.URL_USER_CNTER)) {          //用户中心页面不返回上一层
            webViewBase.goBack();
        } else if (url != null && url.length() > payUrlLen && url.substring(0, payUrlLen).equals(COMMON_URL.URL_PAY)) {          //如果是支付页面,就弹出退出支付的确认对话框
            Log.i(getClass().getSimpleName() + ", on pay webview, back press");


            showPayQuitDialog();


        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onQuit() {
        finish();
    }

    //返回到游戏
    @Override
    public void back2Game() {
        Log.i("back2Game");
        finish();
    }

    //返回上一页
    @Override
    public void back2LastPage() {
        // Navigation is posted to the UI thread; when there is no history, nothing happens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("back2LastPage");
                if (webViewBase.canGoBack()) {
                    webViewBase.goBack();
                }
            }
        });
    }


    @Override
    public void onProgressChanged(int newProgress) {
        // Every progress update above 60 calls dismiss again; dismissing a dialog that is already
        // hidden does nothing.
        if (newProgress > 60) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPageFinished() {
        Log.i("onPageFinished");
    }

    ProgressDialog progressDialog;

    @Override
    public void invokePay(final int payType, final String data) {

        // A second request that arrives while a payment is in progress returns here and is
        // dropped, not queued.
        if (!isPay) {
            isPay = true;
        } else {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d("WebViewActivity, invokePay");

                JSONObject object;
                try {
                    // The dialog is indeterminate and cannot be cancelled, so it stays up until
                    // closeDialog runs.
                    pay_dialog = ProgressDialog.show(mContext, null, "努力加载中，请稍候……", true, false);

                    String payWay = mapPayType(payType);

                    // Malformed data throws a JSONException, which the catch below handles with a
                    // toast and closeDialog, clearing isPay.
                    object = new JSONObject(data);

                    // Each result code is handled in the switch and then closeDialog runs,
                    // whatever the code.
                    PayManager.getInstance().invokePay(WebViewActivity.this, payType, payWay, object, new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject retData) {
                            Log.i("WebViewActivity, pay finished. retCode: " + retCode + ", data: " + retData);

                            switch (retCode) {
                                case 32://支付成功
                                    Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                                    // These JavaInterface values are only logged here, apart from
                                    // transactionId, which is also stored in the field.
                                    String payWay2 = JavaInterface.getPayType();
                                    transactionId = JavaInterface.getTransactionId();
                                    float totalFee = JavaInterface.getTotalFee();
                                    Log.i("orderFinish transactionId:" + transactionId + "   payWay:" + payWay2 + "   totalFee:" + totalFee);

                                    PayManager.getInstance().getPayCallback().onFinished(32, jsonData("支付成功"));
                                    finish();
                                    break;
                                // The toast shows the "msg" value from retData, and retData itself
                                // is forwarded when present; otherwise a generated failure message
                                // is sent.
                                case 33://支付失败
                                    if (retData != null) {
                                        try {
                                            Toast.makeText(WebViewActivity.this, retData.getString("msg"), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                    PayManager.getInstance().getPayCallback().onFinished(33, retData != null ? retData : jsonData("支付失败"));
                                    break;
                                // Checks the order status once, with a GET carrying order_sn.
                                // Content "1" re-enters onFinished as 32, any other content as 33,
                                // and a request error as 37. closeDialog below has already run by
                                // the time the answer arrives.
                                case 35://支付中
                                    Toast.makeText(WebViewActivity.this, "支付中..", Toast.LENGTH_SHORT).show();
                                    OkHttpUtils.get().url(Constants.Pay.CHECKING_ORDER_URL)
                                            .addParams("order_sn", JavaInterface.getTransactionId())
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    onFinished(37, null);
                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    try {
                                                        Log.i("WXPay jsonData:" + response);
                                                        JSONObject jsonData = new JSONObject(response);
                                                        // The value is discarded, but JSONObject.get throws
                                                        // when "ret" is missing, which lands in the catch
                                                        // below and reports no result.
                                                        jsonData.get("ret");

                                                        Object content = jsonData.get("content");

                                                        // The string form is compared, so a numeric 1 and
                                                        // the string "1" both count as paid.
                                                        if (content.toString().equals("1")) {
                                                            onFinished(32, null);
                                                        } else {
                                                            JSONObject json = jsonData("支付取消");
                                                            onFinished(33,json);
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                    break;
                                // A network error reaches the pay callback as a failure (33) with
                                // its own message.
                                case 36://网络异常
                                    Toast.makeText(WebViewActivity.this, "网络异常~", Toast.LENGTH_LONG).show();
                                    PayManager.getInstance().getPayCallback().onFinished(33, jsonData("网络异常~"));
                                    break;
                                // There is no break here, so code 37 shows the toast, finishes and
                                // then falls into default, reporting 33 with "支付失败".
                                case 37://支付订单结果未知
                                    Toast.makeText(mContext, "网络请求失败 订单结果未知\n具体结果以游戏币到账为准", Toast.LENGTH_LONG).show();
                                    finish();
                                default:
                                    PayManager.getInstance().getPayCallback().onFinished(33, jsonData("支付失败"));
                                    break;
                                // Loads the "order" URL from retData into the web view, and the
                                // activity stays open on that page.
                                case 38://提供了指定的跳转支付网址
                                    try {
                                        String payUrl = retData.getString("order");
                                        webViewBase.loadUrl(payUrl);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;

                            }
                            closeDialog();
                        }
                    });

                } catch (Exception e) {
                    // Catches parse errors and anything thrown while starting the payment, shows a
                    // generic error toast and resets the pay state through closeDialog.
                    Toast.makeText(WebViewActivity.this, "获取订单参数出错", Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                    Log.e("WebViewActivity, invokePay error: " + e.getMessage());
                    closeDialog();

                }
            }
        });

    }

    @Override
    public void onPayResult(final int retCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only retCode 1 counts as success; every other value is reported as 33, and the
                // activity finishes in both cases.
                if (retCode == 1) {
                    Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    PayManager.getInstance().getPayCallback().onFinished(32, null);
                } else {
                    Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    PayManager.getInstance().getPayCallback().onFinished(33, null);
                }
                finish();
            }
        });

    }

    /**
     * Turns the numeric pay type into the pay-way string that PayManager.invokePay expects, using
     * PayFactory.
     */
    private String mapPayType(int payType) {
        return PayFactory.getInstance().getPayWay(payType);
    }

    @Override
    public void showPayQuitDialog() {
        Log.i(getClass().getSimpleName() + ", pay quit dialog call");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (dialog == null) {
                    dialog = new Dialog(WebViewActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                }
                // The layout and button ids are looked up by name in the app's resources, and the
                // view is inflated again on every call.
                View contentView = LayoutInflater.from(WebViewActivity.this).inflate(getResources().getIdentifier("iyw_dialog_pay_quit", "layout", getPackageName()), null);
                dialog.setContentView(contentView);

                Window win = dialog.getWindow();

                win.setGravity(Gravity.CENTER);

                dialog.setCancelable(true);
                Button button = contentView.findViewById(getResources().getIdentifier("jh_dialog_pay_quit_btn_continue", "id", getPackageName()));
                Button buttonClose = contentView.findViewById(getResources().getIdentifier("jh_dialog_pay_quit_btn_close", "id", getPackageName()));
                // Continue only hides the dialog, keeping the same instance for the next call.
                button.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        dialog.dismiss();
                    }
                });
                buttonClose.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Toast.makeText(WebViewActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        dialog = null;
                        // A user cancel is reported as 34, a code no other path uses.
                        PayManager.getInstance().getPayCallback().onFinished(34, null);
                        finish();
                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    protected void onResume() {
        Log.i("WebViewActivity onResume......");
        super.onResume();

        // Passes the static mContext, so the most recently created instance is the one given to
        // PayManager.
        PayManager.getInstance().onResume(mContext);
    }

    @Override
    protected void onDestroy() {
        Log.i("WebViewActivity onDestroy......");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i("WebViewActivity onPause......");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i("WebViewActivity onStop......");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.i("WebViewActivity onStart......");
        super.onStart();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayManager receives every result before the file chooser handling, whatever the request
        // code.
        PayManager.getInstance().onActivityResult(WebViewActivity.this, requestCode, resultCode, data);
        // Request code 10000 marks a file chooser result; if no callback is pending, the result is
        // ignored.
        if (requestCode == 10000) {
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            // The result is null when the chooser was cancelled or returned no intent.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // When both callbacks are set, the multi-file callback wins and the single-file one is
            // left untouched.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 10000 || uploadMessageAboveL == null)
            return;
        // results stays null unless the result is RESULT_OK with an intent, and null is what
        // reaches the callback in that case.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces any clip data array. For example, an intent that
                // carries both a data URI and three clip items delivers just the one data URI.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * isPay is cleared only inside this branch, so it stays set when pay_dialog is null or already
     * hidden.
     */
    public void closeDialog() {
        //关闭dialog, 并重置loading的flag
        if (null != pay_dialog && pay_dialog.isShowing()) {
            pay_dialog.dismiss();
            isPay = false;
        }
    }

    /**
     * The result always has a "msg" key; null or empty input leaves it as the empty string.
     */
    public JSONObject jsonData(String data) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("msg", "");
            if (!TextUtils.isEmpty(data)) {
                jsonObject.put("msg", data);
            }
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    /**
     * Returns the context of the last instance to finish onCreate, or null before any has.
     */
    public static Context getContext() {
        return mContext;
    }

}
