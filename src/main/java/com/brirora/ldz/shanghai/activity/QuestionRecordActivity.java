/*
 * Shows the recorded questions for one search: it fetches the search detail for the "id" extra,
 * turns the server's question array into parallel lists, and hands them to the WebviewCycle view.
 * That view calls show() back, which reveals the hidden toolbar and buttons. A failed or
 * unparsable response swaps the loading image for a reload view, and onReload repeats the fetch.
 * The feedback dialog reads feedback types from the static HttpBase.feedbackList, requests them
 * only while it is null, and submits the checked types for the question the cycle view is on.
 */
package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.FeedbackAdapter;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.FeedbackList;
import com.brirora.ldz.shanghai.utils.ImageLoader;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.brirora.ldz.shanghai.widget.WebviewCycle;
import com.brirora.ldz.shanghai.widget.WebviewCycleData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionRecordActivity extends BaseActivity implements
		WebviewCycle.Callback {
	private WebviewCycle webview;
	/**
	 * Defaults to 0 when the intent has no "id" extra; it is sent both to fetch the detail and
	 * with each feedback.
	 */
	private int searchId;
	private Button collect, tests, video, feedback;
	private ViewGroup mGroup;
	private ImageView loading;
	private LinearLayout bottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		AppLoading.show(this);
		webview = (WebviewCycle) findViewById(R.id.ad_view);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		collect = (Button) findViewById(R.id.collect);
		tests = (Button) findViewById(R.id.tests);
		video = (Button) findViewById(R.id.video);
		feedback = (Button) findViewById(R.id.feedback);
		loading = (ImageView) findViewById(R.id.loading);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		ImageView mImageView = (ImageView) findViewById(R.id.image);
		mImageView.setVisibility(View.VISIBLE);
		// The cover image comes from the "picture" extra, with R.drawable.moren passed as the
		// default drawable.
		ImageLoader.with(this, getIntent().getStringExtra("picture"),
				R.drawable.moren, mImageView);
		searchId = getIntent().getIntExtra("id", 0);
		getSearchDetail();
	}

	private void getSearchDetail() {
		MainHttp.getSearchDetail(searchId, new ResponseHandler() {

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject mObject = new JSONObject(t);
					// getJSONArray throws if "timuInfo" is missing, which sends the flow through
					// the catch below into onFailure.
					JSONArray timuInfo = mObject.getJSONArray("timuInfo");

					// The four collections are filled in step, so index i in each describes the
					// same question; isCollected is keyed by that index rather than by question
					// id, e.g. the third entry is stored under key 2.
					ArrayList<String> timuId = new ArrayList<String>();
					ArrayList<Integer> subjectId = new ArrayList<Integer>();
					ArrayList<String> videoCode = new ArrayList<String>();
					HashMap<Integer, Boolean> isCollected = new HashMap<Integer, Boolean>();
					for (int i = 0; i < timuInfo.length(); i++) {
						timuId.add(timuInfo.getJSONObject(i).getString("id"));
						subjectId.add(timuInfo.getJSONObject(i).getInt(
								"subjectId"));
						videoCode.add(timuInfo.getJSONObject(i).getString(
								"aliyunVideoCode"));
						isCollected.put(i, timuInfo.getJSONObject(i)
								.getBoolean("isCollect"));
					}
					// With no questions the cycle view is never given data, so show() is not
					// called and the toolbar and buttons stay hidden; only the loading dialog is
					// closed.
					if (timuInfo.length() > 0) {
						WebviewCycleData mWebdata = new WebviewCycleData();
						mWebdata.isCollected = isCollected;
						mWebdata.searchId = searchId;
						mWebdata.timuId = timuId;
						mWebdata.subjectId = subjectId;
						mWebdata.videoCode = videoCode;
						mWebdata.Type = 2;

						// The activity passes itself as the WebviewCycle.Callback, which is how
						// show() gets called.
						webview.setWebResources(mWebdata, mGroup, collect,tests,video,
								QuestionRecordActivity.this);
					} else {
						AppLoading.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors reuse the failure handler, so the user gets the same retry
					// message and reload view as for a network failure.
					onFailure(e.getMessage());
				}

			}

			@Override
			public void onFailure(String t) {
				try {
					AppLoading.close();
					showText("请求超时，再试一次");
					if (loading != null) {
						loading.setVisibility(View.GONE);
						findViewById(R.id.reload).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Bound from the layout to the reload view; it hides that view and repeats the whole fetch
	 * with the same search id.
	 */
	public void onReload(View view) {
		findViewById(R.id.reload).setVisibility(View.GONE);
		AppLoading.show(this);
		getSearchDetail();
	}

	@Override
	public void show() {
		loading.setVisibility(View.GONE);
		mGroup.setVisibility(View.VISIBLE);
		collect.setVisibility(View.VISIBLE);
		feedback.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	// 提交反馈
	public void feedBack(View view) {
		// The dialog is shown before the list has an adapter, so when the cache is empty the list
		// fills in only after the request returns.
		final CustomDialog dialog = new CustomDialog(
				QuestionRecordActivity.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_show);
		dialog.show();
		final ListView listview = (ListView) dialog.findViewById(R.id.listview);
		if (HttpBase.feedbackList != null) {
			// Cached types keep their checked flags between dialogs, so every flag is cleared
			// first and the dialog opens with nothing selected.
			for (int i = 0; i < HttpBase.feedbackList.list.size(); i++) {
				HttpBase.feedbackList.list.get(i).checked = false;
			}
			FeedbackAdapter adapter = new FeedbackAdapter(
					QuestionRecordActivity.this);
			listview.setAdapter(adapter);
		} else {
			AppLoading.show(QuestionRecordActivity.this);
			MainHttp.paiTiFeedbackList(new ResponseHandler() {

				@Override
				public void onSuccess(String t) {
					AppLoading.close();
					// The parsed result is stored in the static cache, so later dialogs skip this
					// request.
					HttpBase.feedbackList = new Gson().fromJson(t,
							new TypeToken<FeedbackList>() {
							}.getType());
					for (int i = 0; i < HttpBase.feedbackList.list.size(); i++) {
						HttpBase.feedbackList.list.get(i).checked = false;
					}
					FeedbackAdapter adapter = new FeedbackAdapter(
							QuestionRecordActivity.this);
					listview.setAdapter(adapter);
				}

				@Override
				public void onFailure(String t) {
					AppLoading.close();
					showText(t);
				}
			});
		}
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the feedback types may not have been loaded yet
				if (HttpBase.feedbackList == null) {
					return;
				}
				// Builds a comma-separated list from the checked types, e.g. checked ids 3 and 5
				// give "3,5," and the trailing comma is cut to "3,5".
				StringBuffer ids = new StringBuffer();
				for (int i = 0; i < HttpBase.feedbackList.list.size(); i++) {
					if (HttpBase.feedbackList.list.get(i).checked) {
						ids.append(HttpBase.feedbackList.list.get(i).id);
						ids.append(",");
					}
				}
				// An empty buffer means no type is checked, so a prompt is shown and nothing is
				// sent.
				if (!ids.toString().isEmpty()) {
					AppLoading.show(QuestionRecordActivity.this);
					String type_ids = ids.toString().substring(0,
							ids.toString().length() - 1);
					// The question id is taken from the cycle view's timuId list at its current
					// Position, so feedback applies to the question on screen.
					MainHttp.commitPaiTiFeedback(type_ids, searchId,
							webview.timuId.get(webview.Position),
							new ResponseHandler() {

								@Override
								public void onSuccess(String t) {
									AppLoading.close();
									// The dialog closes only on success; on failure it stays open
									// with the selection kept, so the user can send again.
									dialog.dismiss();
									showText("感谢您的反馈！");
								}

								@Override
								public void onFailure(String t) {
									AppLoading.close();
									showText(t);
								}
							});
				} else {
					showText("请选择问题类型");
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
