/*
 * Reads the host game's versionName from the package manager, returning "" when the lookup fails.
 */
package com.brivovex.sdk.union.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ApkInfo {

    /** 游戏的versionName */
    public static String getApkVersion(Context context) {
        try {
            // Flag 0 requests no extra package details, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
