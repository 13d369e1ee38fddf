/*
 * Native handler for a named page call; the function replies to the page and is null when the page
 * asked for no reply.
 */
package com.brivovex.sdk.union.jsbrdige;

/**
 * 网页调用的原生处理
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
