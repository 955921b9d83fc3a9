package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.core.DataSourceProxy;
import com.aliyun.vodplayer.core.requestflow.BaseFlow;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;

/**
 * Stand-in for the player SDK's player view (a renderer: it draws nothing). It runs the SDK's
 * player core: the auth goes into a DataSourceProxy; playing builds the flow (BaseFlow.create)
 * against the video service, lets its QualityChooser pick the play info for the auth's quality
 * and hands that URL to the (stand-in) native player, then reports the first frame; a failure goes
 * to the error listener.
 */
public class AliyunVodPlayerView extends FrameLayout {

    public enum Theme {
        Blue
    }

    private final DataSourceProxy mDataSourceProxy = new DataSourceProxy();
    private TBMPlayer mPlayer = new TBMPlayer();
    private boolean autoPlay;
    private IAliyunVodPlayer.OnErrorListener onErrorListener;
    private IAliyunVodPlayer.OnFirstFrameStartListener onFirstFrameStartListener;

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The play cache is the renderer's own: nothing is cached here. */
    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
    }

    public void setTheme(Theme theme) {
    }

    public void enableNativeLog() {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** With auto play, starts preparing on the main looper, after the caller has set its listeners. */
    public void setAuthInfo(AliyunPlayAuth authInfo) {
        mDataSourceProxy.setAuthInfo(authInfo);
        if (autoPlay) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    prepare();
                }
            });
        }
    }

    private void prepare() {
        final AliyunPlayAuth auth = mDataSourceProxy.getAuthInfo();
        final BaseFlow flow = BaseFlow.create(getContext(), auth);
        flow.setOnFlowResultListener(new BaseFlow.OnFlowResultListener() {
            @Override
            public void onSuccess(String requestId) {
                PlayInfo info = flow.createQualityChooser().getMatchPlayInfo(auth.getQuality(), false);
                if (info == null) {
                    AliyunErrorCode error = AliyunErrorCode.ALIVC_ERR_NO_MATCH_PLAYINFO;
                    onFail(error.getCode(), error.getDescription(getContext()), requestId);
                } else if (mPlayer != null) {
                    mPlayer.prepareAndPlay(info.getURL());
                    if (onFirstFrameStartListener != null) {
                        onFirstFrameStartListener.onFirstFrameStart();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                if (onErrorListener != null && mPlayer != null) {
                    onErrorListener.onError(code, 0, msg);
                }
            }
        });
        flow.request();
    }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener l) {
        onFirstFrameStartListener = l;
    }

    public void resume() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /** After this, results of a flow still running are dropped. */
    public void destroy() {
        stop();
        mPlayer = null;
    }

    /** Takes no key itself: true lets the activity handle it (back closes the screen). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
