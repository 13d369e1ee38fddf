/*
 * Puts an activity's window into full screen with content laid out under the status bar, and
 * offers separate checks for whether the screen has a cutout, either through platform insets or
 * through vendor system hooks. The instance methods act on the activity given to the constructor.
 * openFullScreenModel must run before setContentView, because requestWindowFeature is only
 * accepted then, while openFullScreenModelResume can be repeated on each resume. The static checks
 * share no state, and the reflection helper turns a missing vendor class or method into false.
 */
package com.brivovex.h5sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 全屏并延伸到刘海区域, 以及各厂商的刘海屏判断
 */
public class DisplayCutoutDemo {
    private final Activity activity;

    public DisplayCutoutDemo(Activity activity) {
        this.activity = activity;
    }

    /** setContentView之前: 去掉标题栏并全屏 */
    public void openFullScreenModel() {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openFullScreenModelResume();
    }

    /** 回到前台后再次设置全屏(刘海区域的模式由调用方先设好), 保留已有的系统界面标志 */
    public void openFullScreenModelResume() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        // Because setSystemUiVisibility replaces the whole value, the current flags are OR-ed in
        // so bits set elsewhere are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static boolean hasNotchNormal(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets exist only once the view is attached; before that they are null and the
        // check reports no cutout.
        WindowInsets insets = view.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static boolean hasNotchInHuawei(Context context) {
        return vendorCall(context, "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen");
    }

    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchInVivo(Context context) {
        return vendorCall(context, "android.util.FtFeature", "isFeatureSupport", 0x20);
    }

    /** 厂商系统的静态方法(vivo的参数0x20: 刘海), 不存在时为false */
    private static boolean vendorCall(Context context, String className, String method, Object... args) {
        try {
            Class<?> cls = context.getClassLoader().loadClass(className);
            // Only two signatures are supported: no arguments, or exactly one int. Any single
            // argument is looked up as int, so the call with 0x20 resolves isFeatureSupport(int).
            Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[]{int.class};
            return (Boolean) cls.getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            return false;
        }
    }
}
