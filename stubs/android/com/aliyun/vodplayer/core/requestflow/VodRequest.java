package com.aliyun.vodplayer.core.requestflow;

import com.alivc.player.AliyunErrorCode;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The player SDK's call to the video service: GET https://vod.{region}.aliyuncs.com/?Action=...
 * with the play auth's fields. The answer is JSON with a RequestId; on success it is read by Gson
 * into the given type, otherwise its Message is the failure. It goes through the app's OkHttp
 * client (tests point that client at the service's stand-in).
 */
public class VodRequest<T> extends BaseRequest {
    private final HttpUrl url;
    private final Class<T> type;

    public VodRequest(String action, String region, String authInfo, String accessKeyId, String securityToken,
                      String videoId, Class<T> type, OnRequestListener<T> listener) {
        super(listener);
        this.url = new HttpUrl.Builder().scheme("https").host("vod." + region + ".aliyuncs.com")
                .addQueryParameter("Action", action)
                .addQueryParameter("VideoId", videoId)
                .addQueryParameter("AuthInfo", authInfo)
                .addQueryParameter("AccessKeyId", accessKeyId)
                .addQueryParameter("SecurityToken", securityToken)
                .build();
        this.type = type;
    }

    @Override
    public void runInBackground() {
        T result = null;
        String requestId = "";
        String message = AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(null);
        try (Response response = MyApplication.okHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            JsonObject body = new Gson().fromJson(response.body().string(), JsonObject.class);
            requestId = body.has("RequestId") ? body.get("RequestId").getAsString() : "";
            if (response.isSuccessful()) {
                result = new Gson().fromJson(body, type);
            } else if (body.has("Message")) {
                message = body.get("Message").getAsString();
            }
        } catch (IOException | RuntimeException e) {
            message = message + ": " + e.getMessage();
        }
        // sent outside the try: with runinThread false the listener runs inside these calls
        if (result != null) {
            sendSuccessResult(result, requestId);
        } else {
            sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), message, requestId);
        }
    }
}
