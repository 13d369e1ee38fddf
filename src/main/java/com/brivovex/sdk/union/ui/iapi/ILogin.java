/*
 * Implemented by the game activity; JavaInterface forwards the page's handleMessage and payFinish
 * calls here.
 */
package com.brivovex.sdk.union.ui.iapi;

/**
 * 游戏主页面: 网页登录消息与网页脚本
 */
public interface ILogin {
    void handleMessage(String data);

    void loadJs(String js);

    void payFinish();
}
