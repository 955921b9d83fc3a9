package com.aliyun.vodplayer.core.requestflow.authinfo.bean;

import android.util.Base64;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * The player SDK's parsed play auth. The play auth is Base64 of a UTF-8 JSON object
 * {"authInfo","accessKeyId","accessKeySecret","securityToken","region"} (the app server's
 * stand-in, stub.VideoApi, makes it the same way).
 */
public class AuthPlayInfo {
    private String authInfo;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String region;

    /** The parsed play auth, or null when it is missing or not in that form. */
    public static AuthPlayInfo getAuthPlayInfo(AliyunPlayAuth playAuth) {
        if (playAuth == null || playAuth.getPlayAuth() == null) {
            return null;
        }
        try {
            String json = new String(Base64.decode(playAuth.getPlayAuth(), Base64.DEFAULT), StandardCharsets.UTF_8);
            AuthPlayInfo info = new Gson().fromJson(json, AuthPlayInfo.class);
            return info == null || info.authInfo == null || info.region == null ? null : info;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getRegion() {
        return region;
    }
}
