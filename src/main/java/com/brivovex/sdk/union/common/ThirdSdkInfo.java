/*
 * Static switch for the statistics SDK. UnionSDK.init sets it and UnionSDK checks it before
 * forwarding lifecycle calls; it is false until set.
 */
package com.brivovex.sdk.union.common;

/**
 * 第三方SDK的配置
 */
public final class ThirdSdkInfo {

    /** 头条统计 */
    public static final class TTinfo {
        private static boolean ttUp;

        public static boolean isTtUp() {
            return ttUp;
        }

        public static void setTtUp(boolean up) {
            ttUp = up;
        }
    }
}
