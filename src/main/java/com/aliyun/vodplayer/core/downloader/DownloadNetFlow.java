/*
 * Loads, for one play-auth video, the download configuration and then the play and media info
 * needed to build download entries. get() parses the play auth and sends a GetVideoConfigRequest.
 * When that succeeds, the download mode is recorded and handed to TBMPlayer, and a BaseFlow chosen
 * by the flow type is started; for the start type, the play auth is first replaced through the
 * subclass's refreshPlayAuth. Parse, config and flow failures, and the flow's success, all reach
 * the one OnDownloadFlowListener. The media info and quality chooser are set only on that success,
 * so getDownloadInfos must run after it.
 */
package com.aliyun.vodplayer.core.downloader;

import android.content.Context;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.core.downloader.bean.DownloadMediaInfo;
import com.aliyun.vodplayer.core.downloader.bean.VideoConfig;
import com.aliyun.vodplayer.core.downloader.request.GetVideoConfigRequest;
import com.aliyun.vodplayer.core.requestflow.BaseFlow;
import com.aliyun.vodplayer.core.requestflow.BaseRequest;
import com.aliyun.vodplayer.core.requestflow.authinfo.bean.AuthPlayInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfo;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现对媒体配置和播放信息加载
 */
public abstract class DownloadNetFlow {

    /**
     * Receives one onFail for a parse, config or flow failure, or onSuccess when the flow
     * finishes; when null, outcomes are dropped.
     */
    private OnDownloadFlowListener onDownloadFlowListener;
    /**
     * Created in requestDownloadMediaInfo; its own result listener reads the media info and
     * quality chooser back from it.
     */
    private BaseFlow baseFlow;

    /**
     * Decides in requestDownloadMediaInfo whether the play auth is used as given (prepare) or
     * refreshed through refreshPlayAuth first (start).
     */
    private FlowType mAuthFlowType;
    private AliyunPlayAuth mPlayAuth;
    /**
     * Held weakly so this flow does not keep the Context alive; each use re-reads it because it
     * may have been cleared by then.
     */
    private WeakReference<Context> mContextWeak;
    private QualityChooser mQualityChooser;
    private AliyunMediaInfo mAliyunMediaInfo;

    /**
     * Passed to both the config request and the BaseFlow; in BaseRequest, true runs work off the
     * caller thread and delivers results on the main looper.
     */
    private boolean runinThread = true;

    /**
     * Starts as EncryptionNormal and the only assignment sets the same value; getDownloadInfos
     * uses it to filter play infos.
     */
    private QualityChooser.ChoosePriority choosePriority = QualityChooser.ChoosePriority.EncryptionNormal;
    /**
     * Null until the config request succeeds.
     */
    private String downloadMode;

    public enum FlowType {
        prepare, start
    }

    public DownloadNetFlow(Context context, AliyunPlayAuth playAuth, FlowType type) {
        mContextWeak = new WeakReference<>(context);
        mPlayAuth = playAuth;
        mAuthFlowType = type;
    }

    public void setRuninMainThread(boolean isRuninMainThread) {
        this.runinThread = isRuninMainThread;
    }

    /**
     * With no play auth nothing happens and the listener gets no callback.
     */
    public void get() {
        if (mPlayAuth != null) {
            downloadByDataSource();
        }
    }

    private void downloadByDataSource() {
        // A null result means the play auth could not be parsed; it is reported with an empty
        // request id because no request was sent.
        AuthPlayInfo authPlayInfo = AuthPlayInfo.getAuthPlayInfo(mPlayAuth);
        if (authPlayInfo == null) {
            if (onDownloadFlowListener != null) {
                Context context = mContextWeak.get();
                onDownloadFlowListener.onFail(AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getCode(),
                        AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getDescription(context),
                        "");
            }
            return;
        }

        // The config request is built from the credentials parsed out of the play auth, plus the
        // auth's video id.
        GetVideoConfigRequest configRequest = new GetVideoConfigRequest(mContextWeak.get(),
                authPlayInfo.getAuthInfo(),
                authPlayInfo.getAccessKeyId(),
                authPlayInfo.getAccessKeySecret(),
                authPlayInfo.getRegion(),
                authPlayInfo.getSecurityToken(),
                mPlayAuth.getVideoId(),
                new BaseRequest.OnRequestListener<VideoConfig>() {
                    @Override
                    public void onSuccess(VideoConfig requestInfo, String requstId) {
                        downloadMode = requestInfo.getDownloadMode();
                        VcPlayerLog.d("downloadMode", " downloadMode = " + downloadMode);
                        // "off" ends the flow with a no-permission failure carrying the config
                        // request id; every other value continues to the media info step.
                        if (downloadMode.equals("off")) {
                            //下载关闭，不允许下载
                            if (onDownloadFlowListener != null) {
                                Context context = mContextWeak.get();
                                onDownloadFlowListener.onFail(AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getCode(),
                                        AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getDescription(context),
                                        requstId);
                            }
                        } else {
                            // Both "on-encryption" and "on-normal" map to EncryptionNormal.
                            if (downloadMode.equals("on-encryption") || downloadMode.equals("on-normal")) {
                                choosePriority = QualityChooser.ChoosePriority.EncryptionNormal;
                            }
                            // The mode is handed to TBMPlayer before the media info is requested.
                            TBMPlayer.setDownloadMode(downloadMode);
                            requestDownloadMediaInfo();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg, String requestId) {
                        if (onDownloadFlowListener != null) {
                            onDownloadFlowListener.onFail(code, msg, requestId);
                        }
                    }
                }
        );
        // Must be set before get(), which reads the flag to choose between threaded and inline
        // execution.
        configRequest.setRuninThread(runinThread);
        configRequest.get();
    }

    public String getDownloadMode() {
        return downloadMode;
    }

    public QualityChooser.ChoosePriority getChoosePriority() {
        return choosePriority;
    }

    //查询，获取视频信息
    private void requestDownloadMediaInfo() {
        if (mPlayAuth != null) {
            if (mAuthFlowType == FlowType.prepare) {
                baseFlow = BaseFlow.create(mContextWeak.get(), mPlayAuth);
            } else if (mAuthFlowType == FlowType.start) {
                // In start mode the field is replaced by a fresh play auth built from the old
                // one's vid, quality, format and title, with an encryption flag of 1 read as true.
                mPlayAuth = refreshPlayAuth(mPlayAuth.getVideoId(), mPlayAuth.getQuality(),
                        mPlayAuth.getFormat(), mPlayAuth.getTitle(),
                        mPlayAuth.getIsEncripted() == 1);
                baseFlow = BaseFlow.create(mContextWeak.get(), mPlayAuth);
            }
        }

        // The listener is attached before request() because, with inline execution, results are
        // dispatched before request() returns.
        baseFlow.setOnFlowResultListener(new BaseFlow.OnFlowResultListener() {
            @Override
            public void onSuccess(String requestId) {
                // Media info and chooser are stored before notifying, so a listener may call
                // getDownloadInfos from inside onSuccess.
                mAliyunMediaInfo = baseFlow.getAliyunMediaInfo();
                mQualityChooser = baseFlow.createQualityChooser();
                if (onDownloadFlowListener != null) {
                    onDownloadFlowListener.onSuccess(requestId);
                }
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                if (onDownloadFlowListener != null) {
                    onDownloadFlowListener.onFail(code, msg, requestId);
                }
            }
        });
        baseFlow.setRuninMainThread(runinThread);
        baseFlow.request();
    }

    /**
     * Supplied by the subclass; called on the thread that delivers the config request's success.
     */
    public abstract AliyunPlayAuth refreshPlayAuth(String vid, String quality, String format, String title, boolean encript);

    public void setOnDownloadFlowListener(OnDownloadFlowListener listener) {
        this.onDownloadFlowListener = listener;
    }

    public interface OnDownloadFlowListener {
        void onSuccess(String requestId);

        void onFail(int code, String msg, String requestId);
    }

    /**
     * Returns null, not an empty list, when no play info matches choosePriority; reads
     * mQualityChooser and mAliyunMediaInfo, so it needs the flow's onSuccess first.
     */
    public List<DownloadMediaInfo> getDownloadInfos() {
        List<DownloadMediaInfo> downloadInfoList = null;
        List<PlayInfo> matchPlayInfo = mQualityChooser.getMatchPlayInfo(choosePriority);
        if (matchPlayInfo != null && !matchPlayInfo.isEmpty()) {
            downloadInfoList = new ArrayList<>();
            for (PlayInfo playInfo : matchPlayInfo) {
                String rand = playInfo.getRand();
                String plainText = playInfo.getPlainText();
                String clientRand = mQualityChooser.getClientRand();
                // Each entry's key is derived by TBMPlayer from the shared client rand and that
                // play info's own rand and plain text.
                String key = TBMPlayer.getKey(clientRand, rand, plainText);

                // The circle count uses the same two rands with an empty third argument.
                int circleCount = TBMPlayer.getCircleCount(clientRand, rand, "");

                DownloadMediaInfo downloadMediaInfo = new DownloadMediaInfo();
                downloadMediaInfo.setCircleCount(circleCount);
                downloadMediaInfo.setKey(key);
                downloadMediaInfo.setDownloadUrl(playInfo.getURL());
                // Each outward entry starts at progress 0 with no save path and Prepare status.
                // Title, cover and vid come from the shared media info. Quality, format, duration,
                // size and encryption come from the play info.
                AliyunDownloadMediaInfo outMediaInfo = new AliyunDownloadMediaInfo();
                outMediaInfo.setProgress(0);
                outMediaInfo.setSavePath(null);
                outMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Prepare);
                outMediaInfo.setQuality(QualityChooser.getQualityStr(playInfo));
                outMediaInfo.setFormat(playInfo.getFormat());
                outMediaInfo.setDuration(playInfo.getDuration());
                outMediaInfo.setSize(playInfo.getSize());
                outMediaInfo.setCoverUrl(mAliyunMediaInfo.getPostUrl());
                outMediaInfo.setTitle(mAliyunMediaInfo.getTitle());
                outMediaInfo.setVid(mAliyunMediaInfo.getVideoId());
                // Encryption is stored as an int: 1 for encrypted, 0 otherwise.
                outMediaInfo.setEncripted(playInfo.isEncryption() ? 1 : 0);
                VcPlayerLog.d("aa", "downloadNetFlow ..title = " + outMediaInfo.getTitle());
                downloadMediaInfo.setOutMediaInfo(outMediaInfo);
                downloadInfoList.add(downloadMediaInfo);
            }
        }
        return downloadInfoList;
    }
}
