/*
 * Tests WebViewActivity, which shows SDK pages such as the user centre and pay pages over the
 * running game. Each test starts the game and inits UnionSDK with a callback that records result
 * codes in order. It then opens pages and plays them through the JavaInterface named "android":
 * pay requests by web address or by a pay app, back handling, and the page's own buttons.
 */
package com.brivovex.h5sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.ui.webview.COMMON_URL;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.brivovex.sdk.union.ui.webview.WebViewBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivityTest extends ShellTest {
    /**
     * Result codes the SDK callback received, in order.
     */
    private final List<Integer> codes = new ArrayList<>();
    private WebMainActivity game;

    /** The game has started and given the SDK its callback. */
    @Before
    public void startGame() {
        game = launch();
        // The 6 and the game's own TTSDK are passed to init; the orientation check later expects
        // the same 6.
        UnionSDK.getInstance().init(game, 6, (code, data) -> codes.add(code), UnionSDK.getInstance().getTTSDK());
    }

    WebViewActivity open(String url) {
        // The page address goes in PARAM_URL.
        return start(WebViewActivity.class, new Intent(game, WebViewActivity.class).putExtra(WebViewActivity.PARAM_URL, url));
    }

    static WebViewBase view(Activity activity) {
        // The web view is the first child of the content frame.
        return (WebViewBase) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf(system(view(activity)));
    }

    static JavaInterface page(Activity activity) {
        return (JavaInterface) web(activity).getJavascriptInterface("android");
    }

    static String order(String orderSn, String payUrl) throws Exception {
        // Order JSON with a fixed total_fee of 6; pay_url is what gets loaded or handed to an app.
        return new JSONObject().put("order_sn", orderSn).put("total_fee", 6).put("pay_url", payUrl).toString();
    }

    /** A pay app on the phone for wxpay: addresses. */
    void installPayApp() throws Exception {
        // Registers an activity whose filter takes ACTION_VIEW of wxpay: URIs, so a pay address
        // with that scheme resolves to an app, while alipays: has none.
        ComponentName app = new ComponentName("com.example.pay", "com.example.pay.PayActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("wxpay");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    void payAppAnswersOk(WebViewActivity pay, String orderSn) throws Exception {
        // Type 2 hands pay_url to an app for result. The app answers OK with no data, which leaves
        // the outcome to the server check.
        page(pay).invokePay(2, order(orderSn, "wxpay://pay?" + orderSn));
        idle();
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @Test
    public void backGoesBackExceptOnTheUserCentreAndAsksOnAPayPage() {
        WebViewActivity centre = open(COMMON_URL.URL_USER_CNTER);
        assertEquals(6, centre.getRequestedOrientation());
        pageLoaded(view(centre));
        web(centre).setCanGoBack(true);
        centre.onBackPressed();
        // On the user centre, back does not go back even with history.
        assertEquals(0, web(centre).getGoBackInvocations());
        WebViewActivity service = open(COMMON_URL.CUSTOMER_SERVICE);
        web(service).setCanGoBack(true);
        service.onBackPressed();
        // Other pages go back when they can.
        assertEquals(1, web(service).getGoBackInvocations());

        WebViewActivity pay = open(COMMON_URL.URL_PAY + "?order_sn=o1");
        pay.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.jh_dialog_pay_quit_btn_continue).performClick();
        // Continue only closes the dialog.
        assertFalse(dialog.isShowing() || pay.isFinishing());
        pay.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.jh_dialog_pay_quit_btn_close).performClick();
        // Close shows a toast, reports 34 and finishes the page.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(34), codes);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void webPayAddressIsLoaded() throws Exception {
        WebViewActivity pay = open(COMMON_URL.URL_PAY2);
        page(pay).invokePay(1, order("o1", "https://pay.example/cashier?o1"));
        idle();
        // Type 1 loads pay_url into the same view and reports nothing yet.
        assertEquals("https://pay.example/cashier?o1", web(pay).getLastLoadedUrl());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void payAppAnswerIsCheckedWithTheUnionServer() throws Exception {
        installPayApp();
        WebViewActivity pay = open(COMMON_URL.URL_PAY2);
        page(pay).invokePay(2, order("o2", "wxpay://pay?o2"));
        idle();
        Intent payApp = shadowOf(pay).getNextStartedActivityForResult().intent;
        // A second request while the app is still open starts nothing.
        page(pay).invokePay(2, order("o2", "wxpay://pay?o2"));
        idle();
        assertNull(shadowOf(pay).getNextStartedActivityForResult());
        // Once the server knows the order is paid, the OK answer yields 32 and the page closes.
        server.markPaid("o2");
        shadowOf(pay).receiveResult(payApp, Activity.RESULT_OK, null);
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(32), codes);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unpaidNoNetworkNoAppAndNoAnswerFail() throws Exception {
        installPayApp();
        WebViewActivity pay = open(COMMON_URL.URL_PAY2);
        // o3 isn't marked paid, so the check reports 33 with the cancel toast.
        payAppAnswersOk(pay, "o3");
        waitFor(() -> codes.size() == 1);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        // No app handles alipays:, so the result is a toast and 33.
        page(pay).invokePay(2, order("o4", "alipays://pay?o4"));
        idle();
        assertEquals("未安装支付应用", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the request stops before any app is started, with a toast and 33.
        shadowOf(cm).setActiveNetworkInfo(null);
        page(pay).invokePay(2, order("o5", "wxpay://pay?o5"));
        idle();
        assertEquals("网络异常~", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(33, 33, 33), codes);
        // None of these three failures closes the page.
        assertFalse(pay.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the server unreachable, the check fails with 33, and this time the page closes.
        server.stop();
        payAppAnswersOk(pay, "o6");
        waitFor(pay::isFinishing);
        assertEquals(List.of(33, 33, 33, 33), codes);
    }

    @Test
    public void pageButtonsReportAndLeave() {
        WebViewActivity paid = open(COMMON_URL.URL_PAY2);
        // Result 1 reports 32 and result 0 reports 33, and both pages close.
        page(paid).onPayResult(1);
        idle();
        WebViewActivity failed = open(COMMON_URL.URL_PAY2);
        page(failed).onPayResult(0);
        idle();
        assertEquals(List.of(32, 33), codes);
        assertTrue(paid.isFinishing() && failed.isFinishing());

        WebViewActivity centre = open(COMMON_URL.USER_CENTER);
        web(centre).setCanGoBack(true);
        // back2LastPage goes back in the web view, while back2Game closes the page.
        page(centre).back2LastPage();
        idle();
        assertEquals(1, web(centre).getGoBackInvocations());
        page(centre).back2Game();
        assertTrue(centre.isFinishing());
    }
}
