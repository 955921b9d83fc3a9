/*
 * Places the Unity player view, inherited from UnityPlayerActivity, inside this app's own frame
 * layout, and adds a button that closes the activity.
 */
package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.brirora.ldz.shanghai.R;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 通过Activity调用unity播放器 
 */
public class UnityActivity2 extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unity);
		
		FrameLayout frame = (FrameLayout)findViewById(R.id.frame);
		frame.addView(mUnityPlayer.getView());

		findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
