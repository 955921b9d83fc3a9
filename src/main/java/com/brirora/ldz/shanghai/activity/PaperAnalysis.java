/*
 * Shows the answer analysis for every question of a finished practice (when "practice" is true) or
 * exam paper. getData flattens the grouped question lists held in HttpBase's static fields into
 * parallel lists, plus a map from each question's flat position to its picture array. setData
 * hands those lists to the AnalysisCycle pager. The pager calls show() back, which reveals the
 * screen and the starting question's pictures. Each page change then updates the title, mPosition
 * and the picture grid.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.ShortAnswerAdapter;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.model.ExampaperDetail;
import com.brirora.ldz.shanghai.model.PracticeReport;
import com.brirora.ldz.shanghai.widget.AnalysisCycle;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.brirora.ldz.shanghai.widget.ImageCycle;
import com.brirora.ldz.shanghai.widget.WebviewCycleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PaperAnalysis extends BaseActivity implements ShortAnswerAdapter.Callback, AnalysisCycle.Callback{
	private LinearLayout bottomLayout;
	private Button collect,feedback,video,tests;
	private TextView title;	
	private GridView gridview;
	private ShortAnswerAdapter adapter;
	private AnalysisCycle webview;
	private ImageView loading;
	/**
	 * item is the question index the screen opens on; mPosition tracks the page now shown and is
	 * what feedBack reads.
	 */
	private int id,item,mPosition = 0;
	private Boolean practice = true;
	/**
	 * Keyed by flat question index; the value is null when that question has no pictures, which
	 * showPicture treats as "hide the grid".
	 */
	private HashMap<Integer, JSONArray> mHashMap = new HashMap<Integer, JSONArray>();
	/**
	 * These five lists are parallel: entry n of each describes the same question, in the order
	 * getData walks the groups.
	 */
	private ArrayList<String> timuId = new ArrayList<String>();
	private ArrayList<String> videoCode = new ArrayList<String>();
	private ArrayList<String> isCollect = new ArrayList<String>();
	private ArrayList<String> answer = new ArrayList<String>();
	private ArrayList<String> isRight = new ArrayList<String>();
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_analysis);
		title = (TextView) findViewById(R.id.title);
		tests = (Button) findViewById(R.id.tests);
		video = (Button) findViewById(R.id.video);
		collect = (Button) findViewById(R.id.collect);
		feedback = (Button) findViewById(R.id.feedback);
		loading = (ImageView) findViewById(R.id.loading);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		gridview = (GridView)findViewById(R.id.gridview);
		
		name = getIntent().getStringExtra("name");
		id = getIntent().getIntExtra("id", 0);
		item = getIntent().getIntExtra("item", 0);
		// Seeded with the start index so feedback sent before any swipe still targets the question
		// on screen.
		mPosition = item;
		practice = getIntent().getBooleanExtra("practice", true);
		
		if (!name.isEmpty()) {
			findViewById(R.id.name).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.name)).setText(name);
		}		
		getData();
	}

	private void getData() {
		try {
			if (practice) {
				List<PracticeReport.TimuList> timuList = HttpBase.timuList;
				if (timuList != null) {
					// Starts at -1 and is incremented before use, so the first question gets key
					// 0, matching its index in the parallel lists.
					int value = -1;
					for(int i=0; i < timuList.size(); i++){
						List<PracticeReport.TimuList.ItemTimuList> itemTimuList = timuList.get(i).itemTimuList;
						for(int j=0; j < itemTimuList.size(); j++){
							timuId.add(itemTimuList.get(j).timuId);
							videoCode.add(itemTimuList.get(j).aliyunVideoCode);
							isCollect.add(itemTimuList.get(j).isCollect);
							answer.add(itemTimuList.get(j).answer);
							isRight.add(itemTimuList.get(j).isRight);
							value += 1;
							String picture = itemTimuList.get(j).picture;
							// Only an empty or null string maps to null here; a literal "[]"
							// parses to an empty array and shows an empty grid.
							if(!TextUtils.isEmpty(picture)){
								// Removes every backslash so escaped quotes in the stored string
								// become plain JSON quotes before parsing.
								picture = picture.replace("\\", "");
								JSONArray mJsonArray = new JSONArray(picture);							
								mHashMap.put(value, mJsonArray);
							}else{
								mHashMap.put(value, null);
							}
						}				
					}
					setData(2);
				}
			} else {		
				List<ExampaperDetail.Maps.ItemList> itemList = HttpBase.itemList;
				if (itemList != null) {
					int value = -1;
					for(int i=0; i < itemList.size(); i++){
						List<ExampaperDetail.Maps.ItemList.ItemTimuList> itemTimuList = itemList.get(i).itemTimuList;
						for(int j=0; j < itemTimuList.size(); j++){
							timuId.add(itemTimuList.get(j).timuId);
							videoCode.add(itemTimuList.get(j).aliyunVideoCode);
							isCollect.add(itemTimuList.get(j).isCollect);
							answer.add(itemTimuList.get(j).answer);
							isRight.add(itemTimuList.get(j).isRight);
							value += 1;
							String picture = itemTimuList.get(j).picture;
							// The exam branch also treats "[]" as no pictures, so the grid is
							// hidden for it.
							if(!TextUtils.isEmpty(picture) && !picture.equals("[]")){
								picture = picture.replace("\\", "");
								JSONArray mJsonArray = new JSONArray(picture);							
								mHashMap.put(value, mJsonArray);
							}else{
								mHashMap.put(value, null);
							}	
						}				
					}
					setData(4);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	private void setData(int type) {
		WebviewCycleData mWebdata = new WebviewCycleData();
		mWebdata.isCollect = isCollect;
		mWebdata.searchId = 0;
		mWebdata.videoCode = videoCode;
		mWebdata.answer = answer;
		mWebdata.timuId = timuId;	
		mWebdata.isRight = isRight;
		mWebdata.Type = type;
		webview = (AnalysisCycle) findViewById(R.id.ad_view);
		// The mode argument is 3 for practice and 2 otherwise, alongside the Type of 2 or 4 set
		// above.
		webview.setWebResources(mWebdata, collect, tests, video, item, 
				practice ? 3 : 2, id, this);
		// The listener is added after the jump to item, so this first jump does not reach
		// onPageSelected; show() covers the starting page instead.
		webview.mAdvPager.setCurrentItem(item);
		webview.mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());
	}
	
	/**
	 * Called back by AnalysisCycle. With item 0 and 12 questions the title reads "第1题/共12题".
	 */
	@Override
	public void show() {
		loading.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		collect.setVisibility(View.VISIBLE);
		feedback.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		title.setText("第"+ (item + 1) + "题/共"+timuId.size()+"题" );
		showPicture(mHashMap.get(item));
	}
	
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			title.setText("第"+ (arg0 + 1) + "题/共"+timuId.size()+"题");
			mPosition = arg0;
			webview.itemClicked(arg0);
			showPicture(mHashMap.get(arg0));
		}
	}
	
	/**
	 * 展示图片
	 */
	private void showPicture(JSONArray picture){
		try {
			if(picture != null){
				final ArrayList<String> mList = new ArrayList<String>();  
				final ArrayList<String> nList = new ArrayList<String>();  
				// Walks the array backwards, so for three pictures both lists hold entries 2, 1,
				// 0; keeping the two lists in the same order lets a thumbnail's position index its
				// full-size image.
				for (int i= picture.length()-1; i >=0; i--) {
					mList.add(picture.getJSONObject((i)).getString("tailor_url"));
					nList.add(picture.getJSONObject((i)).getString("original_url"));
				}			
				adapter = new ShortAnswerAdapter(this, mList, this, false);				
				gridview.setAdapter(adapter);
				gridview.setVisibility(View.VISIBLE);
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						final CustomDialog dialog = new CustomDialog(PaperAnalysis.this, R.style.DialogActivity);
						dialog.setContentView(R.layout.dialog_image);					
						LinearLayout viewGroup = (LinearLayout) dialog.findViewById(R.id.viewGroup);
						ImageCycle imageCycle = (ImageCycle) dialog.findViewById(R.id.ad_view);
						// position is the tapped thumbnail's index in mList, which points to the
						// same picture in nList.
						imageCycle.setWebResources(viewGroup, nList, position);	
						dialog.show();
					}
				});
			}else{
				// Clearing the adapter removes the previous question's thumbnails when the new one
				// has none.
				adapter = null;
				gridview.setAdapter(adapter);
				gridview.setVisibility(View.GONE);
			}					
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}		
	
	/**
	 * Required by ShortAnswerAdapter.Callback; thumbnail clicks are handled by the grid listener
	 * instead.
	 */
	@Override
	public void click(View view) {
	}
	
	/**
	 * 意见反馈
	 */
	public void feedBack(View view) {
		Intent feedback = new Intent(this, FeedbackActivity.class);
		// Uses the pager's own timuId list at mPosition, the question on screen.
		feedback.putExtra("timuId", webview.timuId.get(mPosition));
		// Feedback from this screen is always sent with template 4.
		feedback.putExtra("template", 4);
		startActivity(feedback);
	}
}
