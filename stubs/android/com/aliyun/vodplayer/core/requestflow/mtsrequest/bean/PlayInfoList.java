package com.aliyun.vodplayer.core.requestflow.mtsrequest.bean;

import java.util.List;

/**
 * Stand-in for the player SDK's play-info list (the video service's GetPlayInfo answer).
 */
public class PlayInfoList {
    private List<PlayInfo> playInfos;

    public List<PlayInfo> getPlayInfos() {
        return playInfos;
    }
}
