package com.aliyun.vodplayer.core.requestflow.mtsrequest.bean;

/**
 * Stand-in for the player SDK's play info: one stream of a video (quality, format, URL),
 * read by Gson from the video service's GetPlayInfo answer.
 */
public class PlayInfo {
    private String definition;
    private String format;
    private String url;
    private boolean encryption;
    private String activityName;
    private int maxWH;
    private String rand;
    private String plainText;
    /** Seconds. */
    private long duration;
    /** Bytes. */
    private int size;

    public String getDefinition() {
        return definition;
    }

    public String getFormat() {
        return format;
    }

    public String getURL() {
        return url;
    }

    public boolean isEncryption() {
        return encryption;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getMaxWH() {
        return maxWH;
    }

    public String getRand() {
        return rand;
    }

    public String getPlainText() {
        return plainText;
    }

    public long getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }
}
