package com.aliyun.vodplayer.media;

/**
 * Stand-in for the player SDK's local-file source: only held by DataSourceProxy.
 */
public class AliyunLocalSource {
}
