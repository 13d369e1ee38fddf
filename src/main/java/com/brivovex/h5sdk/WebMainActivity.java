/*
 * Runs an HTML5 game inside a full-screen WebView that has a JS bridge, and allows only one
 * instance of this activity at a time. onCreate initializes the union SDK with a TTSDK that
 * forwards events to TeaAgent, EventUtils and AppLogNewUtils. It then posts a signed request whose
 * "content" field becomes the page URL. initBridgeWebview then sends the page a device and account
 * payload through "registJSInitial" and registers the handlers the page calls for login,
 * registration, role, refresh, purchase and download events. Account rows are kept in the SQLite
 * "user" table through DBOpenHelper. Pay and file-chooser results return to the page through
 * injected JS or the pending upload callbacks.
 */
package com.brivovex.h5sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.brivovex.h5sdk.utils.DisplayCutoutDemo;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.AndroidOSInfo;
import com.brivovex.sdk.union.common.ApkInfo;
import com.brivovex.sdk.union.common.DeviceInfo;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.common.ThirdSdkInfo;
import com.brivovex.sdk.union.database.DBOpenHelper;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.iapi.TTSDK;
import com.brivovex.sdk.union.jsbrdige.BridgeHandler;
import com.brivovex.sdk.union.jsbrdige.CallBackFunction;
import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.pay.PayManager;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.SignUpPromptFragment;
import com.brivovex.sdk.union.ui.floatwidget.ScreenUtils;
import com.brivovex.sdk.union.ui.iapi.ILogin;
import com.brivovex.sdk.union.ui.iapi.IPageLoader;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.ui.webview.COMMON_URL;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.util.AndroidBug5497Workaround;
import com.brivovex.sdk.union.util.Cryptography;
import com.brivovex.sdk.union.util.IntenetUtil;
import com.brivovex.sdk.union.util.Time;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebMainActivity extends Activity implements IPageLoader, ILogin, JavaInterface.WebPayInterface  {

    /**
     * Bridge WebView, assigned in onCreate after setContentView; every bridge, JS and screenshot
     * path goes through it.
     */
    private JsWebviewBase webView;
    /**
     * Pending single-Uri file chooser callback, set through setUploadMessage; onActivityResult
     * delivers it and clears it for request code 10000.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-Uri chooser callback; when both are set, onActivityResult serves this one first.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Id from the last registLoginVerifySuccessFunction call, used both as the "user" table key
     * and as the TeaAgent unique id.
     */
    private String userId;
    /**
     * Static and public; each onCreate replaces it, and the login-verify handler dismisses it if
     * it is showing.
     */
    public static ProgressDialog mAutoLoginWaitingDlg;
    /**
     * Shown by the 5-second splash timer only when the page has not reached 100%, and dismissed at
     * 100% or on request failure.
     */
    private ProgressDialog progressDialog;
    /**
     * Splash stub; once inflated it has no parent, which is what the splash timer checks.
     */
    private ViewStub viewStub;
    /**
     * Screen-dim wake lock, acquired in onCreate and in each onResume, released in each onPause
     * and in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Main-thread handler for the splash timer and mHideRunnable; onDestroy removes everything
     * posted to it.
     */
    private Handler mHandler;
    /**
     * True from onResume until onPause; the background thread started in onResume reads it one
     * second later.
     */
    private boolean isFront = true;
    /**
     * Set in initBridgeWebview if any of the four notch checks reports a notch, and sent to the
     * page as "has_notch".
     */
    private boolean hasNotch = false;
    /**
     * Last progress reported to onProgressChanged; the splash timer reads it so it skips the
     * loading dialog once the page has reached 100.
     */
    private int webViewprogress=0;
    private static boolean isFirstOpen=true;
    /**
     * Static single-instance guard, shared by every instance: set in onCreate and cleared only by
     * the instance that got past the guard.
     */
    private static boolean isOpen;

    /**
     * The steps run in a fixed order: guard, full screen, wake lock, layout, SDK init, WebView
     * setup, dialogs and splash, and finally the network request that supplies the game URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance finishes here before wakeLock is assigned; onDestroy relies on that
        // null to leave isOpen set for the running instance.
        if (isOpen){
            finish();
            return;
        }
        isOpen=true;

        initFullScrren();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        wakeLock.acquire();
        mHandler = new Handler();
        // Immersive mode lets the bars come back on a swipe. Every visibility change queues
        // mHideRunnable 3 seconds later to hide them again, and several changes queue several
        // runs.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                mHandler.postDelayed(mHideRunnable, 3000);
            }
        });

        setContentView(UIManager.getLayout(this, "activity_main"));
        AndroidBug5497Workaround.assistActivity(this);
        initSdk();
        Log.i("Thread A Main:" + JavaInterface.getCurProcessName(this));
        webView = findViewById(UIManager.getID(this, "yw_webview"));
        // Hands this activity to the WebView as its page loader and client host, so progress and
        // bridge traffic come back to this class.
        webView.initClient(this);
        webView.setPageLoader(this);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getX5WebViewExtension();
        // On API 21+ insecure subresources on secure pages are blocked, and third-party cookies
        // are accepted so the page's cross-site requests keep their cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage("努力加载中...");
        // The auto-login dialog can only be closed in code, through the login-verify handler,
        // because touching outside it does nothing.
        mAutoLoginWaitingDlg = new ProgressDialog(this, 0);
        mAutoLoginWaitingDlg.setMessage("自动登录中...");
        mAutoLoginWaitingDlg.setCanceledOnTouchOutside(false);
        // Inflated at once if present; it stays visible until the timer, page progress 100, or a
        // failed request hides it.
        viewStub = findViewById(UIManager.getID(this, "vs_splash_image"));
        if (viewStub != null){
            viewStub.inflate();
        }
        // After 5000 ms the inflated stub, which no longer has a parent, is hidden. If the page is
        // still below 100% at that point, the loading dialog takes over.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewStub.getParent()==null){
                    viewStub.setVisibility(View.GONE);
                    if (webViewprogress!=100){
                        progressDialog.show();
                    }
                }

            }
        },5000);
        // Enables the drawing cache so that savePhone can take the bitmap it draws the WebView
        // into.
        webView.setDrawingCacheEnabled(true);

        String jh_app_id = SDKManager.getInstance().getAppKey();
        String pay_key = SdkInfo.getInstance().getJhSign();
        String time_stamp = Time.unixTime();
        String sdk_version = SDKManager.getInstance().getSdkVersion();
        // The sign is the MD5 of pay_key, jh_app_id, sdk_version and time_stamp joined in that
        // order with no separators. time_stamp comes from Time.unixTime().
        String sign = Cryptography.md5(pay_key + jh_app_id + sdk_version + time_stamp);
        OkHttpUtils.post()
                .url(COMMON_URL.URL_INTERFACE)
                .addParams("jh_app_id", jh_app_id)
                .addParams("sdk_version", sdk_version)
                .addParams("time_stamp", time_stamp)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {
            // On failure the splash and loading dialog are removed and a network error toast is
            // shown; nothing retries, so the page stays empty.
            @Override
            public void onError(Call call, Exception e, int id) {
                if (viewStub!=null){
                    viewStub.setVisibility(View.GONE);
                }
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                e.printStackTrace();
                Toast.makeText(WebMainActivity.this,"网络异常，请检查网络",Toast.LENGTH_LONG).show();
            }

            // Only ret == 1 loads the "content" URL and sets up the bridge. Any other ret, or
            // malformed JSON, leaves the page unloaded and the splash timer handles the screen.
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsoninfo = new JSONObject(response);
                    int ret = jsoninfo.getInt("ret");
                    if (ret == 1) {
                        String content = jsoninfo.getString("content");
                        webView.loadUrl(content);
                        initBridgeWebview();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Hides the system bars. On API 28+ it also lets the window lay out into short-edge cutouts
     * before DisplayCutoutDemo switches to full screen. onResume, focus changes and mHideRunnable
     * repeat this using the Resume variant.
     */
    private void initFullScrren() {

        /**隐藏虚拟按键，并且全屏*/
        hideBottomUIMenu();
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            DisplayCutoutDemo displayCutout=new DisplayCutoutDemo(this);

            displayCutout.openFullScreenModel();
        }
    }

    /**
     * Builds the init payload once. The handlers below capture it, so "quitRegistJSInitial"
     * resends this same snapshot, including its time and isfirst values. registRefreshFunction
     * calls this method again, which rebuilds the payload and registers every handler again under
     * the same names.
     */
    private void initBridgeWebview() {

           hasNotch = DisplayCutoutDemo.hasNotchNormal(webView)||DisplayCutoutDemo.hasNotchInHuawei(this)||DisplayCutoutDemo.hasNotchInOppo(this)||DisplayCutoutDemo.hasNotchInVivo(this);
        final JSONObject initObj = new JSONObject();
        JSONObject attributeObj = new JSONObject();
        JSONObject extra_dataObj = new JSONObject();

        String channelId = SDKManager.getInstance().getChannelId();
        String imei = AndroidOSInfo.getIMEI(this);
        String ip = IntenetUtil.getLocalIpAddress();
        String istablet = String.valueOf(AndroidOSInfo.isPad(WebMainActivity.this));
        String mac = DeviceInfo.getMACAddress();
        String network = IntenetUtil.getNetwork(this);
        String op = AndroidOSInfo.getOperator(this);
        Point realResolution = ScreenUtils.getRealResolution(this);
        // Width and height joined by "*", for example a 1080 by 2340 screen gives "1080*2340".
        String resolution = realResolution.x + "*" +realResolution.y;
        String packagename = this.getPackageName();
        String devicetype = AndroidOSInfo.getSystemModel();
        String version = AndroidOSInfo.getAndroidVersion();
        String time = String.valueOf(System.currentTimeMillis());

        String deviceId = SDKManager.getInstance().getDeviceId();
        String android_id = AndroidOSInfo.getAndroidId(this);
        String gameversion = ApkInfo.getApkVersion(this);
        String jh_appid = SDKManager.getInstance().getAppKey();
        String sdk_version = SDKManager.getInstance().getSdkVersion();

        try {
            attributeObj.put("appid",jh_appid);
            attributeObj.put("bundleid",packagename);
            attributeObj.put("channelid",channelId);
            // These unknown fields are the literal string "NULL", not JSON null.
            attributeObj.put("currencyamount","NULL");
            // "device_id" here holds the IMEI, while "uuid" holds the SDK device id; extra_data
            // below repeats several values as read from SDKManager.
            attributeObj.put("device_id",imei );
            attributeObj.put("devicetype",devicetype );
            attributeObj.put("idfv", "NULL");
            attributeObj.put("inip",ip );
            attributeObj.put("istablet",istablet );
            attributeObj.put("network",network );
            attributeObj.put("op",op );
            attributeObj.put("os","android" );
            attributeObj.put("osversion", version);
            attributeObj.put("resolution", resolution);
            attributeObj.put("sdkVersion",sdk_version );
            attributeObj.put("time",time );
            attributeObj.put("transactionid","NULL" );
            attributeObj.put("uuid",deviceId );
            attributeObj.put("what", "attribute");
            attributeObj.put("who",  "NULL");
            attributeObj.put("zfmenttype", "NULL");
            attributeObj.put("zftype", "NULL");

            extra_dataObj.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            extra_dataObj.put("android_version", SDKManager.getInstance().getAndroidVersion());
            extra_dataObj.put("device_id", SDKManager.getInstance().getDeviceId());
            extra_dataObj.put("device_name", SDKManager.getInstance().getDeviceName());
            extra_dataObj.put("imei", SDKManager.getInstance().getIMEI());
            extra_dataObj.put("ip_addr", IntenetUtil.getLocalIpAddress());
            extra_dataObj.put("os", "Android");
            extra_dataObj.put("jh_channel", SDKManager.getInstance().getChannelId());
            extra_dataObj.put("sdk_version", SDKManager.getInstance().getSdkVersion());

            initObj.put("attributeReportParams",attributeObj);
            initObj.put("extra_data", extra_dataObj);
            initObj.put("game_version", gameversion);
            initObj.put("jh_app_id", jh_appid);
            initObj.put("jh_channel", channelId);
            initObj.put("sdk_version", sdk_version);
            initObj.put("has_notch", hasNotch);

            SharedPreferences settings = getSharedPreferences("toutiao", Context.MODE_PRIVATE);
            // Defaults to true. The first call on an install sends true and saves false, so every
            // later build, including the rebuild after a refresh, sends false. Both branches put
            // the same value; the if only decides whether to save false.
            boolean isfirst = settings.getBoolean("isfirst",true);
            Log.d("isfirst"+isfirst);
            if (isfirst){
                initObj.put("isfirst", isfirst);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isfirst", false);
                editor.apply();
            }else {
                initObj.put("isfirst", isfirst);
            }

            // The transaction is never marked successful. It wraps a read only, and endTransaction
            // plus close always run in finally.
            DBOpenHelper dbOpenHelper = new DBOpenHelper(getApplicationContext());
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            //查询本地数据库中最近登录的5个账号
            JSONArray arrayInfo = new JSONArray();
            try {
                // Returns the five rows with the latest time whose name is neither NULL nor empty
                // ("limit 0,5" means offset 0, count 5). Each row becomes {username, password}. An
                // exception stops the loop and keeps whatever rows were already added.
                Cursor cursor = db.rawQuery("select *  from user where " +
                        "name is not NULL and name <> '' order by time desc "+" limit 0,5 ", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        JSONObject userInfoObj = new JSONObject();
                        userInfoObj.put("username", cursor.getString(cursor.getColumnIndex("name")));
                        userInfoObj.put("password", cursor.getString(cursor.getColumnIndex("pass")));
                        arrayInfo.put(userInfoObj);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }

            // "user_info" is always present and is an empty array when there are no stored
            // accounts or the query failed.
            initObj.put("user_info", arrayInfo);


        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Sent right after loadUrl and again whenever the page calls "quitRegistJSInitial"; the
        // page's reply is only logged.
        initJsInfo(initObj);
        webView.registerHandler("quitRegistJSInitial", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                initJsInfo(initObj);
            }
        });
        // Passes the page's user_name and pwd to SignUpPromptFragment.signUpInfo and reports a
        // registration only when TT reporting is on. It replies "true" even when the data failed
        // to parse.
        webView.registerHandler("registScreenShotingFunction", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String username = jsonObject.optString("user_name");
                    String pwd = jsonObject.optString("pwd");
                    SignUpPromptFragment.signUpInfo(username,pwd);
                    if (ThirdSdkInfo.TTinfo.isTtUp()) {
                    	UnionSDK.getInstance().getTTSDK().register("account", true);
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (function != null) {
                    function.onCallBack("true");
                }
            }
        });
        // Opens "gameUrl" with ACTION_VIEW. A missing key is logged, and no reply is sent to the
        // page.
        webView.registerHandler("gameOpenDownloads", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String gameUrl = jsonObject.getString("gameUrl");
                    Uri uri = Uri.parse(gameUrl);
                   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    WebMainActivity.this.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Unlike the register, login and purchase handlers, this one and createGameRoleWithRoleId
        // call TTSDK without checking isTtUp. A missing key stops the call.
        webView.registerHandler("updateLevelEventWithLevel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    int roleLevel=	jsonObject.getInt("roleLevel");
                    UnionSDK.getInstance().getTTSDK().updateRole(roleLevel);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        webView.registerHandler("createGameRoleWithRoleId", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    String roleId=	jsonObject.getString("roleId");
                    UnionSDK.getInstance().getTTSDK().createRole(roleId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Reloads the page and runs initBridgeWebview again, so the page gets a fresh payload and
        // every handler is registered again.
        webView.registerHandler("registRefreshFunction", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
               webView.reload();
                initBridgeWebview();
            }
        });
        // Marks a verified login. It closes the auto-login dialog and upserts the "user" row by
        // user_id, giving it a new time so it sorts first in the recent-accounts query. It then
        // reports the login when TT reporting is on. A missing user_id skips the database and
        // reporting but still replies "true".
        webView.registerHandler("registLoginVerifySuccessFunction", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
                        mAutoLoginWaitingDlg.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    userId = jsonObject.getString("user_id");
                    DBOpenHelper dbOpenHelper = new DBOpenHelper(getApplicationContext());
                    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
                    db.beginTransaction();
                    try {
                        // If the id exists, only time is refreshed, and name and pass stay as
                        // stored. Otherwise a new row is inserted with user_name, user_passwords
                        // and the time. setTransactionSuccessful is what makes endTransaction
                        // commit either write.
                        Cursor cursor = db.rawQuery("select *  from user where id = ?"
                                + " order by time desc", new String[]{ userId});
                        if (cursor != null && cursor.getCount() > 0) {
                            ContentValues values = new ContentValues();
                            values.put("time", Time.getNowTime());
                            db.update("user", values, "id = ?", new String[]{ userId});
                            db.setTransactionSuccessful();
                            cursor.close();
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("id", userId);
                            values.put("name", jsonObject.optString("user_name"));
                            values.put("pass", jsonObject.optString("user_passwords"));
                            values.put("time", Time.getNowTime());
                            db.insert("user", null, values);
                            db.setTransactionSuccessful();
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                        db.close();
                    }

                    if (ThirdSdkInfo.TTinfo.isTtUp()) {
                    	UnionSDK.getInstance().getTTSDK().setUserUniqueID(userId);
                    	UnionSDK.getInstance().getTTSDK().login("account", true);
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (function != null) {
                    function.onCallBack("true");
                }
            }
        });

        // Asks the page to check and close its order frame, then reports a purchase when TT
        // reporting is on. productName fills both content fields, productId becomes the outer
        // order number, "type" the payment info, quantity is 1 and currency "RMB"; a missing
        // zfAmount reports 0.
        webView.registerHandler("registFunSuccessReportFunction", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //调用Android关闭下单页面
                closePayFrame();
                try {
                    if (ThirdSdkInfo.TTinfo.isTtUp()) {
                    JSONObject jsonObject = new JSONObject(data);
                    String productName = jsonObject.optString("productName");
                    String productId = jsonObject.optString("productId");
                    String gameOrderNumber = jsonObject.optString("type");
                    int zfAmount = jsonObject.optInt("zfAmount");
                    UnionSDK.getInstance().getTTSDK().purchase(productName,productName,productId
                            , 1, gameOrderNumber, "RMB", true, zfAmount);
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (function != null) {
                    function.onCallBack("true");
                }

            }
        });
    }

    /**
     * Sends the payload as a JSON string to the page's "registJSInitial" handler and only logs the
     * reply.
     */
    private void initJsInfo(JSONObject initObj) {
        webView.callHandler("registJSInitial", initObj.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
             Log.i(data);
            }
        });

    }

    /**
     * Posts to the UI thread because onResume calls this from a background thread. It calls the
     * page's "checkOrderState" and then "closeOrderFrame", each with the literal string "null" as
     * data.
     */
    private void closePayFrame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.callHandler("checkOrderState", "null", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
						Log.i(data);
                    }
                });
                webView.callHandler("closeOrderFrame", "null", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
						Log.i(data);
                    }
                });
            }
        });
    }

    /**
     * Reaching 100 hides the splash and dismisses the loading dialog; lower values are only
     * recorded for the splash timer.
     */
    @Override
    public void onProgressChanged(int newProgress) {
		Log.d("WebView 加载进度 " + newProgress);
        webViewprogress=newProgress;
        if (newProgress==100){
            //消失progress
            viewStub.setVisibility(View.GONE);
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPageFinished() {

    }

    @Override
    public void invokePay(int price, String data) {

    }

    @Override
    public void showPayQuitDialog() {

    }

    @Override
    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    @Override
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    /**
     * Runs the page's global checkOrderState() through loadJs, not through the bridge handler used
     * by closePayFrame.
     */
    @Override
    public void payFinish() {
        loadJs("checkOrderState()");
    }

    @Override
    public ValueCallback<Uri[]> getUploadMessageAboveL() {
        return uploadMessageAboveL;
    }

    @Override
    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        this.uploadMessageAboveL = uploadMessageAboveL;
    }

    /**
     * Handles only request code 10000 with a pending multi-Uri callback. A single pick sets
     * dataString and gives one Uri. A multi-pick with null dataString gives all ClipData items,
     * for example two images give two Uris. A cancel gives null. The callback is always invoked
     * and then cleared so the page can open the chooser again.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10000 || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    clipData = data.getClipData();
                }
                Uri[] clipDatas = null;
                if (clipData != null) {
                    clipDatas = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        clipDatas[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else {
                    if(clipDatas != null)
                    results= clipDatas;
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * PayManager sees every activity result first. Only request code 10000 with a pending chooser
     * callback goes further, and result is used only by the single-Uri branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PayManager.getInstance().onActivityResult(this,requestCode, resultCode, data);
        if (requestCode != 10000){
            return;
        }
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return;
        }
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    /**
     * Stores user_name and enc_pwd through UserManager for every message. For "autoLogin" it also
     * saves a screenshot named after the user, and action 39 is invoked only if that save
     * succeeds.
     */
    @Override
    public void handleMessage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String operationType = jsonObject.optString("operationType");
            String user_name =  jsonObject.optString("user_name");
            String enc_pwd =  jsonObject.optString("enc_pwd");
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(user_name);
            userInfo.setPassword(enc_pwd);
            UserManager.getInstance().storeUserInfo(this, userInfo, null);
            if ("autoLogin".equals(operationType)) {
                if (savePhone(jsonObject.optString("user_name"))) {
                    ActivityContainer.invokeAction(this, 39, null, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Draws the WebView into its drawing-cache bitmap and writes it as DCIM/Camera/<user_name>.png
     * on external storage. A name that resolves outside that folder, such as "../x", returns false
     * without writing. PNG is lossless, so the quality value 90 has no effect. On success a media
     * scan broadcast is sent and true is returned; any failure returns false.
     */
    private boolean savePhone(String user_name) {
        String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        Bitmap bitmap = webView.getDrawingCache();
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        File fileImage = new File(path, user_name + ".png");// 这里的path可以根据自己的需求来设定
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            String basePath = file.getCanonicalPath() + File.separator;
            if (!fileImage.getCanonicalPath().startsWith(basePath)) {
                return false;
            }
            fos = new FileOutputStream(fileImage);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                fos.flush();
                fos.close();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(fileImage);
                intent.setData(uri);
                sendBroadcast(intent);
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * Result code 27 finishes the activity and then kills this process; every other code is
     * ignored.
     */
    private ICallback quitCallback = new ICallback() {
		@Override
		public void onFinished(int resultCode, JSONObject data) {
			switch (resultCode) {
			case 27:
				finish();
				int pid = android.os.Process.myPid();
				if (pid != 0) {
					android.os.Process.killProcess(pid);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The first back press event is consumed and passed to action 35 with quitCallback, and
	 * auto-repeat events from a held key go to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            UnionSDK.getInstance().invokeAction(this, 35, null, quitCallback);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

	/**
	 * Prefixes "javascript:" and runs the script on the UI thread, so it can be called from any
	 * thread; it does nothing while webView is null.
	 */
	@Override
	public void loadJs(final String js) {
		if(webView != null){
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:" + js);
					}
				});

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Closes the page's order frame whatever resultCode says.
	 */
	@Override
	public void onPayResult(int resultCode) {
		loadJs("closeOrderFrame()");
	}

	/**
	 * Applies full screen again 3 seconds after every focus change. It posts through a fresh
	 * Handler, so these runs are not among those onDestroy removes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideBottomUIMenu();
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P){
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(lp);

                    DisplayCutoutDemo displayCutout=new DisplayCutoutDemo(WebMainActivity.this);
                    displayCutout.openFullScreenModelResume();
                }
            }
        }, 3000);
	}
    /**
     * Posted by the system UI visibility listener; it repeats the onResume full-screen steps,
     * using openFullScreenModelResume.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideBottomUIMenu();
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P){
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);

                DisplayCutoutDemo displayCutout=new DisplayCutoutDemo(WebMainActivity.this);
                displayCutout.openFullScreenModelResume();
            }
        }
    };
    /**
     * On API 19+ hides both bars in immersive mode with stable layout and a translucent navigation
     * bar. A swipe brings the bars back, and the visibility listener then hides them again.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
    }

    /**
     * Reapplies full screen and marks the activity as in front. One second later a background
     * thread calls closePayFrame if the activity is still in front. Then the SDK is resumed and
     * the wake lock taken again.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideBottomUIMenu();
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            DisplayCutoutDemo displayCutout=new DisplayCutoutDemo(this);
            displayCutout.openFullScreenModelResume();
        }
        isFront = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1000); //毫秒单位
                if(isFront) {
                    closePayFrame();
                }
            }
        }).start();
        UnionSDK.getInstance().onResume(this);
        wakeLock.acquire();
    }

    /**
     * Clears isFront first, which cancels a closePayFrame from onResume still waiting out its
     * second, then pauses the SDK and releases the wake lock.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
        UnionSDK.getInstance().onPause(this);
        wakeLock.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A null wakeLock means this is a duplicate instance closed by the guard; returning early
     * keeps isOpen true for the instance still running. Otherwise it clears the flag, releases the
     * lock and drops the pending splash timer and hide runnables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wakeLock == null) {
            return; //关闭的是第二个实例，已打开的那个仍在运行
        }
        isOpen=false;
        wakeLock.release();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Initializes the union SDK with 6 and a no-op callback. The TTSDK passed here maps each call
     * directly onto TeaAgent, EventUtils or AppLogNewUtils.
     */
    private void initSdk() {

        UnionSDK.getInstance().init(this, 6, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
            }
        }, new TTSDK() {
            // Builds a TeaAgent config from app name, channel and aid on the given activity.
            @Override
            public void init(String ttUpAppName, String ttChannel, int ttAid, Activity act) {
				TeaAgent.init(TeaConfigBuilder.create(act)
						.setAppName(ttUpAppName)
						.setChannel(ttChannel)
						.setAid(ttAid)
						.createTeaConfig());
            }

            @Override
            public void onPause(Context context) {
                TeaAgent.onPause(context);
            }

            @Override
            public void onResume(Context context) {
				TeaAgent.onResume(context);
            }

            @Override
            public void setUserUniqueID(String uuid) {
				TeaAgent.setUserUniqueID(uuid);
            }

            // Clears the unique id by passing null to TeaAgent.
            @Override
            public void clearUserUniqueId() {
				TeaAgent.setUserUniqueID(null);
            }

            @Override
            public void login(String ttLoginType, boolean ttLoginResult) {
				EventUtils.setLogin(ttLoginType, ttLoginResult);
            }

            // Sends a "create_gamerole" event with gamerole_id; the JSONException is logged, and
            // the event is still sent.
            @Override
            public void createRole(String roleId) {
                JSONObject obj = new JSONObject();// 定义子类参数可以用JSONObject、HashMap<String, Object>、Bundle
                try {
					obj.put("gamerole_id", roleId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				AppLogNewUtils.onEventV3("create_gamerole", obj);
            }

            // Sends an "update_level" event whose single field is the level.
            @Override
            public void updateRole(int level) {
                JSONObject obj = new JSONObject();// 定义子类参数可以用JSONObject、HashMap<String, Object>、Bundle
                try {
                    obj.put("level", level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				AppLogNewUtils.onEventV3("update_level", obj);
            }

            @Override
            public void register(String ttRegisterType, boolean ttRegisterResult) {
				EventUtils.setRegister(ttRegisterType, ttRegisterResult);
            }

            // Passes all eight values to EventUtils.setPurchase unchanged and in the same order.
            @Override
            public void purchase(String ttPurchaseContentType, String ttPurchaseUpContentId, String ttPurchaseUpOuterOrderNo, int ttUpQuantity, String ttPurchaseUpPaymentInfo, String ttPurchaseUpCurrencyType,
                                 boolean ttPurchaseUpSuccess, int ttUpCurrencyAmount) {
				EventUtils.setPurchase(ttPurchaseContentType, ttPurchaseUpContentId, ttPurchaseUpOuterOrderNo,
                        ttUpQuantity, ttPurchaseUpPaymentInfo, ttPurchaseUpCurrencyType, ttPurchaseUpSuccess,
						ttUpCurrencyAmount);
            }
        });
    }

}
