package com.aliyun.vodplayer.core.requestflow;

import android.content.Context;

import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.core.requestflow.authinfo.AuthinfoFlow;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;

/**
 * The player SDK's request flow: gets a source's play infos and media info from the video
 * service, then gives a QualityChooser over them.
 */
public abstract class BaseFlow {
    protected OnFlowResultListener mOutFlowListener;
    /** As BaseRequest.setRuninThread: true = requests on their own thread, results on the main looper. */
    protected boolean runinThread = true;
    protected AliyunMediaInfo mAliyunMediaInfo;

    /** The flow for a play auth; a missing or bad auth fails when requested. */
    public static BaseFlow create(Context context, AliyunPlayAuth playAuth) {
        return new AuthinfoFlow(context, playAuth);
    }

    public void setOnFlowResultListener(OnFlowResultListener listener) {
        mOutFlowListener = listener;
    }

    public void setRuninMainThread(boolean runinThread) {
        this.runinThread = runinThread;
    }

    public AliyunMediaInfo getAliyunMediaInfo() {
        return mAliyunMediaInfo;
    }

    public abstract void request();

    public abstract QualityChooser createQualityChooser();

    public interface OnFlowResultListener {
        void onSuccess(String requestId);

        void onFail(int code, String msg, String requestId);
    }
}
