/*
 * Recovers a forgotten password through one of two tabs: account name plus class code when title2
 * is checked, otherwise mobile number plus SMS code. Checking title2 swaps layout1 and layout2 and
 * re-runs the watcher. The watcher enables Next only when the fields of the shown tab have the
 * required lengths. onNext verifies the chosen pair through MainHttp. On success it opens
 * LoginSetPwd with the account or mobile number and findPwd set, then finishes. The SMS countdown
 * works as in LoginBind but requests code type 2.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class LoginFindPwd extends BaseActivity {
	private LinearLayout layout1,layout2;
	private RadioButton title2;
	private Button next,smsbtn;
	private EditText account,classCode,mobile,code;
	private TimeCount count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_find_pwd);
		initData();
	}

	private void initData(){
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		layout2 = (LinearLayout)findViewById(R.id.layout2);
		title2 = (RadioButton)findViewById(R.id.title2);
		title2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
				}else{
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
				}
				// Next follows the fields of the tab now shown.
				mTextWatcher.afterTextChanged(null);
			}
		});
		next = (Button)findViewById(R.id.next);
		smsbtn = (Button)findViewById(R.id.smsbtn);
		smsbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLoading.show(LoginFindPwd.this);
				String mobile = ((EditText)findViewById(R.id.mobile)).getText().toString();
				// The number is read from the same mobile view that the watcher checks.
				MainHttp.getCheckCode(mobile, 2, new ResponseHandler() {
					@Override
					public void onSuccess(String response) {
						AppLoading.close();
	                	// Clickable is dropped for the 60-second countdown separately from the
	                	// enabled state, which the watcher sets from the number's length.
	                	smsbtn.setClickable(false);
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
		
		account = (EditText)findViewById(R.id.account);
		classCode = (EditText)findViewById(R.id.classCode);
		mobile = (EditText)findViewById(R.id.mobile);
		code = (EditText)findViewById(R.id.code);

		account.addTextChangedListener(mTextWatcher);
		classCode.addTextChangedListener(mTextWatcher);
		mobile.addTextChangedListener(mTextWatcher);
		code.addTextChangedListener(mTextWatcher);
	}

	public void onNext(View view){
		// The checked tab decides which pair is verified; Next was enabled only for that tab's
		// fields.
		if(title2.isChecked()){
			AppLoading.show(LoginFindPwd.this);
			MainHttp.verifyClassCode(account.getText().toString(), classCode.getText().toString(), new ResponseHandler() {
				public void onSuccess(String response) {
					AppLoading.close();
	            	if(count != null){
	            		count.cancel();
	    				count = null;
	                }
	            	Intent intent = new Intent(getApplicationContext(),LoginSetPwd.class);
	            	// On this tab the typed account name is passed on as the account; the SMS tab
	            	// passes the mobile number instead.
	            	intent.putExtra("account", account.getText().toString());
	            	intent.putExtra("findPwd", true);
	            	startActivity(intent);
	            	// This screen is replaced by the password screen rather than waiting for a
	            	// result from it.
	            	finish();
				}
				public void onFailure(String message) {
					AppLoading.close();
					showText(message);
				}
			});
		}else{
			AppLoading.show(LoginFindPwd.this);
			MainHttp.verifyCodeCheck(mobile.getText().toString(), code.getText().toString(), new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
	            	if(count != null){
	            		count.cancel();
	    				count = null;
	                }
	            	Intent intent = new Intent(getApplicationContext(),LoginSetPwd.class);
	            	intent.putExtra("account", mobile.getText().toString());
	            	intent.putExtra("findPwd", true);
	            	startActivity(intent);
	            	finish();
				}
				@Override
				public void onFailure(String message) {
					AppLoading.close();
					showText(message);
				}
			});
		}
	}
	
	private final TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// The argument is never read, so the tab listener can call this with null to check the
		// fields again.
		public void afterTextChanged(Editable s) {
			if (title2.isChecked()) {
				// The class-code tab needs at least 6 account characters and exactly 8 class-code
				// characters. For example, 6 and 8 enable Next, while 6 and 7 do not.
				if (account.getText().toString().length() >= 6 && classCode.getText().toString().length() == 8) {
					next.setEnabled(true);
				} else {
					next.setEnabled(false);
				}
			} else {
				// On the SMS tab, the send button follows the 11-character number, and Next also
				// needs a 6-character code.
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
	    public void onTick(long millisUntilFinished){
	    	smsbtn.setClickable(false);
	    	// Integer division truncates, so 30,999 ms left shows 30.
	    	smsbtn.setText(millisUntilFinished / 1000 + "秒后重发");
	    	smsbtn.setBackgroundResource(R.drawable.dottedline);
	    } 
	}
	
}
