/*
 * Sets a new password: onCreate reuses the password layout, hiding pwdLayout and relabelling the
 * two fields and the button, and ChangePassword validates both entries before save sends the
 * request.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class ResetPassword extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		findViewById(R.id.pwdLayout).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("设置密码");
		((EditText)findViewById(R.id.password)).setHint("输入新密码");
		((EditText)findViewById(R.id.newPassword)).setHint("确认密码");
		((Button)findViewById(R.id.updatePassword)).setText("设置");
	}
	
	public void ChangePassword(View view){
		final String password = ((EditText)findViewById(R.id.password)).getText().toString();
		String newPassword = ((EditText)findViewById(R.id.newPassword)).getText().toString();
		// The checks run in order and only the first failing one shows a prompt: empty password,
		// empty confirmation, the Utils.isPwd format check, then a mismatch.
		if (password.isEmpty()){
			showText("请输入密码");
		}else
		if (newPassword.isEmpty()){
			showText("请确认密码");
		}else if (!Utils.isPwd(password)){
			showText("请输入正确的密码");
		}else if (!newPassword.equals(password)){
			showText("两次密码不一致，请确认");
		}else{
			save(password);
		}
	}

	/** Sets the password that both fields agree on. */
	protected void save(final String password) {
			AppLoading.show(this);
			MainHttp.setPassword(password, new ResponseHandler() {
				
				@Override
				public void onSuccess(String t) {
					AppLoading.close();
					showText("设置成功");
					SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(ResetPassword.this);
					SharedPreferences.Editor mEditor = mPreferences.edit();
					// On success the password is also written to the default shared preferences
					// under "password", saved asynchronously by apply(), and the activity returns
					// result code 6 with its own intent.
					mEditor.putString("password", password);
					mEditor.apply();
					setResult(6, getIntent());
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
