/*
 * Fetches the questions for the id passed in the launching intent and hands them to the
 * WebviewCycle pager, with a retry when loading fails. timuInfo parses the response into
 * index-aligned lists and passes them with Type 3 to setWebResources, together with the collect,
 * tests and video buttons. show, the WebviewCycle.Callback method, then reveals the content views.
 * A request failure or parse error offers a reload button whose handler repeats the request, and
 * feedBack opens feedback for the question at the pager's current position.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.WebviewCycle;
import com.brirora.ldz.shanghai.widget.WebviewCycleData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeActivity extends BaseActivity implements WebviewCycle.Callback {

	/**
	 * Question-set id taken from the "id" extra; it is 0 when the extra is absent.
	 */
	private int id;
	private WebviewCycle webview;
	private ImageView loading;
	private Button tests, video, collect, feedback;
	private ViewGroup mGroup;
	private LinearLayout bottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		AppLoading.show(this);

		webview = (WebviewCycle) findViewById(R.id.ad_view);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		tests = (Button) findViewById(R.id.tests);
		video = (Button) findViewById(R.id.video);
		collect = (Button) findViewById(R.id.collect);
		feedback = (Button) findViewById(R.id.feedback);
		loading = (ImageView) findViewById(R.id.loading);
		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		
		feedback.setBackgroundResource(R.drawable.camera_feedback2);
		id = getIntent().getIntExtra("id", 0);
		timuInfo();
	}

	private void timuInfo() {
		MainHttp.timuInfo(id, new ResponseHandler() {

			@Override
			public void onSuccess(String response) {
				JSONArray jsonArray;
				try {
					JSONObject jsonObject = new JSONObject(response);
					jsonArray = jsonObject.getJSONArray("list");

					ArrayList<String> timuId = new ArrayList<String>();
					ArrayList<Integer> subjectId = new ArrayList<Integer>();
					ArrayList<String> videoCode = new ArrayList<String>();
					HashMap<Integer, Boolean> isCollected = new HashMap<Integer, Boolean>();
					// Entry i of timuId, subjectId and videoCode and key i of isCollected all
					// describe the same list item, so the pager can find them by one position. A
					// missing field throws and ends up in onFailure.
					for (int i = 0; i < jsonArray.length(); i++) {
						timuId.add(jsonArray.getJSONObject(i).getString("timu_id"));
						subjectId.add(jsonArray.getJSONObject(i).getInt("subject_id"));
						videoCode.add(jsonArray.getJSONObject(i).getString("aliyunVideoCode"));
						isCollected.put(i, jsonArray.getJSONObject(i).getBoolean("is_collect"));
					}

					// An empty list only closes the loading dialog, so the content views stay
					// hidden because show is not reached from this path.
					if (jsonArray.length() > 0) {
						WebviewCycleData mWebdata = new WebviewCycleData();
						mWebdata.isCollected = isCollected;
						mWebdata.searchId = 0;
						mWebdata.timuId = timuId;
						mWebdata.subjectId = subjectId;
						mWebdata.videoCode = videoCode;
						mWebdata.Type = 3;
						webview.setWebResources(mWebdata, mGroup, collect, tests, video,
								KnowledgeActivity.this);
					} else {
						AppLoading.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors reuse the failure path, so the user gets the reload button
					// instead of a spinner that never ends.
					onFailure(e.getMessage());
				}
			}

			@Override
			public void onFailure(String message) {
				// Any exception raised while updating the views here is printed and ignored.
				try {
					AppLoading.close();
					showText("请求超时，再试一次");
					loading.setVisibility(View.GONE);
					findViewById(R.id.reload).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onReload(View v) {
		findViewById(R.id.reload).setVisibility(View.GONE);
		AppLoading.show(this);
		timuInfo();
	}

	@Override
	public void show() {
		loading.setVisibility(View.GONE);
		mGroup.setVisibility(View.VISIBLE);
		collect.setVisibility(View.VISIBLE);
		feedback.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	public void feedBack(View v) {
		Intent it = new Intent(this, FeedbackActivity.class);
		// The id of the question currently shown is looked up in webview.timuId by
		// webview.Position and sent with template 1.
		it.putExtra("timuId", webview.timuId.get(webview.Position));
		it.putExtra("template", 1);
		startActivity(it);
	}
}
