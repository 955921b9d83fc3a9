package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;

/**
 * 设置密码 on the way in: after a login it sets the account's password and opens the home
 * screen (result 1 closes the login screens behind it); from 忘记密码 (extras account, findPwd)
 * it resets that account's password and goes back to logging in.
 */
public class LoginSetPwd extends ResetPassword {

	@Override
	protected void save(final String password) {
		// false means the screen was reached after a login. true means it came from 忘记密码.
		final boolean findPwd = getIntent().getBooleanExtra("findPwd", false);
		ResponseHandler handler = new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				showText("设置成功");
				if (!findPwd) {
					// Only the after-login path stores the password. With the saved username,
					// MainActivity can then log in by itself.
					PreferenceManager.getDefaultSharedPreferences(LoginSetPwd.this).edit().putString("password", password).apply();
					HttpBase.refresh = true;
					HomeActivity.TABTAG = 1;
					startActivity(new Intent(LoginSetPwd.this, HomeActivity.class));
					// The 忘记密码 path sets no result, so finish() simply returns to the screen that
					// opened it.
					setResult(1, getIntent());
				}
				finish();
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		};
		// Both callbacks close this loading indicator.
		AppLoading.show(this);
		if (findPwd) {
			MainHttp.resetPassword(getIntent().getStringExtra("account"), password, handler);
		} else {
			MainHttp.setPassword(password, handler);
		}
	}
}
