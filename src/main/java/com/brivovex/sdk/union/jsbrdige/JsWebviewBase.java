/*
 * A WebView with a two-way message bridge to its page. callHandler wraps a name, data and an
 * optional callback id in JSON and queues it. When a page finishes loading, pageFinished injects
 * the bridge script and flushes the queue through javascript: URLs. The page calls
 * window.jsBridge.send; the message hops to the main thread and is either matched by responseId to
 * a pending native callback or routed to a handler added with registerHandler. Navigating or
 * reloading clears pageLoaded, so messages sent in the meantime wait for the next injection.
 */
package com.brivovex.sdk.union.jsbrdige;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.ui.iapi.ILogin;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.ui.webview.WebViewBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏页面的WebView与JS桥: 原生以javascript:调用网页的处理(handlerName, data, callbackId), 网页经window.jsBridge.send调用原生;
 * 页面加载完之前发出的消息先保存, 加载完后注入桥的脚本再送出
 */
public class JsWebviewBase extends WebViewBase {
    /**
     * The script returns early if the bridge already exists, keeps page handlers and pending page
     * callbacks, and fires WebViewJavascriptBridgeReady so page code knows when to register. Page
     * ids are prefixed js_cb_ and native ids java_cb_, so the two counters never collide.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0;"
            + "function s(m){jsBridge.send(JSON.stringify(m))}"
            + "window.WebViewJavascriptBridge={registerHandler:function(a,f){h[a]=f},"
            + "callHandler:function(a,d,f){var m={handlerName:a,data:d};if(f){m.callbackId='js_cb_'+(++n);c[m.callbackId]=f}s(m)},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var f=c[m.responseId];delete c[m.responseId];if(f)f(m.responseData);return}"
            + "var g=h[m.handlerName];if(g)g(m.data,function(r){if(m.callbackId)s({responseId:m.callbackId,responseData:r})})}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'))})();";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final List<String> startupMessages = new ArrayList<>();
    /**
     * JavaScript interface calls arrive off the main thread, so send posts to the main looper
     * before the maps or the WebView are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean pageLoaded;
    private long uniqueId;

    public JsWebviewBase(Context context) {
        super(context);
        addJavascriptInterface(this, "jsBridge");
    }

    public JsWebviewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, "jsBridge");
    }

    /** 把activity接到页面: 支付、退出与登录的接口 */
    public void initClient(Activity activity) {
        if (activity instanceof JavaInterface.WebPayInterface) {
            setWebPayInterface((JavaInterface.WebPayInterface) activity);
        }
        if (activity instanceof JavaInterface.QuitInterface) {
            setQuitInterface((JavaInterface.QuitInterface) activity);
        }
        if (activity instanceof ILogin) {
            javaInterface.setLogin((ILogin) activity);
        }
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        try {
            JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", data);
            if (callBack != null) {
                // The counter advances only for calls with a callback; the third such call gets
                // java_cb_3.
                String callbackId = "java_cb_" + (++uniqueId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
            queueMessage(message);
        } catch (JSONException e) {
            Log.e("JsWebviewBase, callHandler: " + e.getMessage());
        }
    }

    @Override
    public void loadUrl(String url) {
        // javascript: URLs run script in the current page, so only real navigations mark the
        // bridge as needing injection again.
        if (!url.startsWith("javascript:")) {
            pageLoaded = false;
        }
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        pageLoaded = false;
        super.reload();
    }

    @Override
    protected void pageFinished() {
        if (!pageLoaded) {
            // The script runs once per page, before the queued messages are flushed, so
            // _handleMessageFromNative exists when they arrive. Later pageFinished calls for the
            // same page skip this block.
            super.loadUrl("javascript:" + BRIDGE_JS);
            pageLoaded = true;
            for (String message : startupMessages) {
                dispatch(message);
            }
            startupMessages.clear();
        }
        super.pageFinished();
    }

    /** 网页发来的消息: 调用原生的处理, 或原生调用的应答 */
    @JavascriptInterface
    public void send(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                receive(message);
            }
        });
    }

    private void receive(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            // A responseId marks a reply to an earlier callHandler. Because the callback is
            // removed before use, a duplicate reply finds nothing and is dropped.
            if (msg.has("responseId")) {
                CallBackFunction function = callbacks.remove(msg.getString("responseId"));
                if (function != null) {
                    function.onCallBack(msg.optString("responseData"));
                }
                return;
            }
            // An unknown or missing handler name drops the message, and any page callback waiting
            // on it is never answered.
            BridgeHandler handler = handlers.get(msg.optString("handlerName"));
            final String callbackId = msg.optString("callbackId", null);
            if (handler != null) {
                handler.handler(msg.optString("data"), callbackId == null ? null : new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        try {
                            // The reply goes through the same queue, so if a new page started
                            // loading in the meantime, it waits for that page's injection.
                            queueMessage(new JSONObject().put("responseId", callbackId).put("responseData", data));
                        } catch (JSONException e) {
                            Log.e("JsWebviewBase, response: " + e.getMessage());
                        }
                    }
                });
            }
        } catch (JSONException e) {
            Log.e("JsWebviewBase, bad message: " + message);
        }
    }

    private void queueMessage(JSONObject message) {
        if (pageLoaded) {
            dispatch(message.toString());
        } else {
            startupMessages.add(message.toString());
        }
    }

    private void dispatch(String message) {
        super.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + message + ");");
    }
}
