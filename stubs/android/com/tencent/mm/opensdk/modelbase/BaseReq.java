package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's request base: a request sent to the WeChat app.
 */
public abstract class BaseReq {
}
