/*
 * Maps the page's numeric pay type to a pay-way name: 1 gives alipay, 2 gives wxpay, and any other
 * value gives unknown.
 */
package com.brivovex.sdk.union.pay;

/**
 * 网页的支付类型对应的支付方式
 */
public final class PayFactory {
    private static final PayFactory INSTANCE = new PayFactory();

    public static PayFactory getInstance() {
        return INSTANCE;
    }

    public String getPayWay(int payType) {
        switch (payType) {
            case 1:
                return "alipay";
            case 2:
                return "wxpay";
            default:
                return "unknown";
        }
    }
}
