/*
 * Singleton holding the signing key and screen orientation that UnionSDK.init stores. Both stay
 * unset (null and 0) until init has run.
 */
package com.brivovex.sdk.union.common;

/**
 * 联运配置: 签名key与SDK页面的屏幕方向
 */
public final class SdkInfo {
    private static final SdkInfo INSTANCE = new SdkInfo();
    private String jhSign;
    private int orientation;

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    public String getJhSign() {
        return jhSign;
    }

    public void setJhSign(String jhSign) {
        this.jhSign = jhSign;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
