/*
 * Shows one help topic using the title and content passed in the intent. finish(View) reports the
 * topic id through addStudentHelp and closes the screen only if that succeeds; on failure it stays
 * and shows the message. feedback(View) replaces this screen with the feedback type list.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class HelpActivity3 extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help3);
		
		((TextView)findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((TextView)findViewById(R.id.content)).setText(getIntent().getStringExtra("content"));
	}
	
	/**
	 * Click-handler overload; the finish() inside the callback is Activity.finish(), not this
	 * method.
	 */
	public void finish(View view){
		AppLoading.show(this);
		MainHttp.addStudentHelp(getIntent().getStringExtra("id"), new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				finish();
			}
			
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}
	
	public void feedback(View view){
		startActivity(new Intent(getApplicationContext(), HelpActivity2.class));
		finish();
	}
}
