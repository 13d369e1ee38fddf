/*
 * Receives a reply string from the other side of the bridge: a page reply to native code, or a
 * native reply to the page.
 */
package com.brivovex.sdk.union.jsbrdige;

/**
 * 另一端的应答
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
