/*
 * Holds server addresses; the order-check URL is built once from the host in COMMON_URL when the
 * class loads.
 */
package com.brivovex.sdk.union.common;

import com.brivovex.sdk.union.ui.webview.COMMON_URL;

public final class Constants {

    public static final class Pay {
        /** 向联运服务器查询订单是否已支付 */
        public static final String CHECKING_ORDER_URL = COMMON_URL.urlHost + "pay/check-order";
    }
}
