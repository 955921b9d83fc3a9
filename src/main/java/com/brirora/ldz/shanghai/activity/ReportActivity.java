/*
 * Shows the day, week or month report as a web page in a BridgeWebView, with one radio button per
 * period. initId must run before initData and initLayout because it builds the optional id suffix
 * that each report URL appends after the device id. initData checks the starting tab before
 * initLayout attaches the listeners, so the first page loads only once. After that each tab change
 * reloads the matching report, and the chrome client closes the loading dialog at full progress.
 */
package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.jsbridge.DefaultHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class ReportActivity extends BaseActivity {
	private BridgeWebView webview;
	/**
	 * Each suffix stays empty unless the intent names that period, so the other two tabs load
	 * their reports with only the device id.
	 */
	private String dayReportId = "", weekReportId = "", monthReportId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initId();
		initData();
		initLayout();
	}

	private void initId() {
		int typeId = getIntent().getIntExtra("typeId", 0);
		// A typeId of 0 or less, including a missing extra, adds no suffix; e.g. type 2 with
		// typeId 15 sets weekReportId to "&weekReportId=15".
		if (typeId > 0) {
			switch (getIntent().getIntExtra("type", 0)) {
			case 1:
				dayReportId = "&dayReportId=" + typeId;
				break;
			case 2:
				weekReportId = "&weekReportId=" + typeId;
				break;
			case 3:
				monthReportId = "&monthReportId=" + typeId;
				break;
			}
		}
	}

	private void initData() {
		AppLoading.show(this);
		webview = (BridgeWebView) findViewById(R.id.webview);
		webview.setDefaultHandler(new DefaultHandler());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// Closes the dialog opened in initData or by a tab listener once the page
					// reports 100 percent.
					AppLoading.close();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		switch (getIntent().getIntExtra("type", 0)) {
		// Type 0, the default when the extra is missing, falls through to the day report; initId
		// sets suffixes only for types 1 to 3, so it loads with no report id.
		case 0:
		case 1:
			((RadioButton) findViewById(R.id.title1)).setChecked(true);
			webview.loadUrl("https://api.reports.example/service/api/report/dayReport?deviceId="
					+ MainHttp.deviceId + dayReportId);
			break;
		case 2:
			((RadioButton) findViewById(R.id.title2)).setChecked(true);
			webview.loadUrl("https://api.reports.example/service/api/report/weekReport?deviceId="
					+ MainHttp.deviceId + weekReportId);
			break;
		case 3:
			((RadioButton) findViewById(R.id.title3)).setChecked(true);
			webview.loadUrl("https://api.reports.example/service/api/report/monthReport?deviceId="
					+ MainHttp.deviceId + monthReportId);
			break;
		}

	}

	private void initLayout() {
		((RadioButton) findViewById(R.id.title1))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The listener also fires for the button that loses its check, so only the
						// newly checked tab triggers a load.
						if (isChecked) {
							AppLoading.show(ReportActivity.this);
							webview.loadUrl("https://api.reports.example/service/api/report/dayReport?deviceId="
									+ MainHttp.deviceId + dayReportId);
						}
					}
				});
		((RadioButton) findViewById(R.id.title2))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							AppLoading.show(ReportActivity.this);
							webview.loadUrl("https://api.reports.example/service/api/report/weekReport?deviceId="
									+ MainHttp.deviceId + weekReportId);
						}
					}
				});
		((RadioButton) findViewById(R.id.title3))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							AppLoading.show(ReportActivity.this);
							webview.loadUrl("https://api.reports.example/service/api/report/monthReport?deviceId="
									+ MainHttp.deviceId + monthReportId);
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is detached from its parent and its loading stopped before destroy(), so it is
		// torn down outside the view hierarchy.
		ViewParent p = webview.getParent();
		if (p != null) {
			((ViewGroup) p).removeView(webview);
		}
		webview.stopLoading();
		webview.getSettings().setJavaScriptEnabled(false);
		webview.clearHistory();
		webview.removeAllViews();
		webview.destroy();
	}

}
