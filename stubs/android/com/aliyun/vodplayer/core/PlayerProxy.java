package com.aliyun.vodplayer.core;

import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the player engine's proxy: only its shared thread pool is asked for, and there is
 * none here, so each BaseRequest starts its own thread.
 */
public class PlayerProxy {

    public static ExecutorService getExecutorService() {
        return null;
    }
}
