/*
 * Base for the app tests. Each test gets a new UnionServer that the SDK's HTTP calls go to, a
 * shadowed system web view that records every loadUrl, and teardown of every activity it started.
 * Helpers read what the app sent to the page by parsing the recorded javascript: calls of
 * WebViewJavascriptBridge. They play the page's side by calling the registered jsBridge object or
 * the web view's clients directly. All waiting is done by idling the main looper, so work the app
 * posts runs on the test thread.
 */
package com.brivovex.h5sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.ui.webview.WebViewBase;
import com.tencent.smtt.sdk.QbSdk;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The phone's part for the tests and the start: the union server stand-in, X5 reporting off, the launcher's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellTest.RecordingWebView.class)
public abstract class ShellTest {
    /**
     * The address the server is built with; launch() treats its loading as the end of a start.
     */
    static final String GAME = "https://h5.union-host.example/game/index.html";
    protected UnionServer server;
    /**
     * Every controller a test started; stopPhone tears them all down, so a test that tears one
     * down itself removes it from this list first.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Keeps every URL the web views load, javascript: ones included. */
    @Implements(android.webkit.WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it outlives a single test and is cleared in startPhone. Readers copy it
         * before iterating.
         */
        static final List<String> urls = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            super.loadUrl(url, headers);
        }
    }

    @Before
    public void startPhone() throws Exception {
        RecordingWebView.urls.clear();
        server = new UnionServer(GAME);
        // Points OkHttpUtils at the server's client so SDK requests reach the server.
        OkHttpUtils.initClient(server.client());
        QbSdk.initTbsSettings(new HashMap<>(Collections.singletonMap(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false")));
    }

    @After
    public void stopPhone() {
        for (ActivityController<?> c : controllers) {
            // Pause, stop and destroy, in that order, as a real finish would go.
            c.pause().stop().destroy();
        }
        server.stop();
    }

    <T extends android.app.Activity> T start(Class<T> activity, Intent intent) {
        // setup() runs create, start and resume, and makes the activity visible.
        ActivityController<T> c = Robolectric.buildActivity(activity, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** WebMainActivity as the launcher starts it, with the game address loaded. */
    WebMainActivity launch() {
        WebMainActivity activity = start(WebMainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitFor(() -> RecordingWebView.urls.contains(GAME));
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Each pass runs posted main-thread work, then yields so background threads can
            // progress.
            idle();
            Thread.yield();
        }
    }

    static android.webkit.WebView system(WebViewBase view) {
        // Casts the X5 view's inner view; the helpers rely on it being the system WebView that
        // Robolectric shadows.
        return (android.webkit.WebView) view.getView();
    }

    /** The page has loaded: progress 100 and page finished, as the web view reports them. */
    static void pageLoaded(WebViewBase view) {
        android.webkit.WebView web = system(view);
        // Progress 100 is reported before page finished, the order a real load gives.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        idle();
    }

    /** What the page's bridge was sent, in order. */
    static List<JSONObject> sent() {
        List<JSONObject> messages = new ArrayList<>();
        String call = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
        try {
            // The loop works on a copy. Each message is the JSON between the prefix and the last
            // two characters; for example, prefix + {"a":1} + ");" yields {"a":1}.
            for (String url : new ArrayList<>(RecordingWebView.urls)) {
                if (url.startsWith(call)) {
                    messages.add(new JSONObject(url.substring(call.length(), url.length() - 2)));
                }
            }
        } catch (JSONException e) {
            // A malformed message fails the test.
            throw new AssertionError(e);
        }
        return messages;
    }

    static List<JSONObject> sent(String handlerName) {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject m : sent()) {
            // Messages without a handlerName, such as answers to page calls, never match.
            if (handlerName.equals(m.optString("handlerName"))) {
                messages.add(m);
            }
        }
        return messages;
    }

    /** The page's bridge sends the app a message. */
    static void pageSends(JsWebviewBase view, JSONObject message) {
        ((JsWebviewBase) shadowOf(system(view)).getJavascriptInterface("jsBridge")).send(message.toString());
        idle();
    }

    /** The page calls a bridge handler, as its WebViewJavascriptBridge.callHandler does. */
    static void pageCalls(JsWebviewBase view, String handlerName, JSONObject data, String callbackId) throws Exception {
        // data travels as a string, so a null data becomes "null". A null callbackId leaves the
        // key out, because org.json drops null values.
        pageSends(view, new JSONObject().put("handlerName", handlerName).put("data", String.valueOf(data)).put("callbackId", callbackId));
    }
}
