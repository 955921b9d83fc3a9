package com.brirora.ldz.shanghai.jsbridge;

/**
 * js bridge  接口
 */
public interface WebViewJavascriptBridge {

    /**
     *send data
     */
    void send(String data);

    /**
     * send data and receive callback
     */
    void send(String data, CallBackFunction responseCallback);
}
