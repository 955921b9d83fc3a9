package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's response base: the WeChat app's answer to a request
 * (errCode 0 = done, -1 = failed, -2 = cancelled by the user).
 */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
