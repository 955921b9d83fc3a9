package com.aliyun.vodplayer.downloader;

/**
 * Stand-in for the player SDK's download info: one download's media, save path, state and progress.
 */
public class AliyunDownloadMediaInfo {

    public enum Status {
        Idle, Prepare, Wait, Start, Stop, Complete, Error
    }

    private Status status;
    private int progress;
    private String vid;
    private String format;
    private String quality;
    private String title;
    private String coverUrl;
    private int size;
    private long duration;
    private String savePath;
    private int encripted;
    private int downloadIndex;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int isEncripted() {
        return encripted;
    }

    public void setEncripted(int encripted) {
        this.encripted = encripted;
    }

    public int getDownloadIndex() {
        return downloadIndex;
    }

    public void setDownloadIndex(int downloadIndex) {
        this.downloadIndex = downloadIndex;
    }
}
