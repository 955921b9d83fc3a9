package com.aliyun.vodplayer.media;

/**
 * Stand-in for the player SDK's plain data source (a URL source): only its video id is read.
 */
public class AliyunDataSource {
    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
