/*
 * Submits a new school: onFinish reads the name and three stage checkboxes, validates them and
 * sends addSchool, and on success returns result code 1 with the launching intent.
 */
package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class SchoolActivity3 extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school3);
	}
	
	public void onFinish(View view){
		String name = ((EditText)findViewById(R.id.name)).getText().toString();
		CheckBox checkBox0 = (CheckBox)findViewById(R.id.checkBox0);
		CheckBox checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
		CheckBox checkBox2 = (CheckBox)findViewById(R.id.checkBox2);
		
		// Each checked box appends its index and a comma, e.g. boxes 0 and 2 give "0,2,", which is
		// trimmed to "0,2" before sending; with no box checked the buffer stays empty.
		StringBuffer type_id = new StringBuffer();
		if (checkBox0.isChecked()){
			type_id.append("0,");
		}
		if (checkBox1.isChecked()){
			type_id.append("1,");
		}
		if (checkBox2.isChecked()){
			type_id.append("2,");
		}
		
		// The name is checked first, so an empty name is reported even when no stage is ticked.
		if (name.isEmpty()){
			showText("请输入学校名称");
		}else if (type_id.toString().isEmpty()){
			showText("学段不能为空");
		}else{
			AppLoading.show(SchoolActivity3.this);
			String type_ids = type_id.toString().substring(0, type_id.toString().length() - 1);
			MainHttp.addSchool(name, type_ids, new ResponseHandler() {
				
				@Override
				public void onSuccess(String t) {
					AppLoading.close();
					showText("您添加的学校已提交");
					setResult(1, getIntent());
					finish();
				}
				
				@Override
				public void onFailure(String t) {
					AppLoading.close();
					showText(t);
				}
			});
		}
	}
}
