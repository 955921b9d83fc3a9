package com.aliyun.vodplayer.media;

/**
 * Stand-in for the player SDK's play-auth source: the video id, the play auth the app's server
 * gave for it (see AuthPlayInfo for its format) and the wanted quality and format.
 */
public class AliyunPlayAuth {
    private String vid;
    private String playAuth;
    private String quality;
    private String format;
    private String title;
    private int size;
    /** 1 = the encrypted copy is wanted, 0 = the normal one. */
    private int isEncripted;

    public String getVideoId() {
        return vid;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public String getQuality() {
        return quality;
    }

    public String getFormat() {
        return format;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    public int getIsEncripted() {
        return isEncripted;
    }

    public static class AliyunPlayAuthBuilder {
        private final AliyunPlayAuth auth = new AliyunPlayAuth();

        public void setVid(String vid) {
            auth.vid = vid;
        }

        public void setPlayAuth(String playAuth) {
            auth.playAuth = playAuth;
        }

        public void setQuality(String quality) {
            auth.quality = quality;
        }

        public void setFormat(String format) {
            auth.format = format;
        }

        public AliyunPlayAuth build() {
            return auth;
        }
    }
}
