/*
 * Single result channel from the SDK to the game: a numeric code plus JSON data, which may be
 * null.
 */
package com.brivovex.sdk.union.iapi;

import org.json.JSONObject;

/**
 * SDK回调: 结果码与结果数据
 */
public interface ICallback {
    void onFinished(int code, JSONObject data);
}
