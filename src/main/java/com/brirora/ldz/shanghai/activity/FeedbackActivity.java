/*
 * Lets the user mark one or more problem types for a question and add text before submitting. Taps
 * on the grid flip the adapter's isSelected flags. feedback() collects the ids of the selected
 * entries into a comma list and posts them with the question id and template from the intent.
 */
package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.FeedbackAdapter2;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class FeedbackActivity extends BaseActivity {
	private FeedbackAdapter2 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		AppLoading.show(this);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		adapter = new FeedbackAdapter2(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the flag at the tapped position and redraws the grid so the selection
				// state shows.
				if(adapter.isSelected.get(position)){
					adapter.isSelected.put(position, false);
				}else{
					adapter.isSelected.put(position, true);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	public void feedback(View view){
		try {
			StringBuffer ids = new StringBuffer();
			// Relies on isSelected having keys 0 to size-1 that line up with the indices of
			// feedbackList.list.
			for (int i = 0; i < adapter.isSelected.size(); i++) {
				if (adapter.isSelected.get(i)) {
					ids.append(adapter.feedbackList.list.get(i).id);
					ids.append(",");
				}
			}
			
			// With nothing selected, a prompt is shown and no request is sent.
			if(!ids.toString().isEmpty()){
				AppLoading.show(this);
				// Drops the trailing comma, for example "3,7," becomes "3,7".
				String typeId = ids.toString().substring(0,ids.toString().length() - 1);
				String content = ((EditText) findViewById(R.id.content)).getText().toString();
				String timuId = getIntent().getStringExtra("timuId");
				// Defaults to template 1 when the extra is absent; DzTestActivity2 passes 4.
				int template = getIntent().getIntExtra("template", 1);
				MainHttp.commitErrorCorrentionFeedback(typeId, content, timuId, template, new ResponseHandler() {					
					@Override
					public void onSuccess(String response) {
						AppLoading.close();
						showText("感谢您的反馈！");
						finish();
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
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
