package com.aliyun.vodplayer.core.requestflow.mtsrequest.bean;

/**
 * Stand-in for the player SDK's media list info: the play infos of a video with the client rand
 * the flow used when asking for them.
 */
public class MediaListInfo {
    private final PlayInfoList playInfoList;
    private final String clientRand;

    public MediaListInfo(PlayInfoList playInfoList, String clientRand) {
        this.playInfoList = playInfoList;
        this.clientRand = clientRand;
    }

    public PlayInfoList getPlayInfoList() {
        return playInfoList;
    }

    public String getClientRand() {
        return clientRand;
    }
}
