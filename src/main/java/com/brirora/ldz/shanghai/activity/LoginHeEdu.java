/*
 * Logs in through an OAuth authorization page shown in a WebView. When a navigation carries a code
 * query parameter, loading stops and MainHttp.thirdAccount exchanges the code for a token and a
 * code. These are written to HttpBase and the default SharedPreferences, then passed to codeLogin.
 * A successful codeLogin opens HomeActivity and returns result code 1, so LoginActivity finishes
 * too. The loading overlay shown before the exchange stays up across both requests. It closes on
 * the final success or on either failure.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.model.ThirdAccount;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class LoginHeEdu extends BaseActivity{
	private BridgeWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_third);
		initData();
	}

	private void initData(){
		webview = (BridgeWebView)findViewById(R.id.webview);
		// With caching off, the authorization page is fetched fresh each time.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// Only the redirect's own code parameter, without the parameters after it.
				Uri uri = Uri.parse(url);
				// getQueryParameter throws on non-hierarchical URIs such as mailto: links, so
				// those give null. For example, ...?code=ab12&state=x gives "ab12".
				String code = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
				if(code != null){
					// Returning true keeps the WebView from loading the redirect itself; other
					// URLs load normally.
					result = true;
					thirdAccount(code);
				}
				return result;
			}
		});
		webview.loadUrl("https://edu.10086.cn/oauth/oauth/authorize?response_type=code&client_id=YOUR_CLIENT_ID");
	}
	
	private void thirdAccount(String code){
		AppLoading.show(LoginHeEdu.this);
		// The overlay is not closed on this success, because codeLogin continues the same wait.
		MainHttp.thirdAccount("code", code, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				ThirdAccount model = new Gson().fromJson(response,new TypeToken<ThirdAccount>(){}.getType());
				HttpBase.isFirstLogin = model.isFirstLogin;
				HttpBase.refresh = true;
				HttpBase.token = model.token;
				SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(LoginHeEdu.this);
				SharedPreferences.Editor edit = mPerferences.edit();
				edit.putString("loginTime", String.valueOf(System.currentTimeMillis()));
				// A fixed studentId is stored, and this path writes no username or accounts entry.
				edit.putString("studentId", "00000000000000000000000000000000");
				edit.putString("token", model.token);
				edit.putString("code", model.code);
				edit.apply();
				codeLogin(model.token,model.code);
			}
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}
	
    private void codeLogin(final String token,final String code){
		MainHttp.codeLogin(token, code, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				HttpBase.refresh = true;
				HomeActivity.TABTAG = 1;
				startActivity(new Intent(LoginHeEdu.this, HomeActivity.class));
				// Result 1 makes LoginActivity finish, so going back from home does not return to
				// the login screen.
				setResult(1,getIntent());
				finish();
			}
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is detached from its parent, stopped and cleared before destroy(); it must not
		// be used after that call.
		ViewParent parent = webview.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(webview);
		}
		webview.stopLoading();
		webview.getSettings().setJavaScriptEnabled(false);
		webview.clearHistory();
		webview.removeAllViews();
		webview.destroy();
	}
	
}
