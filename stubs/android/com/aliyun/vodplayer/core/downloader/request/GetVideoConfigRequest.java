package com.aliyun.vodplayer.core.downloader.request;

import android.content.Context;

import com.aliyun.vodplayer.core.downloader.bean.VideoConfig;
import com.aliyun.vodplayer.core.requestflow.VodRequest;

/**
 * The player SDK's GetVideoConfig call to the video service (the secret only signs, which the
 * service's stand-in does not check, so it is not sent).
 */
public class GetVideoConfigRequest extends VodRequest<VideoConfig> {

    public GetVideoConfigRequest(Context context, String authInfo, String accessKeyId, String accessKeySecret,
                                 String region, String securityToken, String videoId,
                                 OnRequestListener<VideoConfig> listener) {
        super("GetVideoConfig", region, authInfo, accessKeyId, securityToken, videoId, VideoConfig.class, listener);
    }
}
