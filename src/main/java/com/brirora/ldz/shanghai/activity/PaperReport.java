/*
 * Shows a report screen for either a practice session or an exam paper, chosen by the boolean
 * "practice" intent extra. onCreate reads the intent extras. onResume sets the title and fetches
 * the matching report over HTTP each time the screen resumes. Each success callback parses the
 * JSON with Gson, publishes the question groups through static HttpBase fields, fills the list
 * views and reveals only the sections that have rows. onSubmit opens PaperAnalysis with the
 * current name, id and mode, and onDestroy clears the static lists.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.BlackspotAdapter;
import com.brirora.ldz.shanghai.adapter.BlackspotAdapter2;
import com.brirora.ldz.shanghai.adapter.DifficultyAdapter;
import com.brirora.ldz.shanghai.adapter.DifficultyAdapter2;
import com.brirora.ldz.shanghai.adapter.TimuListAdapter;
import com.brirora.ldz.shanghai.adapter.TimuListAdapter2;
import com.brirora.ldz.shanghai.adapter.WeaknessAdapter;
import com.brirora.ldz.shanghai.adapter.WeaknessAdapter2;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.ExampaperDetail;
import com.brirora.ldz.shanghai.model.PracticeReport;
import com.brirora.ldz.shanghai.widget.AppLoading;

import java.util.HashMap;

public class PaperReport extends BaseActivity {

	/**
	 * The initial value is always replaced in onCreate, where a missing extra also defaults to
	 * true.
	 */
	private Boolean practice = true;
	private String name;
	private int id, studentExampaperId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_report);
		name = getIntent().getStringExtra("name");
		id = getIntent().getIntExtra("id", 0);
		studentExampaperId = getIntent().getIntExtra("studentExampaperId", 0);
		// getIntExtra returns 0 when the extra is absent, so a caller that sends only id (for
		// example 57) gets studentExampaperId 57 as well.
		if (studentExampaperId == 0) studentExampaperId = id;
		practice = getIntent().getBooleanExtra("practice", true);
		findViewById(R.id.titleLayout).requestFocus();
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Because this runs in onResume rather than onCreate, returning from another screen shows
		// the loader and repeats the request.
		if (practice){
			((TextView)findViewById(R.id.title)).setText("练习报告");
			findViewById(R.id.titleLayout).setVisibility(View.GONE);
			practiceReport();
		}else{
			((TextView)findViewById(R.id.title)).setText("试卷信息");
			findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
			exampaperDetail();
		}
	}
	
	private void practiceReport(){
		AppLoading.show(this);
		MainHttp.practiceReport(id, new ResponseHandler() {
			@Override
			public void onSuccess(String result) {
				PracticeReport data = new Gson().fromJson(result, new TypeToken<PracticeReport>(){}.getType());
				// Published through a static field so the question list outlives this callback;
				// onDestroy resets it to null.
				HttpBase.timuList = data.timuList;
				((ListView)findViewById(R.id.listview)).setAdapter(new TimuListAdapter2(getApplicationContext(), data.timuList, name, id));
				BlackspotAdapter2 adapter1 = new BlackspotAdapter2(getApplicationContext(), data.blackspot);
				WeaknessAdapter2 adapter2 = new WeaknessAdapter2(getApplicationContext(), data.weakness);
				DifficultyAdapter2 adapter3= new DifficultyAdapter2(getApplicationContext(), data.difficulty);
				// A section heading and its list stay hidden unless its adapter reports at least
				// one row.
				if (adapter1.getCount() > 0){
					findViewById(R.id.point1).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.listview1)).setAdapter(adapter1);
				}
				if (adapter2.getCount() > 0){
					findViewById(R.id.point2).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.listview2)).setAdapter(adapter2);
				}
				if (adapter3.getCount() > 0){
					findViewById(R.id.point3).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.listview3)).setAdapter(adapter3);
				}
				findViewById(R.id.submit).setVisibility(View.VISIBLE);
				// Sums question counts over all groups, so groups of 5 and 3 questions give "答题卡
				// (8题)".
				int total = 0;
				for (int i=0;i<data.timuList.size();i++){
					total = total + data.timuList.get(i).itemTimuList.size();
				}
				((TextView)findViewById(R.id.total)).setText("答题卡 (" + total + "题)");
				AppLoading.close();
			}
			@Override
			public void onFailure(String data) {
				// The loader is closed before the error text is shown, so a failed request does
				// not leave it open.
				AppLoading.close();
				showText(data);
			}
		});
	}
	
	private void exampaperDetail(){
		AppLoading.show(this);
		MainHttp.exampaperDetail(studentExampaperId, new ResponseHandler() {
			@Override
			public void onSuccess(String result) {
				ExampaperDetail data = new Gson().fromJson(result, new TypeToken<ExampaperDetail>(){}.getType());
				// Replaces the id from the intent with the paper id in the response, and onSubmit
				// forwards this value.
				id = data.exampaperId;
				((TextView)findViewById(R.id.score)).setText(data.map.score.replace(".0", ""));
				((TextView)findViewById(R.id.name)).setText(name);
				((TextView)findViewById(R.id.count)).setText(data.map.count + "\n\n班级排名");
				((TextView)findViewById(R.id.percentage)).setText(Math.round(data.map.percentage * 100) + "%\n\n击败人数");
				((TextView)findViewById(R.id.averageScore)).setText(data.map.averageScore + "\n\n班级平均分");
				
				// Exam-mode counterpart of timuList, also cleared in onDestroy.
				HttpBase.itemList = data.map.itemList;
				// Per-item total score, rounded to one decimal place
				Float item_score = 0f;
				HashMap<Integer, Float> scoreList = new HashMap<Integer, Float>();
				for (int j=0;j<data.map.itemList.size();j++){
					item_score = 0f;
					for (int i=0;i<data.map.itemList.get(j).itemTimuList.size();i++){
						// Questions with a null score add nothing to their group's total.
						if (data.map.itemList.get(j).itemTimuList.get(i).score != null)
							item_score = item_score + data.map.itemList.get(j).itemTimuList.get(i).score;
					}
					// Rounds to one decimal place: 12.34 becomes 123.4, Math.round gives 123, and
					// dividing by 10 as a float gives 12.3.
					item_score = Math.round(item_score * 10) / (float)10;
					// Keys are group positions in itemList, so entry j is the total for the j-th
					// group.
					scoreList.put(j, item_score);
				}
				((ListView)findViewById(R.id.listview)).setAdapter(new TimuListAdapter(getApplicationContext(), data.map.itemList, name, id, scoreList));
				BlackspotAdapter adapter1 = new BlackspotAdapter(getApplicationContext(), data.map.blackspot);
				WeaknessAdapter adapter2 = new WeaknessAdapter(getApplicationContext(), data.map.weakness);
				DifficultyAdapter adapter3= new DifficultyAdapter(getApplicationContext(), data.map.difficulty);
				if (adapter1.getCount() > 0){
					findViewById(R.id.point1).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.listview1)).setAdapter(adapter1);
				}
				if (adapter2.getCount() > 0){
					findViewById(R.id.point2).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.listview2)).setAdapter(adapter2);
				}
				if (adapter3.getCount() > 0){
					findViewById(R.id.point3).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.listview3)).setAdapter(adapter3);
				}
				findViewById(R.id.submit).setVisibility(View.VISIBLE);
				int total = 0;
				for (int i=0;i<data.map.itemList.size();i++){
					total = total + data.map.itemList.get(i).itemTimuList.size();
				}
				((TextView)findViewById(R.id.total)).setText("答题卡 (" + total + "题)");
				AppLoading.close();
			}
			@Override
			public void onFailure(String data) {
				AppLoading.close();
				showText(data);
			}
		});
	}

	/**
	 * Passes the id in effect at the time of the call, which in exam mode is the exampaperId from
	 * the response once it has loaded.
	 */
	public void onSubmit(View v){
		Intent intent = new Intent(this, PaperAnalysis.class);
		intent.putExtra("name", name);
		intent.putExtra("id", id);
		intent.putExtra("item", 0);
		// Carries the same mode flag forward, so the analysis screen receives the mode this report
		// was opened in.
		intent.putExtra("practice", practice);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both static lists are cleared whichever mode was shown, because a single instance fills
		// only one of them.
		HttpBase.timuList=null;
		HttpBase.itemList=null;
	}
	
}
