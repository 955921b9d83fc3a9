/*
 * Adapts OkHttp's Callback, which runs off the main thread, into two main-thread outcomes for
 * subclasses. onSuccess gets the raw body text, and onFailure gets a message to show. Both
 * outcomes are posted to a Handler bound to the main Looper, so subclasses can touch views
 * directly.
 */
package com.brirora.ldz.shanghai.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler implements Callback {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onFailure(Call call, final IOException e) {
        // The exception is dropped; every transport failure becomes the generic "your network is
        // poor" message.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure("您的网络不给力");
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // The body is read here on the callback thread, because string() does blocking I/O and a
        // response body can be consumed only once.
        final String body = response.body().string();
        final int code = response.code();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any code other than 200 gets the generic network message and the body is
                // ignored.
                if (code == 200) {
                    try {
                        JSONObject object = new JSONObject(body);
                        // Both "result" and "status" must be present, or a JSONException sends the
                        // generic network message. For example, {"status":80,"result":"X"} ends as
                        // onFailure("未购买X").
                        String result = object.getString("result");
                        int status = object.getInt("status");
                        // Status 0 passes the whole unparsed body to onSuccess. Statuses 7 and 8
                        // both report "not logged in". Any other status reports the server's
                        // result text as is.
                        switch (status) {
                            case 0:
                                onSuccess(body);
                                break;
                            case 7:
                            case 8:
                                onFailure("未登录");
                                break;
                            case 80:
                                onFailure("未购买" + result);
                                break;
                            default:
                                onFailure(result);
                                break;
                        }
                    } catch (JSONException e) {
                        onFailure("您的网络不给力");
                    }
                } else {
                    onFailure("您的网络不给力");
                }
            }
        });
    }

    public abstract void onSuccess(String body);

    public abstract void onFailure(String result);


}
