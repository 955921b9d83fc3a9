/*
 * One TextWatcher on both fields enables the SMS and login buttons from the input lengths. The SMS
 * button requests a check code and, once it is sent, locks itself for a 60-second countdown.
 * onLogin sends the mobile and code and stores the session. Then it either opens the home screen
 * or, when the server sets isSkip, opens LoginSetPwd for a result. A result of 1 from there is
 * passed back so the login screen behind closes as well.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.Login;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.google.gson.Gson;

/**
 * 手机号快捷登录: a check code sent to the mobile logs in; an account with no password yet goes
 * on to 设置密码. Result 1 closes the login screen behind it.
 */
public class LoginRegister extends BaseActivity {
	private EditText mobile, code;
	private Button smsbtn, next;
	/**
	 * Null until a check code has been sent; onLogin cancels it so its ticks stop touching the
	 * button once this screen is gone.
	 */
	private CountDownTimer count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		mobile = (EditText) findViewById(R.id.mobile);
		code = (EditText) findViewById(R.id.code);
		smsbtn = (Button) findViewById(R.id.smsbtn);
		next = (Button) findViewById(R.id.next);
		// Sharing one watcher means both buttons are rechecked after an edit to either field.
		mobile.addTextChangedListener(mTextWatcher);
		code.addTextChangedListener(mTextWatcher);
		smsbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLoading.show(LoginRegister.this);
				MainHttp.getCheckCode(mobile.getText().toString(), 1, new ResponseHandler() {
					@Override
					public void onSuccess(String response) {
						AppLoading.close();
						// The lock uses clickable rather than enabled because the text watcher
						// keeps calling setEnabled; editing the mobile during the countdown
						// therefore cannot unlock the button.
						smsbtn.setClickable(false);
						// Counts down 60000 ms in 1000 ms ticks, so the label shows the whole
						// seconds left until onFinish restores it.
						count = new CountDownTimer(60000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								smsbtn.setText(millisUntilFinished / 1000 + "秒后重发");
							}

							@Override
							public void onFinish() {
								smsbtn.setText("获取验证码");
								smsbtn.setClickable(true);
							}
						}.start();
					}

					@Override
					public void onFailure(String message) {
						AppLoading.close();
						showText(message);
					}
				});
			}
		});
	}

	public void onLogin(View view) {
		AppLoading.show(this);
		MainHttp.mobileLogin(mobile.getText().toString(), code.getText().toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				if (count != null) {
					count.cancel();
				}
				Login model = new Gson().fromJson(response, Login.class);
				HttpBase.refresh = true;
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(LoginRegister.this).edit();
				edit.putString("loginTime", String.valueOf(System.currentTimeMillis()));
				edit.putString("studentId", model.token);
				edit.putString("realname", model.real_name);
				// The mobile is kept as the username and the password is stored empty.
				// MainActivity needs both to auto-login, so that only happens after LoginSetPwd
				// stores a password.
				edit.putString("username", mobile.getText().toString());
				edit.putString("password", "");
				edit.putString("token", "");
				edit.apply();
				// isSkip may be null; Boolean.TRUE.equals treats null the same as false.
				if (Boolean.TRUE.equals(model.isSkip)) {
					startActivityForResult(new Intent(LoginRegister.this, LoginSetPwd.class), 0);
				} else {
					HomeActivity.TABTAG = 1;
					startActivity(new Intent(LoginRegister.this, HomeActivity.class));
					setResult(1, getIntent());
					finish();
				}
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginSetPwd returns 1 after it sets the password and opens home; any other result, such
		// as Back, leaves this screen open.
		if (resultCode == 1) {
			setResult(1, getIntent());
			finish();
		}
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only lengths are checked: an 11-character mobile enables the SMS button, and that
			// plus a 6-character code enables login. A 10-digit mobile disables both.
			boolean mobileDone = mobile.getText().length() == 11;
			smsbtn.setEnabled(mobileDone);
			next.setEnabled(mobileDone && code.getText().length() == 6);
		}
	};
}
