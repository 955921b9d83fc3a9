package com.aliyun.vodplayer.core.requestflow.authinfo;

import android.content.Context;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.core.requestflow.BaseNetFlow;
import com.aliyun.vodplayer.core.requestflow.BaseRequest;
import com.aliyun.vodplayer.core.requestflow.VodRequest;
import com.aliyun.vodplayer.core.requestflow.authinfo.bean.AuthPlayInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.MediaListInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfoList;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;

import java.util.UUID;

/**
 * The player SDK's flow for a play auth: GetPlayInfo, then GetVideoInfo, from the video service.
 */
public class AuthinfoFlow extends BaseNetFlow {
    private final AliyunPlayAuth mPlayAuth;
    private final AuthPlayInfo mAuthPlayInfo;

    public AuthinfoFlow(Context context, AliyunPlayAuth playAuth) {
        super(context);
        mPlayAuth = playAuth;
        mAuthPlayInfo = AuthPlayInfo.getAuthPlayInfo(playAuth);
    }

    @Override
    protected void requestPlayInfo(Context context, final OnFlowResultListener listener) {
        if (mAuthPlayInfo == null) {
            AliyunErrorCode error = AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED;
            listener.onFail(error.getCode(), error.getDescription(context), "");
            return;
        }
        final String clientRand = UUID.randomUUID().toString();
        request("GetPlayInfo", PlayInfoList.class, new BaseRequest.OnRequestListener<PlayInfoList>() {
            @Override
            public void onSuccess(PlayInfoList playInfoList, String requestId) {
                mMediaListInfo = new MediaListInfo(playInfoList, clientRand);
                listener.onSuccess(requestId);
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                listener.onFail(code, msg, requestId);
            }
        });
    }

    @Override
    protected void requestMediaInfo(Context context, final OnFlowResultListener listener) {
        request("GetVideoInfo", AliyunMediaInfo.class, new BaseRequest.OnRequestListener<AliyunMediaInfo>() {
            @Override
            public void onSuccess(AliyunMediaInfo mediaInfo, String requestId) {
                mAliyunMediaInfo = mediaInfo;
                listener.onSuccess(requestId);
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                listener.onFail(code, msg, requestId);
            }
        });
    }

    private <T> void request(String action, Class<T> type, BaseRequest.OnRequestListener<T> listener) {
        VodRequest<T> request = new VodRequest<>(action, getRegion(), getAuthInfo(), getAccessKeyId(),
                getSecurityToken(), getVideoId(), type, listener);
        request.setRuninThread(runinThread);
        request.get();
    }

    @Override
    protected String getVideoId() {
        return mPlayAuth.getVideoId();
    }

    @Override
    protected String getRegion() {
        return mAuthPlayInfo.getRegion();
    }

    @Override
    protected String getAccessKeyId() {
        return mAuthPlayInfo.getAccessKeyId();
    }

    @Override
    protected String getAccessKeySecret() {
        return mAuthPlayInfo.getAccessKeySecret();
    }

    @Override
    protected String getSecurityToken() {
        return mAuthPlayInfo.getSecurityToken();
    }

    /** Not part of this play auth. */
    @Override
    protected String getCustomId() {
        return null;
    }

    /** Not part of this play auth: the service's own domain is used. */
    @Override
    protected String getPlayDomain() {
        return null;
    }

    @Override
    protected String getAuthInfo() {
        return mAuthPlayInfo.getAuthInfo();
    }
}
