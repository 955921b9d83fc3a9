/*
 * Answer-sheet screen for a practice or an exam paper. getList copies each question's isRight from
 * HttpBase.model onto the grouped questions in model1 (practice) or model2 (exam) and shows those
 * groups in a list. onSubmit builds a JSON array from the answered questions. It submits at once
 * when every question has an isRight, or asks in a dialog first when some do not. A successful
 * submit clears the three shared models, opens PaperReport, and finishes with result code 2.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.CardListAdapter;
import com.brirora.ldz.shanghai.adapter.CardListAdapter2;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.GetExampaper;
import com.brirora.ldz.shanghai.model.GetPractice;
import com.brirora.ldz.shanghai.model.TimuInfo;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperCard extends BaseActivity {
	// true:练习 false:考试
	private Boolean practice = true;
	private String name;
	private int id,studentExampaperId;
	private Button submit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_card);
		submit = (Button) findViewById(R.id.submit);
		// 答题卡
		try {
			getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				submit.setEnabled(true); // 3秒后提交按钮生效
			}
		}, 3000);
	}

	private void getList() {
		name = getIntent().getStringExtra("name");
		id = getIntent().getIntExtra("id", 0);
		studentExampaperId = getIntent().getIntExtra("studentExampaperId", 0);
		practice = getIntent().getBooleanExtra("practice", true);
		((TextView) findViewById(R.id.name)).setText(name);

		ListView listview = (ListView) findViewById(R.id.listview);

		// Matches questions by timuId across every group; any grouped entry sharing that id gets
		// the same isRight.
		if (practice) {
			List<TimuInfo.TimuInfos> timu = HttpBase.model.timuInfos;
			List<GetPractice.Practice.Items> items = HttpBase.model1.practice.items;
			for (int i = 0; i < timu.size(); i++) {
				for (int j = 0; j < items.size(); j++) {
					List<GetPractice.Practice.Items.TimuInfos> timuInfos = items.get(j).timuInfos;
					for (int k = 0; k < timuInfos.size(); k++) {
						if (timuInfos.get(k).timuId.equals(timu.get(i).timuId)) {
							timuInfos.get(k).isRight = timu.get(i).isRight;
						}
					}
				}
			}
			CardListAdapter adapter = new CardListAdapter(this,
					HttpBase.model1.practice.items);
			listview.setAdapter(adapter);

		} else {
			List<TimuInfo.TimuInfos> timu = HttpBase.model.timuInfos;
			List<GetExampaper.Examper.Items> items = HttpBase.model2.examper.items;
			HashMap<Integer, Float> scoreMap = new HashMap<Integer, Float>();

			for (int i = 0; i < timu.size(); i++) {
				for (int j = 0; j < items.size(); j++) {
					// A group's score is the sum of all its questions' scores, answered or not,
					// and questions with a null score are skipped.
					Float score = 0f;
					List<GetExampaper.Examper.Items.TimuInfos> timuInfos = items.get(j).timuInfos;
					for (int k = 0; k < timuInfos.size(); k++) {
						if (timuInfos.get(k).score != null) {
							score += timuInfos.get(k).score;
						}
						if (timuInfos.get(k).timuId.equals(timu.get(i).timuId)) {
							timuInfos.get(k).isRight = timu.get(i).isRight;
						}
					}
					// 1.将分数保留1位小数
					scoreMap.put(j, Math.round(score * 10) / 10f);
				}
			}

			CardListAdapter2 adapter = new CardListAdapter2(this,
					HttpBase.model2.examper.items, scoreMap);
			listview.setAdapter(adapter);
		}
	}

	public void onSubmit(View view) {
		if (practice) {
			List<TimuInfo.TimuInfos> timu = HttpBase.model.timuInfos;
			JSONArray answerJson = new JSONArray();
			Boolean allDone = true;
			for (int i = 0; i < timu.size(); i++) {
				JSONObject answer = new JSONObject();
				// A null isRight marks an unanswered question: it is left out of the payload and
				// makes allDone false.
				if (timu.get(i).isRight != null) {
					try {
						answer.put("answer", timu.get(i).userAnswer);
						answer.put("mainKnowledgeId",
								timu.get(i).mainKnowledgeId);
						answer.put("timuId", timu.get(i).timuId);
						// Missing start or end times fall back to the current time in
						// milliseconds, sent as a string.
						answer.put(
								"startTime",
								timu.get(i).startTime == null ? System
										.currentTimeMillis() + "" : timu.get(i).startTime);
						answer.put(
								"endTime",
								timu.get(i).endTime == null ? System
										.currentTimeMillis() + "" : timu.get(i).endTime);
						answer.put("picture", timu.get(i).picture == null ? ""
								: timu.get(i).picture);
						answer.put("isRight", timu.get(i).isRight);
						// Practice answers carry studentPracticeAnswerId as "id"; the exam branch
						// sends studentExampaperAnswerId instead.
						answer.put("id", timu.get(i).studentPracticeAnswerId);
						answerJson.put(answer);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					allDone = false;
				}
			}
			// 2.全部答完直接提交
			if (allDone) {
				submitPractice(answerJson.toString());
			}
			// 3.未答完弹出提示框
			else {
				// Practice has no score, so 0f is passed and showDialog ignores it on the practice
				// path.
				showDialog(0f, answerJson.toString());
			}

		} else {
			List<TimuInfo.TimuInfos> timu = HttpBase.model.timuInfos;
			JSONArray answerJson = new JSONArray();
			Float score = 0f;
			Boolean allDone = true;
			for (int i = 0; i < timu.size(); i++) {
				JSONObject answer = new JSONObject();
				if (timu.get(i).isRight != null) {
					// Score counts only when isRight is exactly the string "true" and a score is
					// present; other answered questions add nothing.
					if (timu.get(i).isRight.equals("true")
							&& timu.get(i).score != null) {
						score += timu.get(i).score;
					}

					try {
						answer.put("answer", timu.get(i).userAnswer);
						answer.put("mainKnowledgeId",
								timu.get(i).mainKnowledgeId);
						answer.put("score", timu.get(i).score);
						answer.put("timuId", timu.get(i).timuId);
						answer.put(
								"startTime",
								timu.get(i).startTime == null ? System
										.currentTimeMillis() + "" : timu.get(i).startTime);
						answer.put(
								"endTime",
								timu.get(i).endTime == null ? System
										.currentTimeMillis() + "" : timu.get(i).endTime);
						answer.put("picture", timu.get(i).picture == null ? ""
								: timu.get(i).picture);
						answer.put("isRight", timu.get(i).isRight);
						answer.put("id", timu.get(i).studentExampaperAnswerId);
						answerJson.put(answer);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					allDone = false;
				}
			}

			// 1.将分数保留1位小数
			score = Math.round(score * 10) / 10f;

			// 2.全部答完直接提交
			if (allDone) {
				submitExampaper(score, answerJson.toString());
			}
			// 3.未答完弹出提示框
			else {
				showDialog(score, answerJson.toString());
			}
		}
	}

	private void submitPractice(String answer) {
		AppLoading.show(this);
		// Disabled before the request to stop a second submission; re-enabled on failure so the
		// user can retry.
		submit.setEnabled(false);
		// A practice is submitted against id, whereas an exam uses studentExampaperId.
		MainHttp.submitPractice(1, id, answer,
				new ResponseHandler(){
					public void onSuccess(String response) {
						AppLoading.close();
						showText("提交成功");
						// Clears the models that getList and onSubmit read; this activity finishes
						// right after, so it does not read them again.
						HttpBase.model = null;
						HttpBase.model1 = null;
						HttpBase.model2 = null;
						
						//1.提交成功直接进入试题报告页		
						Intent intent = new Intent(getApplicationContext(), PaperReport.class);
						intent.putExtra("name",name);
						intent.putExtra("id",id);
						intent.putExtra("studentExampaperId",studentExampaperId);
						intent.putExtra("practice",practice);
						startActivity(intent);
						// Returns result code 2 with the launching intent so the caller can tell a
						// submission took place.
						setResult(2, getIntent());
						finish();
					}

					public void onFailure(String message) {
						AppLoading.close();
						submit.setEnabled(true);
						showText(message);
					}
				});
	}

	private void submitExampaper(Float score, String answer) {
		AppLoading.show(this);
		// Disabled while the request runs and re-enabled only on failure, matching submitPractice.
		submit.setEnabled(false);
		MainHttp.submitExampaper(1, studentExampaperId, score,
				answer, new ResponseHandler() {
					public void onSuccess(String response) {
						AppLoading.close();
						showText("提交成功");
						HttpBase.model = null;
						HttpBase.model1 = null;
						HttpBase.model2 = null;
						
						//1.考试成功直接进入试题报告页		
						Intent intent = new Intent(getApplicationContext(), PaperReport.class);
						intent.putExtra("name",name);
						intent.putExtra("id",id);
						intent.putExtra("studentExampaperId",studentExampaperId);
						intent.putExtra("practice",practice);
						startActivity(intent);
						setResult(2, getIntent());
						finish();
					}

					public void onFailure(String message) {
						AppLoading.close();
						submit.setEnabled(true);
						showText(message);
					}
				});
	}

	/**
	 * The payload and score are built before the dialog opens, so confirming submits exactly what
	 * onSubmit collected, while cancelling only dismisses it.
	 */
	private void showDialog(final Float score, final String answer) {
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_commit);
		dialog.show();
		Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				if (practice) {
					submitPractice(answer);
				} else {
					submitExampaper(score, answer);
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
}
