/*
 * Lets a user who has just logged in bind a mobile number with an SMS code, or skip that step;
 * both paths go on to LoginSetPwd. Sending a code requests type 1 from MainHttp. On success it
 * starts a 60-second TimeCount that relabels the send button every second and blocks resending.
 * The watcher enables sending only for an 11-character number, and enables the next button only
 * when a 6-character code is also present. When LoginSetPwd returns result code 1, the countdown
 * is cancelled and the same code is passed back, so LoginActivity closes as well.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class LoginBind extends BaseActivity{
	private Button smsbtn,next;
	private EditText mobile,code;
	private TimeCount count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_bind);
		initData();
	}
	
	private void initData(){
		smsbtn = (Button)findViewById(R.id.smsbtn);
		smsbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLoading.show(LoginBind.this);
				String mobile = ((EditText)findViewById(R.id.mobile)).getText().toString();
				MainHttp.getCheckCode(mobile, 1, new ResponseHandler() {
					@Override
					public void onSuccess(String response) {
						AppLoading.close();
	                	// Clickable and enabled are separate flags. The watcher sets enabled from
	                	// the number's length, while clickable blocks resending until
	                	// TimeCount.onFinish restores it.
	                	smsbtn.setClickable(false);
	                	// The countdown runs 60,000 ms in total and ticks every 1,000 ms.
	                	count = new TimeCount(60000, 1000); 
	                	count.start();
					}
					@Override
					public void onFailure(String message) {
						AppLoading.close();
						smsbtn.setClickable(true);
						showText(message);
					}
				});
			}
		});
		next = (Button)findViewById(R.id.next);
		mobile = (EditText)findViewById(R.id.mobile);
		code = (EditText)findViewById(R.id.code);
		mobile.addTextChangedListener(mTextWatcher);
		code.addTextChangedListener(mTextWatcher);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1){
			if(count != null){
				count.cancel();
				count = null;
			}
			setResult(1, getIntent());
			finish();
		}
	}

	/**
	 * 跳过
	 * @param view
	 */
	public void onSkip(View view){
		// Skipping goes straight to LoginSetPwd without any bind request; the countdown is stopped
		// first.
		if(count != null){
			count.cancel();
			count = null;
		}
		startActivityForResult(new Intent(this,LoginSetPwd.class),0);
	}
	
	/**
	 * 绑定
	 * @param view
	 */
    public void onFinish(View view) {
		AppLoading.show(LoginBind.this);
		// The mobile and code text are sent with the fixed purpose "login". The countdown stops
		// only after the server accepts them, so a rejected code leaves resending blocked until
		// the countdown ends.
		MainHttp.bindMobile(mobile.getText().toString(), code.getText().toString(), "login", new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
            	if(count != null){
            		count.cancel();
    				count = null;
                }
				startActivityForResult(new Intent(getApplicationContext(),LoginSetPwd.class),0);
			}
			@Override
			public void onFailure(String message) {
	            AppLoading.close();
				showText(message);
			}
		});
    }
	
    private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// For example, a 10-character number disables both buttons whatever the code holds. An
			// 11-character number with a 5-character code enables only sending.
			if (mobile.getText().toString().length() == 11) {
				smsbtn.setEnabled(true);
				if (code.getText().toString().length() == 6) {
					next.setEnabled(true);
				}else{
					next.setEnabled(false);
				}
			} else {
				smsbtn.setEnabled(false);
				next.setEnabled(false);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown would keep updating the button of the closed screen.
		if(count != null){
			count.cancel();
			count = null;
		}
	}
	
	class TimeCount extends CountDownTimer { 
	    public TimeCount(long millisInFuture, long countDownInterval) { 
	        super(millisInFuture, countDownInterval);
	    }
	    @Override 
	    public void onFinish() {
	    	smsbtn.setText("获取验证码"); 
	        smsbtn.setClickable(true);
	        smsbtn.setBackgroundResource(R.drawable.dottedline1);
	    } 
	    @Override 
	    public void onTick(long millisUntilFinished) {
	    	smsbtn.setClickable(false);
	    	// Integer division truncates, so 59,400 ms left shows 59.
	    	smsbtn.setText(millisUntilFinished / 1000 + "秒后重发");
	    	smsbtn.setBackgroundResource(R.drawable.dottedline);
	    } 
	}
}
