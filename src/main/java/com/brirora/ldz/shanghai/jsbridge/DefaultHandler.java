package com.brirora.ldz.shanghai.jsbridge;

/**
 * Answers a page's call that no registered handler takes with an empty reply.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            // An empty reply, so a page waiting for an answer still gets one.
            function.onCallBack("");
        }
    }
}
