/*
 * Formats the wlan0 hardware address as colon-separated uppercase hex, returning "" when the
 * interface or its address is absent.
 */
package com.brivovex.sdk.union.common;

import java.net.NetworkInterface;
import java.net.SocketException;

public final class DeviceInfo {

    /** wlan0的MAC地址, 取不到时为"" */
    public static String getMACAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // The separator goes before every byte except the first, and %02X pads to two
                // digits: byte 10 prints as 0A, and byte -1 prints as FF.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
