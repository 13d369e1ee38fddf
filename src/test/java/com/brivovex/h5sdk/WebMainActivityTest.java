/*
 * Exercises WebMainActivity, the game shell. It covers the start from the launcher, the splash and
 * the init object tied to page load, and the bridge handlers the game page calls. It also covers
 * pay frame messages, back and file handling, and the analytics lines the app logs. Each test
 * plays the page through ShellTest's helpers and checks the recorded page messages, toasts,
 * started intents or log output.
 */
package com.brivovex.h5sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.brivovex.sdk.union.database.DBOpenHelper;
import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.ss.android.common.applog.TeaAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WebMainActivityTest extends ShellTest {

    /**
     * The bridge web view from the activity's layout. It is also a WebViewBase, so ShellTest's
     * helpers accept it.
     */
    static JsWebviewBase webView(Activity activity) {
        return activity.findViewById(R.id.yw_webview);
    }

    static JSONObject initData(int index) throws Exception {
        // The data field is itself a JSON string, so it is parsed a second time. The index counts
        // registJSInitial messages from the start of the test.
        return new JSONObject(sent("registJSInitial").get(index).getString("data"));
    }

    static void refresh(JsWebviewBase view) throws Exception {
        // After a refresh the init object waits for the next finished load, which pageLoaded
        // supplies.
        pageCalls(view, "registRefreshFunction", null, null);
        pageLoaded(view);
    }

    static String analytics() {
        StringBuilder sb = new StringBuilder();
        // Analytics calls appear as log lines under TeaAgent.TAG; joining them with newlines lets
        // tests match several calls in a row.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TeaAgent.TAG)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void signedStartLoadsTheGameAndProgress100HidesTheSplash() {
        WebMainActivity activity = launch();
        // Both settings are in place straight after launch, before any page load.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, system(webView(activity)).getSettings().getMixedContentMode());
        View splash = activity.findViewById(R.id.iyw_splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash stays until the load is reported, then becomes GONE rather than just
        // invisible.
        pageLoaded(webView(activity));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void aSecondInstanceClosesAndNoClosedOneShowsTheLoadingDialogLater() {
        launch();
        // Taken out of the list because it is destroyed by hand below.
        ActivityController<?> first = controllers.remove(0);
        for (int i = 0; i < 2; i++) { // the second closes, and so does a third started after it, as the first is still open
            ActivityController<WebMainActivity> another = Robolectric.buildActivity(WebMainActivity.class).create();
            assertTrue(another.get().isFinishing());
            another.destroy();
        }
        first.pause().stop().destroy();
        // Advances looper time by five seconds so any delayed task of the closed instances would
        // run; no dialog may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedStartToastsAndHidesTheSplash() {
        // Stopping the server first makes the start's request fail.
        server.stop();
        WebMainActivity activity = start(WebMainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The toast follows an asynchronous failure, so the test waits for it.
        waitFor(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.iyw_splash).getVisibility());
        assertFalse(RecordingWebView.urls.contains(GAME));
    }

    @Test
    public void initObjectReachesThePageOnceLoadedWithTheNewestFiveAccounts() throws Exception {
        // Seven accounts with times 1000 to 1006; the newest, u6, has an empty name.
        SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int i = 0; i < 7; i++) {
            ContentValues values = new ContentValues();
            values.put("id", "u" + i);
            values.put("name", i == 6 ? "" : "user" + i);
            values.put("pass", "p" + i);
            values.put("time", 1000 + i);
            db.insert("user", null, values);
        }
        db.close();
        WebMainActivity activity = launch();
        // Nothing is sent before the page has loaded.
        assertTrue(sent("registJSInitial").isEmpty());
        pageLoaded(webView(activity));
        JSONObject init = initData(0);
        assertTrue(init.getBoolean("isfirst"));
        assertEquals("1001", init.getString("jh_app_id"));
        assertEquals("1.0", init.getString("game_version"));
        JSONArray users = init.getJSONArray("user_info");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            names.add(users.getJSONObject(i).getString("username"));
        }
        // Newest first: u6 is skipped for its empty name, then five are taken, u5 down to u1, so
        // u0 is left out. Taking five before skipping would give only four names.
        assertEquals(List.of("user5", "user4", "user3", "user2", "user1"), names);

        pageCalls(webView(activity), "quitRegistJSInitial", null, null);
        // The quit call leads to a second registJSInitial message.
        assertEquals(2, sent("registJSInitial").size());

        // The first instance is closed and removed so the next launch is a fresh one, not a second
        // instance that finishes at once.
        controllers.remove(0).pause().stop().destroy();
        pageLoaded(webView(launch()));
        // Index 2 is the third message, from the second launch, which is no longer the first.
        assertFalse(initData(2).getBoolean("isfirst"));
    }

    @Test
    public void loginVerifySavesTheAccountAtTheHeadOfUserInfo() throws Exception {
        JsWebviewBase view = webView(launch());
        pageLoaded(view);
        // The same account is verified twice, around another one; only the last answer is checked.
        pageCalls(view, "registLoginVerifySuccessFunction", new JSONObject().put("user_id", "7").put("user_name", "alice").put("user_passwords", "pa"), "js_cb_1");
        pageCalls(view, "registLoginVerifySuccessFunction", new JSONObject().put("user_id", "8").put("user_name", "bob").put("user_passwords", "pb"), "js_cb_2");
        pageCalls(view, "registLoginVerifySuccessFunction", new JSONObject().put("user_id", "7").put("user_name", "alice").put("user_passwords", "pa"), "js_cb_3");
        // The last recorded message answers js_cb_3, carried as responseId, with data "true".
        JSONObject answer = sent().get(sent().size() - 1);
        assertEquals("js_cb_3", answer.getString("responseId"));
        assertEquals("true", answer.getString("responseData"));
        refresh(view);
        JSONArray users = initData(1).getJSONArray("user_info");
        // Two entries, not three: the repeated id is stored once, and its later save puts it ahead
        // of the other account.
        assertEquals(2, users.length());
        assertEquals("alice", users.getJSONObject(0).getString("username"));
        assertEquals("pa", users.getJSONObject(0).getString("password"));
        // The unique id is set just before the login event, on consecutive lines.
        assertTrue(analytics().contains("setUserUniqueID 7\nlogin account true"));
    }

    @Test
    public void autoLoginSavesTheScreenshotAndShowsTheSignUpPrompt() throws Exception {
        WebMainActivity activity = launch();
        JsWebviewBase view = webView(activity);
        pageLoaded(view);
        // The page reports a new account's name and password; the answer is true and a register
        // event is logged.
        pageCalls(view, "registScreenShotingFunction", new JSONObject().put("user_name", "carol").put("pwd", "secret"), "js_cb_1");
        assertEquals("true", sent().get(sent().size() - 1).getString("responseData"));
        assertTrue(analytics().contains("register account true"));

        JavaInterface page = (JavaInterface) shadowOf(system(view)).getJavascriptInterface("android");
        // autoLogin goes through the JavaInterface rather than the bridge.
        page.handleMessage(new JSONObject().put("operationType", "autoLogin").put("user_id", "9")
                .put("user_name", "carol").put("enc_pwd", "enc").toString());
        // A screenshot named after the account is written under DCIM/Camera in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/carol.png").exists());
        // The prompt comes as an ActivityContainer intent and is started here by hand so its
        // layout can be checked.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), prompt.getComponent().getClassName());
        ActivityContainer container = start(ActivityContainer.class, prompt);
        String text = ((TextView) container.findViewById(R.id.jh_sign_up_prompt_text)).getText().toString();
        assertTrue(text.contains("carol") && text.contains("secret"));
        container.findViewById(R.id.jh_sign_up_prompt_btn_close).performClick();
        assertTrue(container.isFinishing());

        // The reported account is saved and heads user_info after a refresh.
        refresh(view);
        assertEquals("carol", initData(1).getJSONArray("user_info").getJSONObject(0).getString("username"));
    }

    @Test
    public void gameOpenDownloadsOpensTheAddress() throws Exception {
        WebMainActivity activity = launch();
        // No callbackId is sent, so no answer is expected; the address is opened with ACTION_VIEW.
        pageCalls(webView(activity), "gameOpenDownloads", new JSONObject().put("gameUrl", "https://dl.example/game.apk"), null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://dl.example/game.apk"), intent.getData());
    }

    @Test
    public void pageAnswerReachesItsOwnCallback() throws Exception {
        JsWebviewBase view = webView(launch());
        pageLoaded(view);
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        // Two pending calls, each with its own callback.
        view.callHandler("first", "1", first::add);
        view.callHandler("second", "2", second::add);
        // Answers with the second call's callbackId, taken from its recorded message; only that
        // callback runs, with the responseData.
        pageSends(view, new JSONObject().put("responseId", sent("second").get(0).getString("callbackId")).put("responseData", "ok"));
        assertEquals(List.of("ok"), second);
        assertTrue(first.isEmpty());
    }

    @Test
    public void levelAndRoleEventsReachAnalytics() throws Exception {
        JsWebviewBase view = webView(launch());
        pageCalls(view, "updateLevelEventWithLevel", new JSONObject().put("roleLevel", 12), null);
        pageCalls(view, "createGameRoleWithRoleId", new JSONObject().put("roleId", "r9"), null);
        // The level goes out as a number and the role id as a string, in call order.
        assertTrue(analytics().contains("onEventV3 update_level {\"level\":12}\nonEventV3 create_gamerole {\"gamerole_id\":\"r9\"}"));
    }

    @Test
    public void refreshReloadsAndSendsTheInitObjectOnceLoadedAgain() throws Exception {
        JsWebviewBase view = webView(launch());
        pageLoaded(view);
        pageCalls(view, "registRefreshFunction", null, null);
        // The refresh is a reload, counted by the shadow, not a new address.
        assertEquals(1, shadowOf(system(view)).getReloadInvocations());
        // No new init object is sent until the reloaded page finishes.
        assertEquals(1, sent("registJSInitial").size());
        pageLoaded(view);
        assertEquals(2, sent("registJSInitial").size());
    }

    @Test
    public void payFrameIsClosedAndThePurchaseReported() throws Exception {
        JsWebviewBase view = webView(launch());
        pageLoaded(view);
        // A closeOrderFrame message goes to the page once after load; the test waits because it
        // may arrive later.
        waitFor(() -> sent("closeOrderFrame").size() == 1);
        pageCalls(view, "registFunSuccessReportFunction", new JSONObject().put("productName", "gems").put("productId", "p6")
                .put("type", "o1").put("zfAmount", 6), "js_cb_1");
        List<JSONObject> messages = sent();
        int n = messages.size();
        // The purchase report makes the app send checkOrderState, then closeOrderFrame, then its
        // true answer, as the last three messages.
        assertEquals("checkOrderState", messages.get(n - 3).getString("handlerName"));
        assertEquals("closeOrderFrame", messages.get(n - 2).getString("handlerName"));
        assertEquals("true", messages.get(n - 1).getString("responseData"));
        // Purchase fields in the order they are logged, with the amount 6 last.
        assertTrue(analytics().contains("purchase gems gems p6 1 o1 RMB true 6"));

        JavaInterface page = (JavaInterface) shadowOf(system(view)).getJavascriptInterface("android");
        // payFinish and onPayResult(1) through the android interface leave plain javascript: calls
        // as the last two loads, not bridge messages.
        page.payFinish();
        page.onPayResult(1);
        idle();
        int last = RecordingWebView.urls.size();
        assertEquals(List.of("javascript:checkOrderState()", "javascript:closeOrderFrame()"), RecordingWebView.urls.subList(last - 2, last));
    }

    @Test
    public void backAsksBeforeQuitting() {
        WebMainActivity activity = launch();
        // Each back press opens a confirm dialog: the negative button keeps the activity, the
        // positive one finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickedFileOrNullToThePage() throws Exception {
        WebMainActivity activity = launch();
        android.webkit.WebView web = system(webView(activity));
        android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        Uri[][] picked = new Uri[1][];
        // The params may be null. The chooser is started for result, and the picked URI comes back
        // as a one-element array.
        chrome.onShowFileChooser(web, value -> picked[0] = value, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);

        Uri[] single = {file};
        // Found by reflection on the client's own class; setAccessible lets the call through even
        // if that class isn't public.
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", android.webkit.ValueCallback.class, String.class, String.class);
        openFileChooser.setAccessible(true);
        openFileChooser.invoke(chrome, (android.webkit.ValueCallback<Uri>) value -> single[0] = value, "image/*", "");
        ShadowActivity.IntentForResult second = shadowOf(activity).getNextStartedActivityForResult();
        // The older path uses the same request code as chooseFile.
        assertEquals(10000, second.requestCode);
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick answers the callback with null.
        assertNull(single[0]);
    }

    @Test
    public void analyticsFollowsTheAppSetting() throws Exception {
        WebMainActivity activity = launch();
        // Analytics starts with its init line and this activity's onResume; destroying the
        // activity ends the log with onPause.
        assertTrue(analytics().startsWith("init appName=h5game channel=union aid=160000\nonResume WebMainActivity"));
        controllers.remove(0).pause().stop().destroy();
        assertTrue(analytics().endsWith("onPause WebMainActivity\n"));

        ShadowLog.clear();
        // tt_up in the app's meta-data switches analytics. Set to false, a new instance logs
        // nothing through start, pause and resume.
        Bundle settings = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        settings.putBoolean("tt_up", false);
        start(WebMainActivity.class, new Intent());
        // Index 0 is the new instance, because the first was removed above.
        controllers.get(0).pause().resume();
        assertEquals("", analytics());
        settings.putBoolean("tt_up", true);
    }
}
