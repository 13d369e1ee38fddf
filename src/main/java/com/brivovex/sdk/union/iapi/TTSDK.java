/*
 * Statistics hooks the game implements and passes to UnionSDK.init. The SDK calls init only when
 * tt_up is true and then forwards onResume and onPause. The remaining methods report login, role,
 * registration and purchase events.
 */
package com.brivovex.sdk.union.iapi;

import android.app.Activity;
import android.content.Context;

/**
 * 头条统计, 由游戏实现并交给UnionSDK.init
 */
public interface TTSDK {
    void init(String ttUpAppName, String ttChannel, int ttAid, Activity act);

    void onPause(Context context);

    void onResume(Context context);

    void setUserUniqueID(String uuid);

    void clearUserUniqueId();

    void login(String ttLoginType, boolean ttLoginResult);

    void createRole(String roleId);

    void updateRole(int level);

    void register(String ttRegisterType, boolean ttRegisterResult);

    void purchase(String ttPurchaseContentType, String ttPurchaseUpContentId, String ttPurchaseUpOuterOrderNo, int ttUpQuantity, String ttPurchaseUpPaymentInfo, String ttPurchaseUpCurrencyType,
                  boolean ttPurchaseUpSuccess, int ttUpCurrencyAmount);
}
