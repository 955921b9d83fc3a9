/*
 * Base flow that fetches play info and then media info, in that order, through request methods the
 * subclass supplies. The final outcome goes to mOutFlowListener from BaseFlow. Media info is
 * requested only after the play-info step succeeds, and a failure in either step ends the chain
 * with onFail. Subclasses fill mMediaListInfo, whose play info list and client rand feed
 * createQualityChooser.
 */
package com.aliyun.vodplayer.core.requestflow;

import android.content.Context;

import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.MediaListInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfoList;
import com.aliyun.vodplayer.core.requestflow.vidsource.VidFlow;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.lang.ref.WeakReference;

/**
 * 通过网络请求配置和播放信息 基类
 */
public abstract class BaseNetFlow extends BaseFlow {
    private static final String TAG = BaseNetFlow.class.getSimpleName();
    protected String mClientRand;
    /**
     * Filled by subclasses during the request steps; while it is null, getPlayInfoList and
     * getClientRand both return null.
     */
    protected MediaListInfo mMediaListInfo;
    private WeakReference<Context> mContextWeak;

    public BaseNetFlow(Context context) {
        mContextWeak = new WeakReference<>(context);
    }

    @Override
    public void request() {
        // Success of this first step is not passed outward; it only starts the media info step,
        // while its failure goes straight to mOutFlowListener.
        requestPlayInfo(mContextWeak.get(), new OnFlowResultListener() {
            @Override
            public void onSuccess(String requestId) {
                setBusinessId();
                requestMediaInfo();
            }

            @Override
            public void onFail(int code, String msg,String requestId) {
                if (mOutFlowListener != null) {
                    mOutFlowListener.onFail(code, msg,requestId);
                }
            }
        });
    }

    private void setBusinessId() {
    }

    private void requestMediaInfo() {
        // This second step's success is the success that callers of request() see, carrying its
        // request id.
        requestMediaInfo(mContextWeak.get(), new OnFlowResultListener() {
            @Override
            public void onSuccess(String requestId) {
                if (mOutFlowListener != null) {
                    mOutFlowListener.onSuccess(requestId);
                }
            }

            @Override
            public void onFail(int code, String msg,String requestId) {
                if (mOutFlowListener != null) {
                    mOutFlowListener.onFail(code, msg,requestId);
                }
            }
        });
    }

    @Override
    public QualityChooser createQualityChooser() {
        PlayInfoList playInfoList = getPlayInfoList();
        String clientRand = getClientRand();

        // clientRand is key material, so only its presence is logged
        VcPlayerLog.w("lfj1018", "playInfoList = " + playInfoList + " , clientRand = " + (clientRand != null ? "***" : null));

        QualityChooser qualityChooser;
        // VidFlow instances build the chooser with InfoFrom.Mts; every other subclass uses the
        // two-argument constructor.
        if (this instanceof VidFlow) {
            VcPlayerLog.w("lfj1022", "createQualityChooser = VidFlow");
            qualityChooser = new QualityChooser(playInfoList, clientRand, QualityChooser.InfoFrom.Mts);
        } else {
            VcPlayerLog.w("lfj1022", "createQualityChooser = otherFlow");
            qualityChooser = new QualityChooser(playInfoList, clientRand);
        }
        return qualityChooser;
    }

    protected PlayInfoList getPlayInfoList() {
        return mMediaListInfo != null ? mMediaListInfo.getPlayInfoList() : null;
    }

    protected String getClientRand() {
        return mMediaListInfo != null ? mMediaListInfo.getClientRand() : null;
    }

    /**
     * The chain continues only when the implementation reports through the given listener.
     */
    protected abstract void requestPlayInfo(Context context, OnFlowResultListener onFlowResultListener);

    protected abstract void requestMediaInfo(Context context, OnFlowResultListener onFlowResultListener);

    protected abstract String getVideoId();

    protected abstract String getRegion();

    protected abstract String getAccessKeyId();

    protected abstract String getAccessKeySecret();

    protected abstract String getSecurityToken();

    protected abstract String getCustomId();

    protected abstract String getAuthInfo();

    protected abstract String getPlayDomain();
}
