/*
 * Base for requests whose subclass does the work in runInBackground and reports through
 * sendSuccessResult or sendFailResult. Each result is packed into a Message, with the request id
 * in a Bundle. With runinThread true, get() runs the work on PlayerProxy's executor or a new
 * thread, and results are posted to a main-looper Handler. With it false, work and delivery happen
 * inline on the caller's thread. Either way dealMsg unpacks the message and forwards it to the
 * outer listener, if one is set.
 */
package com.aliyun.vodplayer.core.requestflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.vodplayer.core.PlayerProxy;

import java.util.concurrent.ExecutorService;

public abstract class BaseRequest {
    /**
     * Message codes: on failure arg1 carries the error code and obj the message text; on success
     * obj carries the result.
     */
    public static final int WHAT_FAIL = 0;
    public static final int WHAT_SUCCESS = 1;
    public static final String KEY_REQUEST_ID = "requestId";

    private OnRequestListener outerListener = null;

    private boolean runinThread = true;

    /**
     * Wraps the outer listener so a null listener is skipped.
     */
    private OnRequestListener innerListener = new OnRequestListener() {
        @Override
        public void onSuccess(Object requestInfo, String requestId) {
            if (outerListener != null) {
                outerListener.onSuccess(requestInfo, requestId);
            }
        }

        @Override
        public void onFail(int code, String msg, String requestId) {
            if (outerListener != null) {
                outerListener.onFail(code, msg, requestId);
            }
        }
    };

    public void setRuninThread(boolean isRuninThread){
        this.runinThread=isRuninThread;
    }

    public BaseRequest(OnRequestListener listener) {
        this.outerListener = listener;
    }

    /**
     * Bound to the main looper, so posted results run on the main thread whichever thread built
     * the request.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dealMsg(msg);
        }
    };

    private void dealMsg(Message msg) {

        // The request id falls back to "" when the Bundle or its key is missing.
        String requestId = "";
        Bundle data = msg.getData();
        if (data != null) {
            requestId = data.getString(KEY_REQUEST_ID, "");
        }

        // A what value other than WHAT_SUCCESS or WHAT_FAIL is ignored.
        if (msg.what == WHAT_SUCCESS) {
            innerListener.onSuccess(msg.obj, requestId);
        } else if (msg.what == WHAT_FAIL) {
            innerListener.onFail(msg.arg1, (String) msg.obj, requestId);
        }
    }


    public void get(){
        if(runinThread) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    runInBackground();
                }
            };
            // Uses the shared executor from PlayerProxy when present, otherwise starts a new
            // thread for this one request.
            ExecutorService executorService = PlayerProxy.getExecutorService();
            if (executorService == null) {
                new Thread(task).start();
            } else {
                executorService.execute(task);
            }
        } else {
            // Inline path: any result sent during runInBackground reaches the listener before
            // get() returns.
            runInBackground();
        }
    }

    public void sendSuccessResult(Object requstInfo, String requestId) {
        Message message = getMessage();

        message.what = WHAT_SUCCESS;
        message.obj = requstInfo;
        Bundle data = new Bundle();
        data.putString(KEY_REQUEST_ID, requestId);
        message.setData(data);
        dispatchResult(message);
    }

    public void sendFailResult(int code, String msg, String requestId) {
        Message message = getMessage();
        message.what = WHAT_FAIL;
        message.arg1 = code;
        message.obj = msg;
        Bundle data = new Bundle();
        data.putString(KEY_REQUEST_ID, requestId);
        message.setData(data);
        dispatchResult(message);
    }

    private Message getMessage() {
        // Only the handler path uses a pooled Message from obtainMessage; the inline path never
        // passes through the handler.
        return runinThread ? handler.obtainMessage() : new Message();
    }

    private void dispatchResult(Message message) {
        if (runinThread) {
            handler.sendMessage(message);
        } else {
            dealMsg(message);
        }
    }


    /**
     * Implementations deliver an outcome by calling sendSuccessResult or sendFailResult.
     */
    public abstract void runInBackground();

    public interface OnRequestListener<T> {
        void onSuccess(T requstInfo, String requstId);

        void onFail(int code, String msg, String requstId);
    }
}
