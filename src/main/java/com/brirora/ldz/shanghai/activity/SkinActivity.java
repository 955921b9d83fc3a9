/*
 * Plays one video full screen with the Aliyun VOD player view. getInfo reads the ids from the
 * intent and requests a play auth for the video id; only when that arrives does initData build the
 * player with autoplay, after which the start time is recorded and userLearning is called. The
 * lifecycle methods forward resume, stop and key events to the player, and null checks cover the
 * time before the player exists. onDestroy releases the player and reports the whole seconds
 * watched through MainHttp.videoLog.
 */
package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinActivity extends BaseActivity {
	
	private AliyunVodPlayerView mAliyunVodPlayerView = null;
	private String timuId,authInfo,mVid;
	private int searchId,source;
	/**
	 * -1 means playback was never set up; onDestroy logs a watch time only when this is positive.
	 */
	private Long timeMillis = -1l;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_skin);
		getInfo();
	}
	
	private void getInfo() {
		timuId = getIntent().getStringExtra("timuId");
		source = getIntent().getIntExtra("source",0);
		searchId = getIntent().getIntExtra("searchId",0);
		mVid = getIntent().getStringExtra("vid");
		MainHttp.getVideoPlayAuth(mVid,new ResponseHandler(){
			@Override
			public void onSuccess(String response) {
				// Left before the answer came: onDestroy has run, so set up no player.
				if(isDestroyed()) return;
				try {
					// The player needs this play auth string; a response without it is treated as
					// a network failure.
					authInfo = new JSONObject(response).getString("playAuth");
					initData();
					// Timing starts after the player is built, so the time spent waiting for the
					// auth is not counted.
					timeMillis = System.currentTimeMillis();
					// The start time is passed to userLearning as 24-hour text.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					userLearning(df.format(System.currentTimeMillis()),mVid);
				} catch (JSONException e) {e.printStackTrace();showText("您的网络不给力");}
			}
			@Override
			public void onFailure(String message) {showText(message);}
		});
	}

	private void initData() {
		mAliyunVodPlayerView = (AliyunVodPlayerView) findViewById(R.id.video_view);
		String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.brirora.ldz.shanghai/cache/VodPlayer";
		// Turns on playback caching under the app's external cache folder, with 60 * 60 = 3600 and
		// 300 passed as the cache limits.
		mAliyunVodPlayerView.setPlayingCache(true, sdDir, 60 * 60, 300);
		mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);
		mAliyunVodPlayerView.enableNativeLog();
		mAliyunVodPlayerView.setAutoPlay(true);
        AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        aliyunPlayAuthBuilder.setVid(mVid);
        aliyunPlayAuthBuilder.setPlayAuth(authInfo);
        aliyunPlayAuthBuilder.setQuality("OD");
        AliyunPlayAuth mPlayAuth = aliyunPlayAuthBuilder.build();
        mAliyunVodPlayerView.setAuthInfo(mPlayAuth);
		mAliyunVodPlayerView.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
			@Override
			public void onError(int errorCode, int errorEvent, String msg) {
				showText(msg);
			}
		});
		
		mAliyunVodPlayerView.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener(){
			@Override
			public void onFirstFrameStart() {
				// The placeholder layout is hidden once the first frame renders.
				findViewById(R.id.videoLayout).setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mAliyunVodPlayerView!=null)
		try{
			mAliyunVodPlayerView.resume();
		}catch (Exception e) {e.printStackTrace();}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mAliyunVodPlayerView!=null)
		try{
			mAliyunVodPlayerView.stop();
		}catch (Exception e) {e.printStackTrace();}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAliyunVodPlayerView!=null){
			try{
				mAliyunVodPlayerView.destroy();
			}catch (Exception e) {e.printStackTrace();}
			mAliyunVodPlayerView = null;
		}
		if(timeMillis>0){
			// Whole seconds are truncated, so 90500 ms gives 90, and a visit under one second
			// gives 0 and sends no log.
			int time = (int)((System.currentTimeMillis()-timeMillis)/1000);
			if(time>0) {
				MainHttp.videoLog(mVid,timuId,searchId,source,time,new ResponseHandler(){
					@Override
					public void onSuccess(String response) {}
					@Override
					public void onFailure(String message) {}
				});
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (null != mAliyunVodPlayerView) {
			// The player sees every key first; an unhandled key returns false without reaching
			// super.onKeyDown, and only handled keys are passed to the superclass.
			boolean handler = mAliyunVodPlayerView.onKeyDown(keyCode, event);
			if (!handler) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
