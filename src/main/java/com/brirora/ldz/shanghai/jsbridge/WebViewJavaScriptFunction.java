package com.brirora.ldz.shanghai.jsbridge;

/**
 * Function 声明
 * <p>
 * js 实现的方法
 */

public interface WebViewJavaScriptFunction {
    /**
     * Called with a tag naming which page-side function fired.
     */
    void onJsFunctionCalled(String tag);
}
