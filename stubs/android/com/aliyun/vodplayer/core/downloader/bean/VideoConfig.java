package com.aliyun.vodplayer.core.downloader.bean;

/**
 * Stand-in for the player SDK's video config (the video service's GetVideoConfig answer, read by
 * Gson): the download mode, "off", "on-encryption" or "on-normal".
 */
public class VideoConfig {
    private String downloadMode;

    public String getDownloadMode() {
        return downloadMode;
    }
}
