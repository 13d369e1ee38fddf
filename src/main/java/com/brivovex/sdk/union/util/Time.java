/*
 * Supplies clock values: a timestamp string in seconds, and a strictly increasing millisecond
 * value for saved accounts.
 */
package com.brivovex.sdk.union.util;

public final class Time {
    private static long lastTime;

    /** 秒级时间戳 */
    public static String unixTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** 保存账号的时间(毫秒), 先后保存的两个账号时间不同 */
    public static synchronized long getNowTime() {
        // If the clock stalls or goes back, this returns the previous value plus 1; two calls in
        // millisecond 1000 give 1000, then 1001.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }
}
