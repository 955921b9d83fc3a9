/*
 * Resolves one video's downloadable streams through a DownloadNetFlow, picks the stream whose vid,
 * quality, format and encryption match the play auth, then drives an AlivcMediaDownloader and
 * relays its events to one AliyunDownloadInfoListener. run() builds the flow and calls get(); the
 * flow's onSuccess or onFail ends in startDownloadFinally or an error report. State is shared
 * across these steps: needDownload, cleared by stopDownloadMedia, stops a pending start and
 * silences error reports. downloadMediaInfo is set once a match starts and is read by every
 * downloader listener. setDownloadInfoListener must be called before run, because the callbacks
 * use the listener without a null check.
 */
package com.aliyun.vodplayer.core.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.core.downloader.bean.DownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunRefreshPlayAuthCallback;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * run() is the only entry point that starts work; each instance covers one vid, quality and format
 * taken from its play auth.
 */
public class DownloadItem implements Runnable {
    private static final String TAG = DownloadItem.class.getSimpleName();
    /**
     * Static, so every instance posts its callbacks to the same main-looper handler; listener
     * callbacks from posted runnables therefore arrive on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so a pending download does not keep the Context alive; get() can yield null once
     * the context is gone.
     */
    private WeakReference<Context> mContextWeak;
    /**
     * Replaced whenever the refresh callback returns a new auth, so isSame and later flows compare
     * against the latest auth, not the one passed in.
     */
    private AliyunPlayAuth mPlayAuth;
    private AliyunDownloadConfig mDownloadConfig;
    private InfoSaveHelper infoSaveHelper;
    private AlivcMediaDownloader mediaDownloader;
    /**
     * Starts as a placeholder built from the play auth and is replaced by the matched stream's
     * info in startDownloadFinally, so errors before a match report the placeholder.
     */
    private AliyunDownloadMediaInfo outDownloadMediaInfo;
    private AliyunDownloadInfoListener innerDownloadListener = null;
    private AliyunRefreshPlayAuthCallback mAuthCallback;
    /**
     * Only stopDownloadMedia writes this, setting it to false, so a stopped item never starts
     * again through run().
     */
    private boolean needDownload = true;
    /**
     * Holds the request id of the last failed flow; until a failure it stays empty and that empty
     * id is sent with later errors.
     */
    private String lastRequestId = "";

    public DownloadItem(Context context, AliyunPlayAuth playAuth, AliyunDownloadConfig mDownloadConfig,
                        AliyunRefreshPlayAuthCallback callback) {
        this.mContextWeak = new WeakReference<>(context);
        this.mPlayAuth = playAuth;
        this.mDownloadConfig = mDownloadConfig;
        // Must exist before the placeholder below is built, since newDownloadMediaInfoByVid reads
        // the cache through it and the download dir from mDownloadConfig.
        this.infoSaveHelper = new InfoSaveHelper(mDownloadConfig.getDownloadDir());

        outDownloadMediaInfo = newDownloadMediaInfoByVid(mPlayAuth.getVideoId(), mPlayAuth.getQuality(),
                mPlayAuth.getFormat(),mPlayAuth.getTitle(),mPlayAuth.getSize());
        mAuthCallback = callback;
    }

    public AliyunDownloadMediaInfo getDownloadMediaInfo() {
        return outDownloadMediaInfo;
    }

    @Override
    public void run() {
        // When stopped or without an auth, run returns without reporting anything to the listener.
        if (needDownload) {
            if (mPlayAuth != null) {
                runFlowByPlayAuth(mPlayAuth);
            }
        }
    }


    /**
     * Builds a start-type flow whose refreshPlayAuth is routed to the caller's callback, attaches
     * the result handlers, and runs it off the main thread.
     */
    private void runFlowByPlayAuth(final AliyunPlayAuth playAuth) {
        final DownloadNetFlow downloadNetFlow = new DownloadNetFlow(mContextWeak.get(), playAuth,
                DownloadNetFlow.FlowType.start) {
            @Override
            public AliyunPlayAuth refreshPlayAuth(String vid, String definition,
                                                  String format, String videoName, boolean encrypted) {
                // Without a callback the flow gets null; with one, the returned auth is also
                // stored in mPlayAuth.
                if (mAuthCallback != null) {
                    mPlayAuth = mAuthCallback.refreshPlayAuth(vid, definition, format, videoName, encrypted);
                    return mPlayAuth;
                }
                return null;
            }
        };
        downloadNetFlow.setOnDownloadFlowListener(new DownloadNetFlow.OnDownloadFlowListener() {
            @Override
            public void onFail(final int errCode, final String errMsg, final String requestId) {
                // Stored before posting so the posted runnable and later error reports read this
                // id.
                lastRequestId = requestId;
                VcPlayerLog.d(TAG, "getDownloadNetFlow onFail : " + errMsg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        outDownloadMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Error);
                        innerDownloadListener.onError(outDownloadMediaInfo,errCode,errMsg,lastRequestId);
                    }
                });
            }

            @Override
            public void onSuccess(String requestId) {
                // Takes the first stream matching all four keys. Example: auth quality "HD",
                // format "mp4", encryption 0; a stream with quality "SD" or encryption 1 is
                // skipped, and a later matching stream is never checked after the break.
                List<DownloadMediaInfo> downloadMediaInfos = downloadNetFlow.getDownloadInfos();
                DownloadMediaInfo finalResult = null;
                if (downloadMediaInfos != null && !downloadMediaInfos.isEmpty()) {
                    for (DownloadMediaInfo mediaInfo : downloadMediaInfos) {
                        AliyunDownloadMediaInfo outMediaInfo = mediaInfo.getOutMediaInfo();
                        //清晰度、格式、vid和加密方式都能够匹配
                        if (outMediaInfo != null
                                && !TextUtils.isEmpty(outMediaInfo.getFormat())
                                && outMediaInfo.getFormat().equals(playAuth.getFormat())
                                && !TextUtils.isEmpty(outMediaInfo.getQuality())
                                && outMediaInfo.getQuality().equals(playAuth.getQuality())
                                && !TextUtils.isEmpty(outMediaInfo.getVid())
                                && outMediaInfo.getVid().equals(playAuth.getVideoId())
                                && outMediaInfo.isEncripted() == playAuth.getIsEncripted()) {
                            // The save path is derived from the matched info and the download dir,
                            // so the cache lookup that follows finds the record saved for that
                            // same path.
                            outMediaInfo.setSavePath(AliyunDownloadManager.createSavePath(outMediaInfo,
                                    mDownloadConfig.getDownloadDir()));
                            //从info保存文件里中fill info
                            infoSaveHelper.fillDownloadInfoFromCache(outMediaInfo);
                            finalResult = mediaInfo;
                            break;
                        }
                    }
                }
                VcPlayerLog.d(TAG, "getDownloadNetFlow onSuccess : " + finalResult);
                // Called even when nothing matched; a null result becomes a no-match error there.
                startDownloadFinally(finalResult,downloadNetFlow.getDownloadMode());
            }
        });
        downloadNetFlow.setRuninMainThread(false);
        downloadNetFlow.get();
    }

    /**
     * The flag is cleared first so a flow still resolving will not start a download once it
     * returns.
     */
    public void stopDownloadMedia() {
        needDownload = false;
        if (mediaDownloader != null) {
            mediaDownloader.stopDownloadMedia();
        }
        // Posts the stop event directly; if no stream was matched yet, downloadStopListener finds
        // downloadMediaInfo null and the info listener hears nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadMediaInfo != null) {
                    downloadStopListener.onDownloadStop(downloadMediaInfo.getDownloadUrl());
                }else{
                    downloadStopListener.onDownloadStop(null);
                }
            }
        });
    }

    /**
     * Does nothing before a download has started, so the saved info is removed only when a
     * downloader exists.
     */
    public void clearDownloadMedia() {
        if (mediaDownloader != null) {
            mediaDownloader.clearDownloadMedia();
            infoSaveHelper.deleteInfo(outDownloadMediaInfo);
        }
    }

    public void setDownloadInfoListener(AliyunDownloadInfoListener listener) {
        innerDownloadListener = listener;
    }


    /**
     * The new info is Idle with progress 0 until the cache fill, which may overwrite these fields
     * with values saved from an earlier run.
     */
    private AliyunDownloadMediaInfo newDownloadMediaInfoByVid(String vid, String quality,
                                                              String format, String title, int size) {
        AliyunDownloadMediaInfo outDownloadMediaInfo = new AliyunDownloadMediaInfo();
        outDownloadMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Idle);
        outDownloadMediaInfo.setProgress(0);
        outDownloadMediaInfo.setVid(vid);
        outDownloadMediaInfo.setFormat(format);
        outDownloadMediaInfo.setQuality(quality);
        outDownloadMediaInfo.setTitle(title);
        outDownloadMediaInfo.setSize(size);
        outDownloadMediaInfo.setSavePath(AliyunDownloadManager.createSavePath(outDownloadMediaInfo, mDownloadConfig.getDownloadDir()));
        // 从缓存中填充下载信息
        infoSaveHelper.fillDownloadInfoFromCache(outDownloadMediaInfo);
        VcPlayerLog.d(TAG, "newDownloadMediaInfoByVid ..title = " + outDownloadMediaInfo.getTitle());
        return outDownloadMediaInfo;
    }

    /**
     * Any null argument gives false. Only vid, quality and format are compared, against the
     * current mPlayAuth; encryption is not part of the check.
     */
    public boolean isSame(String vid, String quality, String fomat) {
        if (vid == null || quality == null || fomat == null) {
            return false;
        } else if (mPlayAuth != null && vid.equals(mPlayAuth.getVideoId())
                && quality.equals(mPlayAuth.getQuality())
                && fomat.equals(mPlayAuth.getFormat())) {
            return true;
        }
        return false;
    }

    /**
     * Null until startDownloadFinally accepts a match; every downloader listener except the stop
     * listener reads it without a null check.
     */
    private DownloadMediaInfo downloadMediaInfo;

    /**
     * Order matters: the stop flag, then the match, then the encryption file, and only then is the
     * downloader created and started.
     */
    private void startDownloadFinally(DownloadMediaInfo finalResult,String downloadMode) {
        // Stopped while the media was being resolved: nothing starts and nothing is reported.
        if (!needDownload) {
            return;
        }
        if (finalResult == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    outDownloadMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Error);
                    innerDownloadListener.onError(outDownloadMediaInfo,
                            AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getCode(),
                            AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getDescription(mContextWeak.get()),lastRequestId);
                }
            });
            return;
        } else {
            AliyunDownloadMediaInfo outMediaInfo = finalResult.getOutMediaInfo();
            if (outMediaInfo != null) {
                // In "on-encryption" mode the download needs the encryption file known to the
                // manager; if it is absent, an error is posted with an empty request id instead of
                // lastRequestId.
                if ("on-encryption".equals(downloadMode)) {
                    boolean encryptFileExits = AliyunDownloadManager.getInstance(mContextWeak.get()).isEncryptFileExits();
                    if (!encryptFileExits) {
                        //异步回调
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                outDownloadMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Error);
                                innerDownloadListener.onError(outDownloadMediaInfo,
                                        AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE.getCode(),
                                        AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE.getDescription(mContextWeak.get()),
                                        "");
                            }
                        });
                        return;
                    }
                }
            }
            // Reloads cached progress and index into the matched info before the status becomes
            // Wait and the saved progress is handed to the downloader.
            infoSaveHelper.fillDownloadInfoFromCache(outMediaInfo);
            //设置状态为wait
            outMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Wait);
            downloadMediaInfo = finalResult;
            //异步回调
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadStartListener.onDownloadStart(downloadMediaInfo.getDownloadUrl());
                }
            });
            mediaDownloader = new AlivcMediaDownloader(mContextWeak.get());

            mediaDownloader.setOnDownloadErrorListener(downloadErrorListener);
            mediaDownloader.setOnDownloadProgressListener(downloadProgressListener);
            mediaDownloader.setOnDownloadCompletionListener(downloadCompletionListener);
            mediaDownloader.setOnDownloadStartListener(downloadStartListener);

            mediaDownloader.setOnDownloadStopListener(downloadStopListener);
            mediaDownloader.setOnDownloadM3u8IndexUpdateListener(downloadM3u8IndexUpdateListener);
            // From here on the matched stream's info replaces the placeholder for
            // getDownloadMediaInfo and all later reports.
            outDownloadMediaInfo = downloadMediaInfo.getOutMediaInfo();
            mediaDownloader.setDownloadSourceKey(downloadMediaInfo.getKey(), downloadMediaInfo.getCircleCount());
            // The numeric encryption value is turned into a flag, nonzero meaning encrypted, and
            // the cached progress is passed along with the quality.
            mediaDownloader.setDownloadMetaData(outDownloadMediaInfo.isEncripted() != 0,outDownloadMediaInfo.getQuality(),
                    outDownloadMediaInfo.getProgress());
            File savePathFile = new File(outDownloadMediaInfo.getSavePath());
            // For m3u8 the name loses its extension and goes with the parent dir, e.g.
            // "/dl/abc.m3u8" gives "abc" and "/dl". The mp4 path below is set for every format.
            if ("m3u8".equalsIgnoreCase(outDownloadMediaInfo.getFormat())) {
                String fileName = savePathFile.getName();
                int index = fileName.lastIndexOf(".");
                fileName = fileName.substring(0, index);
                mediaDownloader.setSaveM3u8Path(fileName, savePathFile.getParentFile().getAbsolutePath());
            }
            mediaDownloader.setSaveMp4Path(savePathFile.getAbsolutePath());
            VcPlayerLog.e(TAG, "startDownloadMedia  url = " + downloadMediaInfo.getDownloadUrl());
            // The return code is only logged; failures are expected through the error listener.
            int ret = mediaDownloader.startDownloadMedia(downloadMediaInfo.getDownloadUrl(),
                    outDownloadMediaInfo.getFormat(),outDownloadMediaInfo.getDownloadIndex());
            VcPlayerLog.e(TAG, "startDownloadMedia ret = " + ret + " , url = " + downloadMediaInfo.getDownloadUrl());
        }
    }


    /**
     * The status always becomes Error, but the listener is told only while the item has not been
     * stopped.
     */
    private AlivcMediaDownloader.OnDownloadErrorListener downloadErrorListener = new AlivcMediaDownloader.OnDownloadErrorListener() {
        @Override
        public void onDownloadError(String url, int errorCode, String errorMessage) {
            AliyunDownloadMediaInfo outMediaInfo = downloadMediaInfo.getOutMediaInfo();

            if (outMediaInfo != null) {
                outMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Error);
                if (needDownload) {
                    innerDownloadListener.onError(outMediaInfo, errorCode, errorMessage,lastRequestId);
                }
            }
        }
    };

    /**
     * Marks 100 percent and Complete, saves the info so the result is kept on disk, and reports
     * regardless of needDownload.
     */
    private AlivcMediaDownloader.OnDownloadCompletionListener downloadCompletionListener = new AlivcMediaDownloader.OnDownloadCompletionListener() {

        @Override
        public void onDownloadCompletion(String url) {
            AliyunDownloadMediaInfo outMediaInfo = downloadMediaInfo.getOutMediaInfo();
            outMediaInfo.setProgress(100);
            outMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Complete);
            infoSaveHelper.saveInfo(outMediaInfo);
            innerDownloadListener.onCompletion(outMediaInfo);
        }
    };

    /**
     * Stored progress only rises: with 40 stored, a callback of 30 leaves 40, yet the listener
     * still receives 30.
     */
    private AlivcMediaDownloader.OnDownloadProgressListener downloadProgressListener = new AlivcMediaDownloader.OnDownloadProgressListener() {
        @Override
        public void onDownloadProgress(String url, int percent) {
            AliyunDownloadMediaInfo outMediaInfo = downloadMediaInfo.getOutMediaInfo();
            if (outMediaInfo != null) {
                if (percent > outMediaInfo.getProgress()) {
                    outMediaInfo.setProgress(percent);
                }
                innerDownloadListener.onProgress(outMediaInfo, percent);
            }
        }
    };

    private AlivcMediaDownloader.OnDownloadStartListener downloadStartListener = new AlivcMediaDownloader.OnDownloadStartListener() {
        @Override
        public void onDownloadStart(String url) {
            AliyunDownloadMediaInfo outMediaInfo = downloadMediaInfo.getOutMediaInfo();
            if (outMediaInfo != null) {
                outMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Start);
                innerDownloadListener.onStart(outMediaInfo);
            }
        }
    };

    /**
     * The Stop status and current progress are saved so a later run can resume from the cached
     * values.
     */
    private AlivcMediaDownloader.OnDownloadStopListener downloadStopListener = new AlivcMediaDownloader.OnDownloadStopListener() {
        @Override
        public void onDownloadStop(String url) {
            if (downloadMediaInfo != null) {
                AliyunDownloadMediaInfo outMediaInfo = downloadMediaInfo.getOutMediaInfo();
                if (outMediaInfo != null) {
                    outMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Stop);
                    infoSaveHelper.saveInfo(outMediaInfo);
                    innerDownloadListener.onStop(outMediaInfo);
                }
            }
        }
    };
    /**
     * The segment index is kept on the info, reaches disk only when a stop or completion saves it,
     * and is passed back through getDownloadIndex() when the download restarts.
     */
    private AlivcMediaDownloader.OnDownloadM3u8IndexUpdateListener downloadM3u8IndexUpdateListener = new AlivcMediaDownloader.OnDownloadM3u8IndexUpdateListener() {
        @Override
        public void onDownloadM3u8IndexUpdate(String url, int nIndex) {
            AliyunDownloadMediaInfo outMediaInfo = downloadMediaInfo.getOutMediaInfo();
            if (outMediaInfo != null) {
                outMediaInfo.setDownloadIndex(nIndex);
                innerDownloadListener.onM3u8IndexUpdate(outMediaInfo, nIndex);
            }
        }
    };
}
