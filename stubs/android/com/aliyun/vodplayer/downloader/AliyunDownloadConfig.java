package com.aliyun.vodplayer.downloader;

/**
 * Stand-in for the player SDK's download settings: only the download folder.
 */
public class AliyunDownloadConfig {
    private String downloadDir;

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }
}
