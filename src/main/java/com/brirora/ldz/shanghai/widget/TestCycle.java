/*
 * Shows one exam question per page in a horizontal pager, records each answer on the model and
 * moves through the paper. setWebResources stores the exam context and installs CycleAdapter. Each
 * page the adapter builds fetches its question's HTML through getTimu, loads it into a
 * BridgeWebView and registers a "sendData" bridge handler. That handler records the answer and its
 * correctness, reports the position through Callback.upload, then turns to the next page or, after
 * the last one, opens PaperCard. The shared loading flag lets only the first fully loaded page
 * close the loading dialog and fire Callback.show.
 */
package com.brirora.ldz.shanghai.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.activity.PaperCard;
import com.brirora.ldz.shanghai.http.ContentHandler;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.jsbridge.CallBackFunction;
import com.brirora.ldz.shanghai.jsbridge.DefaultHandler;
import com.brirora.ldz.shanghai.model.SendData;
import com.brirora.ldz.shanghai.model.TimuInfo;
import com.brirora.ldz.shanghai.utils.Utils;

import java.util.HashSet;

public class TestCycle extends LinearLayout {

	/**
	 * Question list behind the pager; getCount and every per-position read and write in the
	 * adapter go through timuInfos.
	 */
	public TimuInfo model;

	public Context mContext;

	public WebViewPager mAdvPager = null;

	public CycleAdapter cycleAdapter;

	/**
	 * Only loading starts as true; practice stays null until setWebResources. loading is shared by
	 * all pages, so the first-load work runs once per instance.
	 */
	private Boolean practice, loading = true;

	private Callback callback;

	private String name;

	/**
	 * Both values are only passed on as extras to PaperCard.
	 */
	private int id, studentExampaperId;

	/**
	 * Questions whose page the server has been asked to build; it is asked once per question.
	 */
	private HashSet<String> built = new HashSet<>();

	/**
	 * Built in code: sets up the pager as the layout constructor does.
	 */
	public TestCycle(Context context) {
		this(context, null);
	}

	public TestCycle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// In the layout editor nothing is inflated, so mAdvPager stays null.
		if (isInEditMode())
			return;
		LayoutInflater.from(context).inflate(R.layout.cycle_view, this);
		mAdvPager = (WebViewPager) findViewById(R.id.adv_pager);
		// Keeps one page on each side of the current one, so neighbouring pages are built, and
		// their HTML fetched, before they are shown.
		mAdvPager.setOffscreenPageLimit(1);
	}

	public boolean canScrollHorizontally(int direction) {
		return super.canScrollHorizontally(direction);
	}

	/**
	 * Each call makes a new adapter, so all pages are rebuilt. callback must be non-null, because
	 * onUpload and onShow call it without a check.
	 */
	public void setWebResources(TimuInfo model, Boolean practice, String name, int id, int studentExampaperId,
			Callback callback) {
		this.practice = practice;
		this.name = name;
		this.id = id;
		this.studentExampaperId = studentExampaperId;
		this.model = model;
		this.callback = callback;
		cycleAdapter = new CycleAdapter();
		mAdvPager.setAdapter(cycleAdapter);
	}

	private class CycleAdapter extends PagerAdapter {

		/**
		 * POSITION_NONE makes a data-set change rebuild every page instead of keeping the existing
		 * views.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return model.timuInfos.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated against a throwaway parent without attaching, so the layout params are
			// created while the view is added to the pager only below.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_webview,
					new LinearLayout(mContext), false);
			try {
				final BridgeWebView webview = (BridgeWebView) view.findViewById(R.id.webview);
				webview.setDefaultHandler(new DefaultHandler());
				getTimu(position, model.timuInfos.get(position).timuId, webview);
				// startTime is stamped in milliseconds when the page is built, which for a
				// neighbouring page can be before it is shown.
				model.timuInfos.get(position).startTime = System.currentTimeMillis() + "";
				webview.registerHandler("sendData", new BridgeHandler() {
					@Override
					public void handler(String message, CallBackFunction callBackFunction) {
						Log.e("Tag", message);
						model.timuInfos.get(position).endTime = System.currentTimeMillis() + "";
						SendData sendData = new Gson().fromJson(message, new TypeToken<SendData>() {
						}.getType());
						model.timuInfos.get(position).userAnswer = sendData.userAnswer;
						// "-1" always counts as wrong and "0" always as right; any other answer is
						// right only if it equals inputAnswer. For example, userAnswer "B" with
						// inputAnswer "B" gives "true".
						if (sendData.userAnswer.equals("-1"))
							model.timuInfos.get(position).isRight = "false";
						else if (sendData.userAnswer.equals("0"))
							model.timuInfos.get(position).isRight = "true";
						else
							model.timuInfos.get(position).isRight = sendData.userAnswer.equals(sendData.inputAnswer) ? "true" : "false";
						onUpload(position);
						// With 5 questions, positions 0 to 3 advance one page, and position 4
						// opens PaperCard with request code 1. mContext must be an Activity for
						// this cast.
						if (position < (model.timuInfos.size() - 1))
							mAdvPager.setCurrentItem(position + 1);
						else {
							Intent intent = new Intent(mContext, PaperCard.class);
							intent.putExtra("name", name);
							intent.putExtra("id", id);
							intent.putExtra("studentExampaperId", studentExampaperId);
							intent.putExtra("practice", practice);
							((Activity) mContext).startActivityForResult(intent, 1);
						}
					}
				});
				// If any step above throws, the view is still returned but is never added to the
				// container.
				container.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * The address is the question id under a fixed template folder. An already answered question
	 * also sends its stored answer as the answer query parameter.
	 */
	private void getTimu(final int position, final String timuid, final BridgeWebView webview) {
		String timuUrl = "https://queshtml.oss-cn-hangzhou.aliyuncs.com/version5/template3/" + timuid + ".html";
		if (model.timuInfos.get(position).userAnswer != null)
			timuUrl = "https://queshtml.oss-cn-hangzhou.aliyuncs.com/version5/template3/" + timuid + ".html" + "?answer="
					+ model.timuInfos.get(position).userAnswer;
		MainHttp.getTimu(timuUrl, new ContentHandler() {
			@Override
			public void onSuccess(String response) {
				// While loading is still true, the dialog is shown on every successful fetch; the
				// first page to reach 100% clears the flag and closes it.
				if (loading)
					AppLoading.show(mContext);
				webview.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int newProgress) {
						if (newProgress == 100) {
							try {
								if (loading) {
									loading = false;
									onShow();
									AppLoading.close();
								}
								// At 100%, a stored answer is passed back into the page. "-1" and
								// "0" go to localTemplate3JdEcho, and any other value goes to
								// localTemplate3DxEcho.
								String userAnswer = model.timuInfos.get(position).userAnswer;
								if (userAnswer != null)
									if (userAnswer.equals("-1") || userAnswer.equals("0"))
										webview.loadUrl("javascript:localTemplate3JdEcho(" + toJsString(userAnswer) + ")");
									else
										webview.loadUrl("javascript:localTemplate3DxEcho(" + toJsString(userAnswer) + ")");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						super.onProgressChanged(view, newProgress);
					}
				});
				// The asset base URL lets relative references in the fetched HTML resolve to the
				// bundled html folder.
				webview.loadDataWithBaseURL("file:///android_asset/html/", response, "text/html", "utf-8", null);
			}

			@Override
			public void onFailure(String message) {
				// On fetch failure the server is asked once to build the template and the fetch is
				// retried; a fetch that still fails shows its message.
				if (built.add(timuid))
					createTemplateAll(position, timuid, webview);
				else
					Utils.showText(mContext, message);
			}
		});
	}

	private static String toJsString(String value) {
		return new Gson().toJson(value).replace("%", "\\u0025");
	}

	/**
	 * Asks the server to build the question's page and refetches on success. Because built already
	 * holds the id, a second fetch failure shows the message instead of asking again.
	 */
	private void createTemplateAll(final int position, final String timuid, final BridgeWebView webview) {
		MainHttp.createTemplateAll(timuid, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				getTimu(position, timuid, webview);
			}

			public void onFailure(String message) {
				Utils.showText(mContext, message);
			}
		});
	}

	public void onUpload(int position) {
		callback.upload(position);
	}

	public void onShow() {
		callback.show();
	}

	/**
	 * upload receives the position after each answer is recorded; show is called once, when the
	 * first page finishes loading.
	 */
	public interface Callback {
		void upload(int position);

		void show();
	}
}
