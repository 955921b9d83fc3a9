package com.brirora.ldz.shanghai.jsbridge;

/**
 * Handler interface
 */
public interface BridgeHandler {

    /***
     * js call android  call back
     * @param data    call back data
     * @param function callback to answer with
     */
    void handler(String data, CallBackFunction function);
}
