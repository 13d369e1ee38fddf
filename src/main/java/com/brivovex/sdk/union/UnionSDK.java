/*
 * Entry point the game calls. init reads manifest meta-data and spreads it over SDKManager,
 * SdkInfo, ThirdSdkInfo and PayManager, and keeps the game's statistics implementation. The
 * lifecycle hooks forward to that implementation only when the tt_up flag read at init is true, so
 * init must come first. invokeAction handles the exit prompt itself and hands every other action
 * to ActivityContainer.
 */
package com.brivovex.sdk.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.common.ThirdSdkInfo;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.iapi.TTSDK;
import com.brivovex.sdk.union.pay.PayManager;
import com.brivovex.sdk.union.ui.ActivityContainer;

import org.json.JSONObject;

/**
 * 联运SDK入口
 */
public final class UnionSDK {
    private static final UnionSDK INSTANCE = new UnionSDK();
    private TTSDK ttsdk;

    public static UnionSDK getInstance() {
        return INSTANCE;
    }

    /** 读取应用的配置(AndroidManifest的meta-data), 保存游戏的回调与头条统计, 统计打开时初始化它 */
    public void init(Activity activity, int orientation, ICallback callback, TTSDK ttsdk) {
        Bundle settings;
        try {
            settings = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // String.valueOf accepts numeric meta-data values, so 1001 becomes "1001"; a missing key
        // becomes the text "null" rather than null.
        SDKManager.getInstance().init(activity, String.valueOf(settings.get("jh_app_id")), String.valueOf(settings.get("jh_channel")));
        SdkInfo.getInstance().setJhSign(settings.getString("jh_sign"));
        SdkInfo.getInstance().setOrientation(orientation);
        // getBoolean returns false for a missing key, so statistics stay off unless tt_up is
        // declared true.
        ThirdSdkInfo.TTinfo.setTtUp(settings.getBoolean("tt_up"));
        PayManager.getInstance().setPayCallback(callback);
        this.ttsdk = ttsdk;
        if (ThirdSdkInfo.TTinfo.isTtUp()) {
            // getInt gives 0 when tt_aid is missing or is not stored as an int.
            ttsdk.init(settings.getString("tt_app_name"), String.valueOf(settings.get("tt_channel")), settings.getInt("tt_aid"), activity);
        }
    }

    public TTSDK getTTSDK() {
        return ttsdk;
    }

    public void onResume(Activity activity) {
        if (ThirdSdkInfo.TTinfo.isTtUp()) {
            ttsdk.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (ThirdSdkInfo.TTinfo.isTtUp()) {
            ttsdk.onPause(activity);
        }
    }

    /** 35: 询问是否退出游戏, 确定回调27; 其他交给ActivityContainer */
    public void invokeAction(Activity activity, int action, JSONObject data, final ICallback callback) {
        // Only the action number reaches ActivityContainer; data and callback stop here.
        if (action != 35) {
            ActivityContainer.invokeAction(activity, action, data, callback);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback fires only from the exit button; cancel just dismisses the
                        // dialog and reports nothing.
                        callback.onFinished(27, null);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
