package com.aliyun.vodplayer.media;

/**
 * Stand-in for the player SDK's player interface: only the listeners the app hands in.
 */
public interface IAliyunVodPlayer {

    interface OnErrorListener {
        void onError(int errorCode, int errorEvent, String msg);
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }
}
