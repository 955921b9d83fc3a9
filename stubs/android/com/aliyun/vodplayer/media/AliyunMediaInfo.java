package com.aliyun.vodplayer.media;

/**
 * Stand-in for the player SDK's media info (the video service's GetVideoInfo answer, read by Gson).
 */
public class AliyunMediaInfo {
    private String videoId;
    private String title;
    private String postUrl;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getPostUrl() {
        return postUrl;
    }
}
