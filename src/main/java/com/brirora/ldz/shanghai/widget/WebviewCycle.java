/*
 * Pages through question pages and keeps a collect button, a correction ("tests") button, a video
 * button and a position indicator in step with the current page. setWebResources takes the
 * per-question lists from WebviewCycleData, installs the adapter, maps Type to a source code and
 * builds the indicator. Each page change updates the indicator and calls itemClicked, which binds
 * the three buttons to that position. Collecting or cancelling updates isCollected and binds the
 * buttons again. The correction button fetches a similar question for DzTestActivity, and the
 * video button opens SkinActivity. timuSysCollect sends interaction reports only until one
 * succeeds.
 */
package com.brirora.ldz.shanghai.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.activity.DzTestActivity;
import com.brirora.ldz.shanghai.activity.SkinActivity;
import com.brirora.ldz.shanghai.http.ContentHandler;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.jsbridge.DefaultHandler;
import com.brirora.ldz.shanghai.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class WebviewCycle extends LinearLayout {

	public WebViewPager mAdvPager = null;

	/**
	 * Question ids in page order. videoCode, subjectId and isCollected are read at the same index
	 * or key.
	 */
	public ArrayList<String> timuId = new ArrayList<>();

	private ArrayList<Integer> subjectId = new ArrayList<>();

	private ArrayList<String> videoCode = new ArrayList<>();

	/**
	 * Keyed by page position. itemClicked unboxes the value, so a missing key throws inside its
	 * try and skips the collect and video-visibility updates.
	 */
	private HashMap<Integer, Boolean> isCollected = new HashMap<>();

	/**
	 * mTextViews holds one numbered dot per question when Type is below 3. mTextView is the last
	 * dot created, or else the single position label.
	 */
	private TextView mTextViews[], mTextView;

	private Context mContext;

	private Button collect, tests, video;

	//题型
	private int Type, source, searchId;

	/**
	 * Index of the current page, set on each page change; it stays 0 until the first change.
	 */
	public int Position;

	private Boolean loading = true;

	/**
	 * Cleared by the first successful report; after that timuSysCollect sends nothing.
	 */
	public Boolean timuSysCollect = true;

	private Callback callback;

	private CycleAdapter cycleAdapter;

	/**
	 * Questions whose page the server has been asked to build; it is asked once per question.
	 */
	private HashSet<String> built = new HashSet<>();

	/**
	 * Built in code: sets up the pager as the layout constructor does.
	 */
	public WebviewCycle(Context context) {
		this(context, null);
	}

	public WebviewCycle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		if (isInEditMode())
			return;
		LayoutInflater.from(context).inflate(R.layout.cycle_view, this);
		mAdvPager = (WebViewPager) findViewById(R.id.adv_pager);
		mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());
		mAdvPager.setOffscreenPageLimit(1);
	}

	public boolean canScrollHorizontally(int direction) {
		return super.canScrollHorizontally(direction);
	}

	/**
	 * The lists and map are taken by reference from mWebdata. Type 1, 2 and 3 map to source 0, 6
	 * and 3; any other Type keeps the earlier source value, which is 0 at first.
	 */
	public void setWebResources(WebviewCycleData mWebdata, ViewGroup mGroup, Button collect, Button tests, Button video,
			Callback callback) {
		this.timuId = mWebdata.timuId;
		this.videoCode = mWebdata.videoCode;
		this.subjectId = mWebdata.subjectId;
		this.isCollected = mWebdata.isCollected;
		this.searchId = mWebdata.searchId;
		this.Type = mWebdata.Type;
		this.collect = collect;
		this.tests = tests;
		this.video = video;
		this.callback = callback;
		cycleAdapter = new CycleAdapter();
		mAdvPager.setAdapter(cycleAdapter);
		switch (Type) {
			case 1:
				source = 0;
				break;
			case 2:
				source = 6;
				break;
			case 3:
				source = 3;
				break;
		}
		try {
			// Binds the buttons to page 0 here, since selecting the first page raises no
			// page-change event.
			itemClicked(0);
			// Type below 3 gets one tappable numbered dot per question; otherwise a single label
			// shows the current number and the total.
			if (Type < 3) {
				mGroup.removeAllViews();
				mTextViews = new TextView[timuId.size()];
				for (int i = 0; i < timuId.size(); i++) {
					mTextView = new TextView(mContext);
					mTextView.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.weight = params.height;
					params.leftMargin = 30;
					mTextViews[i] = mTextView;
					// The first dot gets no layout params, so only the others carry the 30-pixel
					// left margin. The selected dot is blue and the rest are white.
					if (i == 0) {
						mTextViews[i].setBackgroundResource(R.drawable.point_selected);
						mTextViews[i].setTextColor(ContextCompat.getColor(mContext, R.color.blue));
					} else {
						mTextView.setLayoutParams(params);
						mTextViews[i].setBackgroundResource(R.drawable.point_unselected);
						mTextViews[i].setTextColor(ContextCompat.getColor(mContext, R.color.white));
					}
					// Copied into a final so each dot's listener jumps to its own page.
					final int item = i;
					mTextViews[item].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mAdvPager.setCurrentItem(item);
						}
					});
					mTextView.setText(i + 1 + "");
					mGroup.addView(mTextViews[i]);
				}
			} else {
				mTextView = new TextView(mContext);
				mTextView.setTextSize(20);
				mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
				mTextView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mTextView.setLayoutParams(params);
				mTextView.setText("第1题/共" + timuId.size() + "题");
				mGroup.addView(mTextView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Restyles every dot, or rewrites the label, then binds the buttons to the new page. For
		 * example, with Type 3, index 2 of 5 questions shows number 3 of total 5.
		 */
		public void onPageSelected(int index) {
			try {
				Position = index;
				if (Type < 3) {
					mTextViews[index].setBackgroundResource(R.drawable.point_selected);
					mTextViews[index].setTextColor(ContextCompat.getColor(mContext, R.color.blue));
					for (int i = 0; i < mTextViews.length; i++) {
						if (index != i) {
							mTextViews[i].setBackgroundResource(R.drawable.point_unselected);
							mTextViews[i].setTextColor(ContextCompat.getColor(mContext, R.color.white));
						}
					}
				} else {
					mTextView.setText("第" + (index + 1) + "题/共" + timuId.size() + "题");
				}
				itemClicked(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class CycleAdapter extends PagerAdapter {

		/**
		 * POSITION_NONE makes a data-set change rebuild every page.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return timuId.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_webview,
					new LinearLayout(mContext), false);
			try {
				final BridgeWebView webview = (BridgeWebView) view.findViewById(R.id.webview);
				webview.setDefaultHandler(new DefaultHandler());
				getTimu(timuId.get(position), webview);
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
	 * Setting the listeners again replaces those of the previous page, so each button acts on the
	 * latest position.
	 */
	private void itemClicked(final int position) {
		try {
			if (isCollected.get(position)) {
				collect.setBackgroundResource(R.drawable.icon_collect1);
				collect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CancelFavorite(position);
					}
				});
			} else {
				collect.setBackgroundResource(R.drawable.icon_collect);
				collect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						collectFunction(position);
					}
				});
			}

			// A video code counts as missing when it is null, the text "null" or empty. In that
			// case the correction button is blue and video is hidden; otherwise the correction
			// button is gray and video is shown.
			if (videoCode.get(position) == null || videoCode.get(position).equals("null") || videoCode.get(position).equals("")) {
				tests.setBackgroundResource(R.drawable.button_blue);
				tests.setTextColor(ContextCompat.getColor(mContext, R.color.white));
				video.setVisibility(View.GONE);
			} else {
				tests.setBackgroundResource(R.drawable.button_gray);
				tests.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
				video.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set outside the try, so these listeners are bound even when the checks above throw.
		tests.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					AppLoading.show(mContext);
					MainHttp.correctPractice(timuId.get(position), false, new ResponseHandler() {
						@Override
						public void onSuccess(String response) {
							AppLoading.close();
							try {
								// The response must hold isCollect, isShortAnswer and timuId. A
								// non-empty timuId opens DzTestActivity; an empty or missing
								// field, or a parse error, shows the no-question message instead.
								Boolean isCollect = new JSONObject(response).getBoolean("isCollect");
								int isShortAnswer = new JSONObject(response).getInt("isShortAnswer");
								String similarTimuId = new JSONObject(response).getString("timuId");
								if (!TextUtils.isEmpty(similarTimuId)) {
									Intent intent = new Intent(mContext, DzTestActivity.class);
									intent.putExtra("timuId", timuId.get(position));
									intent.putExtra("isCollect", isCollect);
									intent.putExtra("isShortAnswer", isShortAnswer);
									intent.putExtra("similarTimuId", similarTimuId);
									intent.putExtra("searchId", searchId);
									intent.putExtra("source", source);
									// searchId is sent both as searchId and as sourceId.
									intent.putExtra("sourceId", searchId);
									mContext.startActivity(intent);
								} else {
									Utils.showText(mContext, "没有可订正题目");
								}
							} catch (Exception e) {
								Utils.showText(mContext, "没有可订正题目");

							}
						}

						@Override
						public void onFailure(String message) {
							AppLoading.close();
							Utils.showText(mContext, "没有可订正题目");
						}
					});
					// Report code 1 is sent right after the request starts, without waiting for
					// its result.
					if (Type < 3)
						timuSysCollect(position, 1);
				}
			}
		});
		video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick())
					videoFunction(position);
			}
		});
	}

	/**
	 * On success, marks the page uncollected and binds the buttons again, so the next tap
	 * collects. On failure, only the dialog is closed.
	 */
	private void CancelFavorite(final int position) {
		AppLoading.show(mContext);
		MainHttp.cancelCollect(timuId.get(position), new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				isCollected.put(position, false);
				collect.setBackgroundResource(R.drawable.icon_collect);
				itemClicked(position);
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
			}
		});
	}

	/**
	 * Sends the field source together with the page's id and subject, and on success marks the
	 * page collected and binds the buttons again.
	 */
	private void collectFunction(final int position) {
		AppLoading.show(mContext);
		MainHttp.timuCollect(source, timuId.get(position), subjectId.get(position), searchId, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				isCollected.put(position, true);
				collect.setBackgroundResource(R.drawable.icon_collect1);
				itemClicked(position);
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
				// A failed collect sends a cancel request for the same question.
				CancelFavorite(position);
			}
		});
		// Report code 3 is sent as soon as the collect request starts.
		if (Type < 3)
			timuSysCollect(position, 3);
	}

	/**
	 * The source parameter hides the field. Callers pass 1 for correction, 3 for collect and 0 for
	 * video.
	 */
	public void timuSysCollect(final int position, int source) {
		if (timuSysCollect) {
			MainHttp.timuSysCollect(source, timuId.get(position), subjectId.get(position), searchId,
					new ResponseHandler() {
						@Override
						public void onSuccess(String response) {
							timuSysCollect = false;
						}

						@Override
						public void onFailure(String message) {
						}
					});
		}
	}

	private void newIntent(int position) {
		// Local code used only for the video screen: Type 2 gives 5, Type 3 gives 6 and anything
		// else gives 1. With Type 2, collect and correction send 6 while video sends 5.
		int source = 1;
		if (Type == 2)
			source = 5;
		else if (Type == 3)
			source = 6;
		if (Utils.isNetworkConnected(mContext)) {
			Intent intent = new Intent(mContext, SkinActivity.class);
			intent.putExtra("vid", videoCode.get(position));
			intent.putExtra("timuId", timuId.get(position));
			intent.putExtra("searchId", searchId);
			intent.putExtra("source", source);
			mContext.startActivity(intent);
		} else {
			Utils.showText(mContext, "当前网络不可用");
		}
		// Report code 0 is sent even when there is no network and the video screen does not open.
		if (Type < 3)
			timuSysCollect(position, 0);
	}

	private void videoFunction(final int position) {
		newIntent(position);
	}

	/**
	 * Fetches from the fixed template1 folder with no answer parameter. The dialog is not shown
	 * here; the first page to reach 100% only closes it.
	 */
	private void getTimu(String timuid, final BridgeWebView webview) {
		String timuUrl = "https://queshtml.oss-cn-hangzhou.aliyuncs.com/version5/template1/" + timuid + ".html";
		MainHttp.getTimu(timuUrl, new ContentHandler() {
			@Override
			public void onSuccess(String response) {
				webview.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int newProgress) {
						try {
							if (newProgress == 100) {
								if (loading) {
									loading = false;
									onShow();
									AppLoading.close();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onProgressChanged(view, newProgress);
					}
				});
				webview.loadDataWithBaseURL("file:///android_asset/html/", response, "text/html", "utf-8", null);
			}

			@Override
			public void onFailure(String message) {
				// On fetch failure the server builds the template once and the fetch is retried; a
				// fetch that still fails closes the screen's loading and shows its message.
				if (built.add(timuid))
					createTemplateAll(timuid, webview);
				else {
					AppLoading.close();
					Utils.showText(mContext, message);
				}
			}
		});
	}

	/**
	 * Asks the server to build the question's page and refetches on success. Failure closes the
	 * dialog and shows the message.
	 */
	private void createTemplateAll(final String timuid, final BridgeWebView webview) {
		MainHttp.createTemplateAll(timuid, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				getTimu(timuid, webview);
			}

			public void onFailure(String message) {
				AppLoading.close();
				Utils.showText(mContext, message);
			}
		});
	}

	public void onShow() {
		callback.show();
	}

	/**
	 * show is called once, when the first page finishes loading.
	 */
	public interface Callback {
		void show();
	}
}
