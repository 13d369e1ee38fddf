/*
 * Callbacks for a page's load progress and its completion.
 */
package com.brivovex.sdk.union.ui.iapi;

/**
 * 网页加载进度
 */
public interface IPageLoader {
    void onProgressChanged(int newProgress);

    void onPageFinished();
}
