package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;

/**
 * 网页: shows the page at the "url" extra under the "title" extra (terms of use, 和教育 payment).
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		WebView webview = (WebView) findViewById(R.id.webview);
		// WebView runs no JavaScript unless it is enabled here.
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open here rather than in a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
