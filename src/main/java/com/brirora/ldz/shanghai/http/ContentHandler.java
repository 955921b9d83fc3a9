package com.brirora.ldz.shanghai.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback for plain content (a question page): the body as it is, on the main thread;
 * a failed fetch or a non-200 reply goes to onFailure.
 */
public abstract class ContentHandler implements Callback {

    /**
     * Bound to the main looper, so onSuccess and onFailure always run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onFailure(Call call, IOException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure("您的网络不给力");
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, on OkHttp's thread, because reading may block and the body can be
        // read only once.
        final String body = response.body().string();
        final int code = response.code();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only 200 counts as success; any other code, including other 2xx, goes to
                // onFailure with the body dropped.
                if (code == 200) {
                    onSuccess(body);
                } else {
                    onFailure("您的网络不给力");
                }
            }
        });
    }

    public abstract void onSuccess(String content);

    public abstract void onFailure(String message);
}
