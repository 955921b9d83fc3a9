package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunPlayAuth;

/**
 * Stand-in for the player SDK's callback that gives a fresh play auth when a download starts.
 */
public interface AliyunRefreshPlayAuthCallback {
    AliyunPlayAuth refreshPlayAuth(String vid, String quality, String format, String title, boolean encrypted);
}
