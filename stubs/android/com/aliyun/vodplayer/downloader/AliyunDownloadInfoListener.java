package com.aliyun.vodplayer.downloader;

/**
 * Stand-in for the player SDK's download listener, which the caller hands in.
 */
public interface AliyunDownloadInfoListener {
    void onStart(AliyunDownloadMediaInfo info);

    void onProgress(AliyunDownloadMediaInfo info, int percent);

    void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index);

    void onCompletion(AliyunDownloadMediaInfo info);

    void onStop(AliyunDownloadMediaInfo info);

    void onError(AliyunDownloadMediaInfo info, int code, String msg, String requestId);
}
