/*
 * Sets up the X5 web view that SDK pages run in and passes its client callbacks on. Page progress
 * and page-finished events go to the IPageLoader given through setPageLoader. The JavaInterface
 * object is exposed to page scripts under the name "android". When the page asks for a file, the
 * page's callback is first handed to the WebPayInterface, then the system chooser opens, and the
 * hosting activity's result brings the file back. So setWebPayInterface must be called before a
 * page can ask for a file, and the view's context must be an Activity.
 */
package com.brivovex.sdk.union.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.brivovex.sdk.union.ui.iapi.IPageLoader;

/**
 * SDK页面的X5 WebView: 打开JavaScript, 加上JavaInterface, 报告加载进度, 为网页选择文件
 */
public class WebViewBase extends WebView {
    /**
     * Created with the view and registered in init(), so quit and pay interfaces set later go into
     * the same object the page already sees.
     */
    protected final JavaInterface javaInterface = new JavaInterface();
    private IPageLoader pageLoader;
    private JavaInterface.WebPayInterface webPayInterface;

    public WebViewBase(Context context) {
        super(context);
        init();
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled first, so pages can reach this object as window.android.
        addJavascriptInterface(javaInterface, "android");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reports are dropped while no loader is set.
                if (pageLoader != null) {
                    pageLoader.onProgressChanged(newProgress);
                }
            }

            // Older single-file request: its callback is stored on the WebPayInterface before the
            // chooser opens, so the activity result can answer it.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                webPayInterface.setUploadMessage(uploadMsg);
                chooseFile();
            }

            // Newer multi-URI request: returning true tells the web view that the callback will be
            // answered later.
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                webPayInterface.setUploadMessageAboveL(filePathCallback);
                chooseFile();
                return true;
            }
        });
    }

    /**
     * Subclasses that override this and skip super also stop the loader's onPageFinished.
     */
    protected void pageFinished() {
        if (pageLoader != null) {
            pageLoader.onPageFinished();
        }
    }

    /** 选择的文件由activity的onActivityResult(10000)交回网页 */
    private void chooseFile() {
        // Accepts any openable content type. The cast means the view's context must be an
        // Activity, or a ClassCastException is thrown.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "选择文件"), 10000);
    }

    public void setPageLoader(IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    public void setQuitInterface(JavaInterface.QuitInterface quitInterface) {
        javaInterface.setQuitInterface(quitInterface);
    }

    /**
     * Stored here for the file-chooser callbacks and also passed to the JavaInterface, so both use
     * the same object.
     */
    public void setWebPayInterface(JavaInterface.WebPayInterface webPayInterface) {
        this.webPayInterface = webPayInterface;
        javaInterface.setWebPayInterface(webPayInterface);
    }
}
