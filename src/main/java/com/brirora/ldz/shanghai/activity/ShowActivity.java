/*
 * Shows search results for a photographed question. onCreate binds the views, decodes the Base64
 * image in the shared HttpBase.picture field into a downscaled preview, then sends that same
 * picture to MainHttp.search. A non-empty result is handed to WebviewCycle, which can call back
 * show() to reveal the result controls; an empty result or a failure shows the no-data layout or a
 * dialog. The feedback dialog caches the feedback types in HttpBase.feedbackList and reports the
 * checked types for the item currently shown. Leaving through back or the relevance button may
 * first post a default relevance for the first result.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.FeedbackAdapter;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.FeedbackList;
import com.brirora.ldz.shanghai.model.Search;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.brirora.ldz.shanghai.widget.WebviewCycle;
import com.brirora.ldz.shanghai.widget.WebviewCycleData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementing WebviewCycle.Callback lets the cycle view, which receives this activity in
 * setWebResources, call show() once results are in place.
 */
public class ShowActivity extends BaseActivity implements WebviewCycle.Callback{

	private WebviewCycle webview;	
	private LinearLayout bottomLayout,nodata;
	private ImageView loading;
	private TextView title;
	private Button feedback,tests,collect,takePhoto,takePhoto2,video;
	private ViewGroup mGroup;
	/**
	 * subjectId comes from the intent; searchId stays 0 until a non-empty search answer arrives.
	 */
	private int subjectId,searchId;
	/**
	 * Stays empty until results arrive, and defaultRelevance posts nothing while it is empty.
	 */
	private String firstTimuId;
	/**
	 * Kept as a field so onDestroy can recycle the decoded preview.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_show);
	    
	    webview = (WebviewCycle)findViewById(R.id.ad_view);
	    mGroup = (ViewGroup)findViewById(R.id.viewGroup);
	    title = (TextView)findViewById(R.id.title);
	    tests = (Button)findViewById(R.id.tests);
	    video = (Button)findViewById(R.id.video);
	    collect = (Button)findViewById(R.id.collect);
	    takePhoto = (Button)findViewById(R.id.takePhoto);
	    takePhoto2 = (Button)findViewById(R.id.takePhoto2);
	    feedback = (Button)findViewById(R.id.feedback);
	    loading = (ImageView)findViewById(R.id.loading);
	    bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
	    nodata = (LinearLayout)findViewById(R.id.nodata);
	    
	    // Both photo buttons open the camera and close this screen; takePhoto shows only in the
	    // no-data state, takePhoto2 only after results are shown.
	    takePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
				startActivity(intent);
				finish();
			}
		});
	    
	    takePhoto2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
				startActivity(intent);
				finish();
			}
		});
	    
	    // getIntentData must run first: it sets subjectId, which search sends, and opens the
	    // loading indicator that the search callbacks close.
	    getIntentData();
	    search();
	}
	
	/**
	 * Opens the feedback dialog, filling it from the cached type list or fetching that list once
	 * when the cache is empty.
	 */
	public void feedBack(View view) {
		final CustomDialog dialog = new CustomDialog(ShowActivity.this,R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_show);
		dialog.show();
		final ListView listview = (ListView)dialog.findViewById(R.id.listview);
		// The list is shared static state, so checked flags from an earlier dialog are cleared
		// before it is shown again.
		if(HttpBase.feedbackList != null) {
			for(int i = 0;i < HttpBase.feedbackList.list.size(); i++){
				HttpBase.feedbackList.list.get(i).checked = false;
			}
			FeedbackAdapter adapter = new FeedbackAdapter(ShowActivity.this);
			listview.setAdapter(adapter);
		}else {
			AppLoading.show(ShowActivity.this);
			MainHttp.paiTiFeedbackList(new ResponseHandler(){
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					// Stores the parsed list in the shared cache, so later dialogs skip the
					// request.
					HttpBase.feedbackList = new Gson().fromJson(response, new TypeToken<FeedbackList>() {}.getType());
					for(int i = 0;i < HttpBase.feedbackList.list.size(); i++){
						HttpBase.feedbackList.list.get(i).checked = false;
					}
					FeedbackAdapter adapter = new FeedbackAdapter(ShowActivity.this);
					listview.setAdapter(adapter);
				}
				
				@Override
				public void onFailure(String message) {
					AppLoading.close();
					showText(message);
				}
			});
		}
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// the feedback types may not have been loaded yet
				if(HttpBase.feedbackList == null){
					return;
				}
				// Collects the checked ids with a trailing comma; for example, with ids 2 and 5
				// checked this builds "2,5,".
				StringBuffer ids = new StringBuffer();
				for(int i = 0;i < HttpBase.feedbackList.list.size(); i++){
					if(HttpBase.feedbackList.list.get(i).checked){
						ids.append(HttpBase.feedbackList.list.get(i).id);
						ids.append(",");
					} 
				}
				// An empty buffer means no type was checked, so the hint is shown instead of a
				// request.
				if(!ids.toString().isEmpty()){
					AppLoading.show(ShowActivity.this);
					// Drops the trailing comma, so "2,5," becomes "2,5".
					String typeId = ids.toString().substring(0, ids.toString().length()-1);
					// The feedback is tied to the item at the cycle view's current Position.
					MainHttp.commitPaiTiFeedback(typeId,searchId,webview.timuId.get(webview.Position),new ResponseHandler(){
						@Override
						public void onSuccess(String response) {
							AppLoading.close();
							dialog.dismiss();
							showText("感谢您的反馈！");
						}
						
						@Override
						public void onFailure(String message) {
							AppLoading.close();
							showText(message);
						}
					});
				}else{
					showText("请选择问题类型");
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Decodes the picture for preview; any decoding failure is caught and printed, leaving the
	 * image empty.
	 */
	private void getIntentData() {
		AppLoading.show(ShowActivity.this);
		// A missing extra yields subject 0.
		subjectId = getIntent().getIntExtra("subjectId", 0);
		firstTimuId = "";
		try {
			byte[] bytes = Base64.decode(HttpBase.picture, Base64.DEFAULT);
			InputStream is = new ByteArrayInputStream(bytes);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;   
			opts.inPurgeable = true;
			// A sample size of 4 shrinks each side to a quarter, so a 2000x1500 photo decodes to
			// 500x375, and RGB_565 stores 2 bytes per pixel.
			opts.inSampleSize = 4;
			opts.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			((ImageView)findViewById(R.id.image)).setImageBitmap(bitmap);
		}catch (Exception e) {e.printStackTrace();}
	}

	private void search() {
		MainHttp.search(HttpBase.picture,subjectId,new ResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					// The picture is released once the server has answered, and the shared refresh
					// flag is set.
					HttpBase.picture = null;
					HttpBase.refresh = true;
					Search model = new Gson().fromJson(response, new TypeToken<Search>() {}.getType());
					// Parallel lists indexed by result position; isCollected uses the same index
					// as its key.
					ArrayList<String> timuId = new ArrayList<String>();
					ArrayList<Integer> subjectId = new ArrayList<Integer>();
					ArrayList<String> videoCode = new ArrayList<String>();
					HashMap<Integer, Boolean> isCollected = new HashMap<Integer, Boolean>();
					for(int i=0;i<model.timus.size();i++){
						timuId.add(model.timus.get(i).timuId);
						subjectId.add(model.timus.get(i).subjectId);
						videoCode.add(model.timus.get(i).aliyunVideoCode);
						isCollected.put(i, model.timus.get(i).collected?true:false);
					}
					// Only a non-empty result records firstTimuId and searchId and builds the
					// cycle data; zero results go to the no-data layout.
					if(model.timus.size()>0){
						firstTimuId = model.timus.get(0).timuId;
						searchId = model.searchId;
						WebviewCycleData mWebdata = new WebviewCycleData();
						mWebdata.isCollected = isCollected;
						mWebdata.searchId = searchId;
						mWebdata.timuId = timuId;
						mWebdata.subjectId = subjectId;
						mWebdata.videoCode = videoCode;
						mWebdata.Type = 1;
						// The no-data camera button is hidden because results will be displayed.
						takePhoto.setVisibility(View.GONE);
						webview.setWebResources(mWebdata,mGroup,collect,tests,video,ShowActivity.this);
					}else{
						AppLoading.close();
						setNodata();
					}
				}catch (Exception e) {e.printStackTrace();}
			}
			@Override
			public void onFailure(String message) {
				try{
					AppLoading.close();
					// An exact match on this message shows the expired-login dialog.
					if(message.equals("未登录")){
						HttpBase.picture = null;
						showText();
					}
					else if(message.startsWith("未购买")){
						HttpBase.picture = null;
						final CustomDialog dialog = new CustomDialog(ShowActivity.this,R.style.DialogActivity);
						dialog.setContentView(R.layout.dialog_notice);
						dialog.show();
						Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
						Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
						TextView notice = (TextView) dialog.findViewById(R.id.notice);
						confirm.setText("立即购买");
						cancel.setText("下次再说");
						// substring(3) drops the three-character prefix, so only the rest of the
						// server message is shown.
						notice.setText(message.substring(3));
						confirm.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(), MyVipActivity.class);
								startActivity(intent);
							}
						});
						cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
					else if(message.equals("操作失败")){
						setNodata();
					}
					else{
						showText("请求超时，再试一次");
						title.setText("");
						loading.setVisibility(View.GONE);
						findViewById(R.id.reload).setVisibility(View.VISIBLE);
					}
				}catch (Exception e) {e.printStackTrace();}
			}
		});
	}
	
	/**
	 * Hides the reload control and repeats the search with the loading indicator open again.
	 */
	public void onReload(View view) {
		findViewById(R.id.reload).setVisibility(View.GONE);
		AppLoading.show(ShowActivity.this);
		search();
	}
	
	@Override
	public void show() {
		title.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		mGroup.setVisibility(View.VISIBLE);
		collect.setVisibility(View.VISIBLE);
		feedback.setVisibility(View.VISIBLE);
		takePhoto2.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows a dialog that cannot be cancelled; its text depends on whether HttpBase.token is
	 * empty.
	 */
	protected void showText() {
		final CustomDialog dialog = new CustomDialog(ShowActivity.this,R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_notice);
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		cancel.setVisibility(View.GONE);
		TextView notice = (TextView) dialog.findViewById(R.id.notice);
		if(HttpBase.token.isEmpty()){
			notice.setText("登录过期，请重新登录。");
		}else{
			notice.setText("您的登录数据已过期，请从和教育进入！");
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches clear the saved password and token and set the refresh flag before
				// leaving.
				HttpBase.refresh = true;
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ShowActivity.this).edit();
				editor.putString("password", "");
				editor.putString("token", "");
				editor.apply();
				// With no token the user is sent to the login screen; otherwise only the in-memory
				// token is cleared.
				if(HttpBase.token.isEmpty()){
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}else{
					HttpBase.token = "";
				}
				// HomeActivity is closed by name as well, so the user does not land back on it.
				MyApplication.destoryActivity("HomeActivity");
				finish();
			}
		});
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Shows the no-data layout, hiding every result control and showing only the camera button.
	 */
	private void setNodata() {		
		title.setText("搜索结果");
		video.setVisibility(View.GONE);
		collect.setVisibility(View.GONE);
		nodata.setVisibility(View.VISIBLE);
		takePhoto.setVisibility(View.VISIBLE);
		takePhoto2.setVisibility(View.GONE);
		feedback.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
	}
	
	public void defaultRelevance(View view) {
		defaultRelevance();
	}
	
	/**
	 * Posts a default relevance only when a first result exists and webview.timuSysCollect is set;
	 * the activity finishes on success or failure, so closing waits for the answer.
	 */
	private void defaultRelevance() {
		if(!firstTimuId.isEmpty() && webview.timuSysCollect){
			MainHttp.defaultRelevance(firstTimuId,searchId,new ResponseHandler(){
				@Override
				public void onSuccess(String response) {
					finish();
				}
				@Override
				public void onFailure(String message) {
					finish();
				}
			});
		}else{
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		defaultRelevance();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Clears the shared picture so a later screen does not reuse it, then frees the preview
        // bitmap.
        HttpBase.picture = null;
		try{
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();   
				bitmap = null;
			}
        }catch (Exception e) {e.printStackTrace();}
	}
}
