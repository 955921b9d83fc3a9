package com.alivc.player;

import android.content.Context;

/**
 * Stand-in for the player SDK's error codes: each with its code and message.
 */
public enum AliyunErrorCode {
    ALIVC_ERROR_PLAYAUTH_PARSE_FAILED(4001, "播放凭证解析失败"),
    ALIVC_ERR_REQUEST_ERROR(4002, "视频服务请求失败"),
    ALIVC_ERR_NO_MATCH_PLAYINFO(4003, "没有可播放的清晰度"),
    ALIVC_ERR_DOWNLOAD_NO_PERMISSION(4101, "该视频不允许下载"),
    ALIVC_ERR_DOWNLOAD_NO_MATCH(4102, "没有匹配的下载项"),
    ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE(4103, "缺少加密文件"),
    ALIVC_ERR_DOWNLOAD_FAILED(4104, "下载失败");

    private final int code;
    private final String description;

    AliyunErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    /** The message; the context may be null (the SDK would take it from its resources). */
    public String getDescription(Context context) {
        return description;
    }
}
