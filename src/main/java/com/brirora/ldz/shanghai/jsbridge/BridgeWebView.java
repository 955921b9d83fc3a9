package com.brirora.ldz.shanghai.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView joined to its page by a small bridge. The page calls
 * {@code AndroidBridge.callHandler(name, data, callbackId)}; the handler registered under that
 * name (else the default handler) runs on the main thread, and its answer goes back to
 * {@code WebViewJavascriptBridge._handleResponse(callbackId, data)}. {@link #send} hands data to
 * {@code WebViewJavascriptBridge._handleMessageFromNative(data)}.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    public static final String BRIDGE_NAME = "AndroidBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int nextCallbackId;
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Exposes this object's @JavascriptInterface methods, callHandler and response, to page
        // scripts as AndroidBridge.
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Called by the page: runs the handler of that name on the main thread. */
    @JavascriptInterface
    public void callHandler(final String handlerName, final String data, final String callbackId) {
        // Page calls arrive on a WebView background thread; handlers and loadUrl have to run on
        // the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    // Unknown names go to the default handler, so the page always gets an answer
                    // when it asked for one.
                    handler = defaultHandler;
                }
                handler.handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String answer) {
                        // A null or empty callbackId means the page wants no answer.
                        if (callbackId != null && !callbackId.isEmpty()) {
                            // JSONObject.quote turns the answer into a JavaScript string literal,
                            // quotes and escapes included.
                            loadUrl("javascript:WebViewJavascriptBridge._handleResponse('" + callbackId + "',"
                                    + JSONObject.quote(answer) + ");");
                        }
                    }
                });
            }
        });
    }

    /** Called by the page with its answer to a {@link #send} that asked for one. */
    @JavascriptInterface
    public void response(final String callbackId, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removed so each callback runs at most once; an unknown or repeated id is
                // ignored.
                CallBackFunction function = responseCallbacks.remove(callbackId);
                if (function != null) {
                    function.onCallBack(data);
                }
            }
        });
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        // An empty id tells the page that no answer is expected.
        String callbackId = "";
        if (responseCallback != null) {
            // Ids run "java_cb_1", "java_cb_2" and so on; a callback whose answer never comes
            // stays in the map.
            callbackId = "java_cb_" + (++nextCallbackId);
            responseCallbacks.put(callbackId, responseCallback);
        }
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(data)
                + ",'" + callbackId + "');");
    }
}
