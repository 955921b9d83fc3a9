/*
 * Shows the result screen after a correction attempt. It reads the question ids, the answer and
 * the flags from the intent and fetches the question page for a BridgeWebView. If that fetch
 * fails, it asks the server once to regenerate the template and fetches again. At the same time it
 * uploads any photos and submits the correction record, whose returned correctId is later sent
 * when collecting. Once the page finishes loading, the answer is handed to a JavaScript function
 * in the page. onAgain asks for a new question and replaces this screen with DzTestActivity.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.ShortAnswerAdapter;
import com.brirora.ldz.shanghai.http.ContentHandler;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.jsbridge.DefaultHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.brirora.ldz.shanghai.widget.ImageCycle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DzTestActivity2 extends BaseActivity implements ShortAnswerAdapter.Callback {
	/**
	 * Tracks the collect icon state; it changes only when a collect or cancel request succeeds.
	 */
	private Boolean isCollect = false;	
	private Boolean isRight;
	private String timuId;
	private String answer;
	private String similarTimuId;
	private BridgeWebView webview;
	private ArrayList<String> mList;
	private Boolean isShort;
	private int searchId;
	/**
	 * Filled from the commitCorrect response; until that arrives it is 0, and timuCollect sends
	 * whatever value it holds.
	 */
	private int correctId;
	private int source;
	private int sourceId;
	/**
	 * Limits template regeneration to a single attempt per activity, so a fetch that keeps failing
	 * cannot loop through createTemplateAll.
	 */
	private boolean generated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dztest2);
		
		timuId = getIntent().getStringExtra("timuId");
		answer = getIntent().getStringExtra("answer");
		similarTimuId = getIntent().getStringExtra("similarTimuId");
		isCollect = getIntent().getBooleanExtra("isCollect",false);
		isRight = getIntent().getBooleanExtra("isRight",false);
		isShort = getIntent().getBooleanExtra("isShort", false);
		// Missing int extras default to 0; these values go to commitCorrect and are passed on to
		// the next screen in onAgain.
		searchId = getIntent().getIntExtra("searchId", 0);
		source = getIntent().getIntExtra("source", 0);
		sourceId = getIntent().getIntExtra("sourceId", 0);
		
		if(isRight){
			findViewById(R.id.image).setBackgroundResource(R.drawable.dz_success);
		}else{
			findViewById(R.id.image).setBackgroundResource(R.drawable.dz_fail);
		}		
		if(isCollect){
			findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect1);
		}else{
			findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect);
		}
		
		webview = (BridgeWebView)findViewById(R.id.webview);
		webview.setDefaultHandler(new DefaultHandler());
		
		// This loading indicator is closed either when the page reaches full progress or when
		// getTimu or createTemplateAll gives up on failure.
		AppLoading.show(this);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The collect, bottom and feedback controls stay hidden until loading completes,
				// and only then is the answer pushed into the page.
				if (newProgress == 100) {
					AppLoading.close();
					findViewById(R.id.loading).setVisibility(View.GONE);
					findViewById(R.id.collect).setVisibility(View.VISIBLE);
					findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.feedBack).setVisibility(View.VISIBLE);
					if(isShort){
						// The answer goes in as a quoted string literal, so the page gets it as it is.
						webview.loadUrl("javascript:localTemplate4JdShow(" + JSONObject.quote(answer) + ",'4')");
					}else{
						webview.loadUrl("javascript:localTemplate4DxShow(" + JSONObject.quote(answer) + ")");
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// The page fetch and the correction submit below run independently; neither waits for the
		// other.
		getTimu(similarTimuId,webview);
		mList = getIntent().getStringArrayListExtra("mList");
		// With no photos the correction is submitted at once with an empty picture; otherwise the
		// upload result's picture value is passed along.
		if(mList.size() == 0){
			commitCorrect("");
		}else{
			MainHttp.upload(mList, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						String picture = new JSONObject(response).getString("picture");
						commitCorrect(picture);
						// Thumbnails appear only after a successful upload; if the response has no
						// picture key, the exception is logged and neither the submit nor the
						// thumbnails happen.
						showImage();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String message) {
					showText(message);
				}
			});
		}
	}
	
	/**
	 * Fills the grid with the uploaded image paths; tapping one opens a dialog whose ImageCycle
	 * starts at the tapped position.
	 */
	private void showImage() {
		ShortAnswerAdapter adapter = new ShortAnswerAdapter(this, mList, this, false);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setVisibility(View.VISIBLE);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				CustomDialog dialog = new CustomDialog(DzTestActivity2.this, R.style.DialogActivity);
				dialog.setContentView(R.layout.dialog_image);
				//添加ViewGroup  
                LinearLayout viewGroup = (LinearLayout)dialog.findViewById(R.id.viewGroup);
                ImageCycle imageCycle = (ImageCycle)dialog.findViewById(R.id.ad_view);
                imageCycle.setWebResources(viewGroup, mList, position);
                
				dialog.show();
			}
		});
	}
	
	private void getTimu(final String timuid,final BridgeWebView webview){
		// The URL is built from the similarTimuId field and the raw answer; the timuid parameter
		// is only used when regeneration is needed.
		String timuUrl = "https://questions.example/version5/template4/" + similarTimuId + ".html?source=4&answer=" + answer;
		MainHttp.getTimu(timuUrl, new ContentHandler() {
			@Override
			public void onSuccess(String response) {
				// Hides the page's button group by rewriting its opening tag; this matches only
				// that exact markup with double quotes.
				String bodyHTML = response.replace("<div class=\"btn-group\">", "<div class='btn-group' style='display:none'>");
				// The asset base URL lets relative references in the fetched HTML resolve to files
				// bundled under assets/html.
				webview.loadDataWithBaseURL("file:///android_asset/html/", bodyHTML, "text/html", "utf-8", null);
			}
			
			@Override
			public void onFailure(String message) {
				// Generated once at most; a second failure ends the loading with the message.
				if(generated){
					AppLoading.close();
					showText(message);
				}else{
					generated = true;
					createTemplateAll(timuid,webview);
				}
			}
		});
	}
	
	private void createTemplateAll(final String timuid,final BridgeWebView webview){
		// Asks the server to build the template, then fetches again; because generated is already
		// true, a second fetch failure ends loading.
		MainHttp.createTemplateAll(timuid, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// After the server regenerates the template, the page is fetched again.
				getTimu(timuid,webview);
			}
			
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}
	
	/**
	 * Sends the correction record and keeps the returned correctId for a later collect; a response
	 * without that key leaves correctId unchanged.
	 */
	private void commitCorrect(String picture){
		MainHttp.commitCorrect(source, sourceId, answer, timuId, similarTimuId, searchId, isRight, picture, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					correctId = new JSONObject(response).getInt("correctId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String message) {
				showText(message);
			}
		});
	}
	/**
	 * Click handler that picks the action from the current isCollect value.
	 */
	public void onCollect(View view){
		if(isCollect){
			cancelCollect();
		}else{
			timuCollect();
		}
	}
	// 取消收藏
	private void cancelCollect(){
		AppLoading.show(this);
		MainHttp.cancelCollect(similarTimuId, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				isCollect = false;
				findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect);
			}
			
			@Override
			public void onFailure(String message) {
				AppLoading.close();
			}
		});
	}
	
	// 题目收藏
	private void timuCollect(){
		AppLoading.show(this);
		// Collecting sends correctId; on failure it calls cancelCollect, which shows loading again
		// and resets the icon if that request succeeds.
		MainHttp.timuCollect2(similarTimuId, correctId, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				isCollect = true;
				findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect1);
			}
			
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				cancelCollect();
			}
		});
	}
	
	public void onFinish(View view){
		finish();
	}
	
	/**
	 * Requests another question to correct; on success it opens DzTestActivity with the new id and
	 * the same timuId, search and source values, then closes this screen.
	 */
	public void onAgain(View view){
		AppLoading.show(this);
		MainHttp.correctPractice(timuId, isRight, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				try {
					// These locals shadow the fields of the same names, so the fields are left
					// unchanged.
					Boolean isCollect = new JSONObject(response).getBoolean("isCollect");
					int isShortAnswer = new JSONObject(response).getInt("isShortAnswer");
					String similarTimuId = new JSONObject(response).getString("timuId");
					// An empty id, a parse error or a request failure all show the same message
					// and keep this screen open.
					if(!TextUtils.isEmpty(similarTimuId)){
						Intent intent = new Intent(getApplicationContext(),DzTestActivity.class);
						intent.putExtra("timuId", timuId);
						intent.putExtra("isCollect",isCollect);
						intent.putExtra("isShortAnswer", isShortAnswer);
						intent.putExtra("similarTimuId", similarTimuId);	
						intent.putExtra("searchId", searchId);	
						intent.putExtra("source", source);	
						intent.putExtra("sourceId", sourceId);	
						startActivity(intent);
						finish();
					}else{
						showText("没有可订正题目");
					}
				} catch (Exception e) {
					showText("没有可订正题目");
				}
			}
			
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText("没有可订正题目");
			}
		});		
	}
	
	/**
	 * Opens feedback for the question shown, tagged with template 4.
	 */
	public void feedBack(View view){
		Intent intent = new Intent(this,FeedbackActivity.class);
		intent.putExtra("timuId", similarTimuId);
		intent.putExtra("template", 4);
		startActivity(intent);
	}
	
	/**
	 * Adapter callback; clicks reported through it do nothing on this screen.
	 */
	@Override
	public void click(View v) {
		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before it is stopped, its JavaScript disabled
		// and it is destroyed.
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
