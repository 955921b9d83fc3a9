/*
 * Opens the settings layout; its onAbout button handler opens the about screen.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirora.ldz.shanghai.R;

/**
 * 通用设置, opened from the 我的 tab.
 */
public class SetupActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
	}

	// 关于我们
	public void onAbout(View view) {
		startActivity(new Intent(this, AboutActivity.class));
	}
}
