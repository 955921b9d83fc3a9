/*
 * Lets page JavaScript toggle touch-event interception for the wrapped WebView.
 */
package com.brirora.ldz.shanghai.jsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JsCallBack {

    private WebView mWebView;

    public JsCallBack(WebView webView) {

        this.mWebView = webView;
    }

    @JavascriptInterface // 不要忽略，sdk17版本使用
    public void requestEvent(boolean flag) {

        // Passing true stops ancestor views from taking over the gesture.
        mWebView.requestDisallowInterceptTouchEvent(flag);
    }
}
