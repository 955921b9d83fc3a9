package com.aliyun.vodplayer.media;

/**
 * Stand-in for the player SDK's vid + STS source: only held by DataSourceProxy.
 */
public class AliyunVidSource {
}
