/*
 * Loads the platform's authorisation page in a bridge web view and watches each navigation for a
 * code query parameter. When one appears, the navigation is cancelled and the code is sent to
 * MainHttp.povertyLogin. On success the session goes into the default SharedPreferences and the
 * home screen opens on tab 1. On failure the message is shown and the page stays open.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.model.Login;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.google.gson.Gson;

/**
 * 扶贫登录: the poverty-relief platform's authorisation page hands back a code, which logs in.
 * Result 1 closes the login screen behind it.
 */
public class LoginPoverty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_third);
		BridgeWebView webview = (BridgeWebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the redirect's own code parameter, without the parameters after it.
				Uri uri = Uri.parse(url);
				// getQueryParameter throws on opaque URIs such as mailto:, so those are treated as
				// having no code.
				String code = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
				if (code != null) {
					povertyLogin(code);
					return true;
				}
				// Returning false lets the web view load every other URL itself.
				return false;
			}
		});
		webview.loadUrl("https://api.lesson.example/lesprint/poverty/authorize?redirect_uri=https://api.lesson.example");
	}

	private void povertyLogin(String code) {
		AppLoading.show(this);
		MainHttp.povertyLogin(code, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				Login model = new Gson().fromJson(response, Login.class);
				HttpBase.refresh = true;
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(LoginPoverty.this).edit();
				edit.putString("loginTime", String.valueOf(System.currentTimeMillis()));
				// The login's token goes under studentId, and the token key is emptied.
				edit.putString("studentId", model.token);
				edit.putString("realname", model.real_name);
				edit.putString("token", "");
				edit.apply();
				HomeActivity.TABTAG = 1;
				startActivity(new Intent(LoginPoverty.this, HomeActivity.class));
				// Returning the launching intent with result 1 tells the login screen behind to
				// close too.
				setResult(1, getIntent());
				finish();
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}
}
