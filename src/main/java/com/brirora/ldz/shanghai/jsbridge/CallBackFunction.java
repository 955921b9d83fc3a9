/*
 * A one-method callback that receives a string result, as handed to BridgeHandler.handler.
 */
package com.brirora.ldz.shanghai.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
