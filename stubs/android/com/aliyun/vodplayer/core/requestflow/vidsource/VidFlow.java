package com.aliyun.vodplayer.core.requestflow.vidsource;

import android.content.Context;

import com.aliyun.vodplayer.core.requestflow.BaseNetFlow;

/**
 * Stand-in for the player SDK's flow for a vid + STS source (AliyunVidSource), whose play infos
 * the chooser classes the MTS way. Nothing here builds one: BaseFlow.create makes the play-auth
 * flow.
 */
public abstract class VidFlow extends BaseNetFlow {

    public VidFlow(Context context) {
        super(context);
    }
}
