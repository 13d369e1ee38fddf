/*
 * Looks up resource ids by name in the app's own package at run time; getIdentifier returns 0 when
 * no resource has that name.
 */
package com.brivovex.sdk.union.ui.res;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public final class UIManager {

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
