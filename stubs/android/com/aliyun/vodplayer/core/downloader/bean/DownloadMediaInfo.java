package com.aliyun.vodplayer.core.downloader.bean;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

/**
 * Stand-in for the player SDK's downloadable entry: URL, decryption key and the info shown out.
 */
public class DownloadMediaInfo {
    private String key;
    private int circleCount;
    private String downloadUrl;
    private AliyunDownloadMediaInfo outMediaInfo;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public AliyunDownloadMediaInfo getOutMediaInfo() {
        return outMediaInfo;
    }

    public void setOutMediaInfo(AliyunDownloadMediaInfo outMediaInfo) {
        this.outMediaInfo = outMediaInfo;
    }
}
