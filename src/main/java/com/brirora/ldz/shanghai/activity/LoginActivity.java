/*
 * Shows the password login screen and links it to registration, password recovery and two other
 * login screens. onCreate binds the views, restores the last username from the default
 * SharedPreferences and gives both fields one TextWatcher, so the login button is enabled only
 * when each field holds at least six characters. Login sends the credentials through MainHttp. On
 * success it rewrites the saved accounts list and session keys in those preferences, then opens
 * LoginBind, LoginSetPwd or HomeActivity. Any screen started for a result closes this one too when
 * it returns result code 1.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.Login;
import com.brirora.ldz.shanghai.utils.ClearEditText;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private TextView Poverty_Login, HeEdu_Login, Text_Register, Text_FindPwd;
	private ClearEditText Login_Id, Login_PassWord;
	private Button Btn_Login;
	private SharedPreferences mPerferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Btn_Login = findViewById(R.id.Btn_Login);
		Poverty_Login = findViewById(R.id.Poverty_Login);
		HeEdu_Login = findViewById(R.id.HeEdu_Login);
		Text_Register = findViewById(R.id.Text_Register);
		Text_FindPwd = findViewById(R.id.Text_FindPwd);
		Login_Id = findViewById(R.id.Login_Id);
		Login_PassWord = findViewById(R.id.Login_PassWord);
		Text_FindPwd.setOnClickListener(this);
		Text_Register.setOnClickListener(this);
		Btn_Login.setOnClickListener(this);
		Poverty_Login.setOnClickListener(this);
		HeEdu_Login.setOnClickListener(this);
		mPerferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		String username = mPerferences.getString("username","");
		// A saved username of 20 or more characters is not shown, so the field stays empty. A
		// shorter one is restored with the caret after its last character.
		if(username.length() < 20){
			Login_Id.setText(username);
			Login_Id.setSelection(username.length());
		}
		Login_Id.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Login_Id.setCursorVisible(true);
					Login_Id.setSelection(Login_Id.getText().length());
				}
				// Returning false passes the touch on to the field's normal handling, so focus and
				// the keyboard still follow the touch.
				return false;
			}
		});
		// The watcher field is created with the activity, before these views exist, but it only
		// runs after it is added to the fields here.
		Login_Id.addTextChangedListener(mTextWatcher);
		Login_PassWord.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Register, HeEdu and Poverty are started for a result, so a return code of 1 closes this
		// screen through onActivityResult. Password recovery is started without a result and never
		// closes it.
		case R.id.Text_Register:
			startActivityForResult(new Intent(getApplicationContext(), LoginRegister.class),0);
			break;
		case R.id.Text_FindPwd:
			startActivity(new Intent(getApplicationContext(), LoginFindPwd.class));
			break;
		case R.id.Btn_Login:
			Login();
			break;
		case R.id.HeEdu_Login:
			startActivityForResult(new Intent(getApplicationContext(), LoginHeEdu.class),0);
			break;
		case R.id.Poverty_Login:
			startActivityForResult(new Intent(getApplicationContext(), LoginPoverty.class),0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored. Only result code 1 counts, and LoginBind and LoginHeEdu set
		// it after a finished login.
		if(resultCode == 1){
			finish();
		}
	}

	private void Login() {
		final String username = Login_Id.getText().toString();
		final String password = Login_PassWord.getText().toString();
		// The button watcher already needs six characters in each field, so this repeats the lower
		// bound. No upper bound is checked.
		if (password.length() < 6) {
			showText("密码为6-18位");
		} else {
			AppLoading.show(LoginActivity.this);
			MainHttp.passwordLogin(username, password, new ResponseHandler() {
				public void onSuccess(String response) {
					AppLoading.close();
					Login model = new Gson().fromJson(response, new TypeToken<Login>(){}.getType());
					String studentId = model.token;
					String realname;
					// The display name falls back from real_name to mobile to the typed username.
					// For example, an empty real_name with a non-empty mobile gives the mobile.
					if(TextUtils.isEmpty(model.real_name)){
						if(TextUtils.isEmpty(model.mobile)){
							realname = username;
						}else{
							realname = model.mobile;
						}
					}else{
						realname = model.real_name;
					}
					String headPic;
					// A missing head_pic is stored as the literal "headPic", so the last
					// %-separated part of the entry is never empty.
					if(TextUtils.isEmpty(model.head_pic)){
						headPic = "headPic";
					}else{
						headPic = model.head_pic;
					}
					// Keep the most recent saved accounts without this one's old entry, then append it
					StringBuilder builder = new StringBuilder();
					String str = mPerferences.getString("accounts", "");
					// Each stored entry ends with a comma, so split drops the trailing empty
					// piece. An empty string still splits into one empty piece, which is why the
					// copy below is skipped when str is empty.
					String[] accounts = str.split(",");
					int start = 0;
					int end = accounts.length;
					// With more than seven entries, only the newest are kept. For 9 entries
					// without this id, start is 2 and indices 2-8 survive (7), and the new entry
					// makes 8. If this id's entry lies in indices 1-8, start is 1, eight entries
					// are scanned and one is dropped, so again 8 remain.
					if (end > 7) {
						if(str.contains(studentId)){
							start = end - 8;
						}else{
							start = end - 7;
						}
					}
					if(!str.isEmpty()){
						for(int i = start;i < end;i++){
							// The match is by substring, so any entry whose text contains the
							// token is dropped.
							if(!accounts[i].contains(studentId)){
								builder.append(accounts[i] + ",");
							}
						}
					}
					// The entry layout is id-username-realname%password%headPic. Commas and
					// percent signs in the password become *** and ###, so they cannot split the
					// list or the entry.
					builder.append(studentId + "-" + username + "-" + realname + "%"
							+ password.replace(",", "***").replace("%", "###") + "%" + headPic + ",");
					HttpBase.refresh = true;
					SharedPreferences.Editor edit = mPerferences.edit();
					edit.putString("loginTime", String.valueOf(System.currentTimeMillis()));
					edit.putString("accounts", builder.toString());
					edit.putString("studentId", studentId);
					edit.putString("realname", realname);
					edit.putString("username", username);
					edit.putString("password", password);
					edit.putString("token", "");
					edit.apply();
					// isBind is checked before isSkip. Both follow-up screens are started for a
					// result so they can close this one, while the home path finishes it directly.
					if(model.isBind){
						startActivityForResult(new Intent(LoginActivity.this,LoginBind.class),0);
					}else if(model.isSkip){
						startActivityForResult(new Intent(LoginActivity.this,LoginSetPwd.class),0);
					}else{
						HomeActivity.TABTAG = 1;
						startActivity(new Intent(LoginActivity.this, HomeActivity.class));
						finish();
					}
				}
	
				public void onFailure(String error) {
					AppLoading.close();
					showText(error);
				}
			});
		}
	}
	
	private final TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			if (Login_Id.getText().toString().length() >= 6 && Login_PassWord.getText().toString().length() >= 6) {
				Btn_Login.setEnabled(true);
			} else {
				Btn_Login.setEnabled(false);
			}
		}
	};

	/**
	 * This receives only touches that no child view consumed. If a view has focus, it hides the
	 * keyboard and returns whether that worked, and the default handling is skipped.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			result = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyApplication myApplication = new MyApplication();
		myApplication.exit();
	}
}
