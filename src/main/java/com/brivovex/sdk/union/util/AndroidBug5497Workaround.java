/*
 * Keeps the activity's content view only as tall as the visible window area, so when the soft
 * keyboard opens in full screen the content shrinks above it. assistActivity attaches a global
 * layout listener to the first child of the content frame. Each layout pass measures the visible
 * frame again and resizes only when the height changed.
 */
package com.brivovex.sdk.union.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘弹出, 内容高度跟随可见区域, 输入框不被遮住
 */
public final class AndroidBug5497Workaround {
    private final View content;
    /**
     * Last height applied. It starts at 0, so the first positive measurement always resizes.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        // Skipping an equal height keeps the requestLayout below from triggering another resize on
        // the next layout pass. A height of 0 before layout is ignored.
        if (usableHeight != usableHeightPrevious && usableHeight > 0) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.height = usableHeight;
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
