/*
 * Process-wide holder for the union parameters set at init, plus device facts read on demand. init
 * is package-private and is filled by UnionSDK.init. Until then context is null, so getDeviceId
 * and getIMEI fail, and the key and channel are null.
 */
package com.brivovex.sdk.union;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.brivovex.sdk.union.common.AndroidOSInfo;

import java.util.UUID;

/**
 * 联运参数与设备信息
 */
public final class SDKManager {
    private static final SDKManager INSTANCE = new SDKManager();
    private static final String SDK_VERSION = "1.0.0";
    private Context context;
    private String appKey;
    private String channelId;

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    void init(Context context, String appKey, String channelId) {
        // Keeping the application context stops the singleton from holding the calling activity
        // alive.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.channelId = channelId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** 本设备的id, 首次生成后保存, 之后每次启动相同 */
    public String getDeviceId() {
        SharedPreferences sp = context.getSharedPreferences("union_sdk", Context.MODE_PRIVATE);
        String deviceId = sp.getString("device_id", null);
        // The first call generates a random UUID and stores it with apply, so later calls and
        // later launches read the same value; clearing app data produces a new one.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public String getIMEI() {
        return AndroidOSInfo.getIMEI(context);
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }

    public int getAndroidSDKLevel() {
        return Build.VERSION.SDK_INT;
    }
}
