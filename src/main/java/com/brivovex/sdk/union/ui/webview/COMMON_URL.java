/*
 * Holds the endpoint addresses used by the web view screens. Most are built by joining the scheme,
 * domain-suffix and path-segment fields with fixed host and path parts, while two are appended to
 * urlHost. The final constants are computed once, when the class is initialized, so later
 * assignments to the non-final fields do not change them.
 */
package com.brivovex.sdk.union.ui.webview;

public final class COMMON_URL {

    /**
     * These public static fields are not final and can be reassigned, but only values read after a
     * reassignment see the change; the constants below keep whatever these held at class load.
     */
    public static String com = "example";
    public static String http = "https";
    public static String customerService = "customerService";
    public static String userCenter = "userCenter";
    public static String urlHost = "https://h5.union-host.example/";

    /**
     * Each constant has the form scheme + "://" + host + com + path, so all of them share the same
     * scheme and domain suffix.
     */
    public static final String REYUN_ID = http + "://pay.sample-union." + com + "/api/getReyunId";
    public static final String GET_WXPAY = http + "://union.sample-union." + com + "/api/showStatus";
    public static final String URL_PAY = http + "://lianyun.sample-union." + com + "/user/info";
    public static final String LOGIN_WEB = http + "://oauth.sample-union." + com + "/WebUser/showLoginView";
    /**
     * WebViewActivity.onBackPressed tests the current page against this value as a prefix, so any
     * page under it counts as the user center.
     */
    public static final String URL_USER_CNTER = http + "://lianyun.sample-union." + com + "/web/"+userCenter;
    public static final String CUSTOMER_SERVICE = http + "://lianyun.sample-union." + com + "/index/" + customerService;
    public final static String URL_PAY2 = http + "://lianyun.sample-union." + com + "/index/payTest";
    public final static String BIND_TEL = http + "://oauth.sample-union." + com + "/user/bindTel";
    public static final String CHECK_BOUND_PHONE = http + "://oauth.sample-union." + com + "/user/checkBindTel";
    public static final String UNION_REST_PASSWORD = http + "://oauth.sample-union." + com + "/user/userChangePwd";
    public static final String USER_CENTER = http + "://lianyun.sample-union." + com + "/index/index";
    public static final String BIND_PHONE = http + "://lianyun.sample-union." + com + "/index/bindTel?bind_type=1";
    public static final String GIFT = http + "://bbs.sample-union." + com + "/";
    public static final String URL_ACTIVITY = http + "://bbs.sample-union." + com + "/";

    /**
     * These are appended to urlHost, which already ends with a slash, so the paths start without
     * one.
     */
    public static final String URL_INTERFACE=urlHost+"oauth/game-client-url";
    public static final String HOME_PAGE = http + "://bbs.sample-union." + com + "/";
    public static final String SHOW_STATUS = urlHost+"pay/pay-type";                      // 支付方式

}
