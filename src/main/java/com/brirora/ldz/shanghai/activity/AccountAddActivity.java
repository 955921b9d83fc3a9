/*
 * Collects a user id and password, logs in through MainHttp.passwordLogin, and on success adds the
 * account to the saved-account preference string as the active account. The login button stays
 * disabled until both fields hold at least 6 characters. On success the activity finishes with
 * result code 1, which AccountActivity checks to reload its grid. A failed login shows the
 * returned message.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Context;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.Login;
import com.brirora.ldz.shanghai.utils.ClearEditText;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class AccountAddActivity extends BaseActivity implements View.OnClickListener {
    private Button Btn_Login;
    private ClearEditText Login_Id;
    private ClearEditText Login_PassWord;
    private SharedPreferences mPerferences;
    /**
     * Shared by both fields, so editing either one re-checks both lengths.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (AccountAddActivity.this.Login_Id.getText().toString().length() < 6 || AccountAddActivity.this.Login_PassWord.getText().toString().length() < 6) {
                AccountAddActivity.this.Btn_Login.setEnabled(false);
            } else {
                AccountAddActivity.this.Btn_Login.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_add);
        this.Btn_Login = (Button) findViewById(R.id.Btn_Login);
        this.Login_Id = (ClearEditText) findViewById(R.id.Login_Id);
        this.Login_PassWord = (ClearEditText) findViewById(R.id.Login_PassWord);
        this.Btn_Login.setOnClickListener(this);
        this.mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.Login_Id.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a press the cursor is shown and moved to the end of the id; returning false
                // lets the field still handle the touch.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                AccountAddActivity.this.Login_Id.setCursorVisible(true);
                AccountAddActivity.this.Login_Id.setSelection(AccountAddActivity.this.Login_Id.getText().length());
                return false;
            }
        });
        this.Login_Id.addTextChangedListener(this.mTextWatcher);
        this.Login_PassWord.addTextChangedListener(this.mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_Login:
                Login();
                return;
            default:
                return;
        }
    }

    private void Login() {
        final String username = this.Login_Id.getText().toString();
        final String password = this.Login_PassWord.getText().toString();
        // Repeats the length check the watcher already applies to the button.
        if (password.length() < 6) {
            showText("密码为6-18位");
        } else {
            AppLoading.show(this);
            MainHttp.passwordLogin(username, password, new ResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    String realname;
                    String headPic;
                    AppLoading.close();
                    Login model = new Gson().fromJson(response, new TypeToken<Login>() {
                    }.getType());
                    // The token becomes the studentId key. The name falls back from real_name to
                    // mobile to the typed id, and a missing picture becomes the placeholder
                    // headPic.
                    String studentId = model.token;
                    if (TextUtils.isEmpty(model.real_name)) {
                        if (TextUtils.isEmpty(model.mobile)) {
                            realname = username;
                        } else {
                            realname = model.mobile;
                        }
                    } else {
                        realname = model.real_name;
                    }
                    if (TextUtils.isEmpty(model.head_pic)) {
                        headPic = "headPic";
                    } else {
                        headPic = model.head_pic;
                    }
                    StringBuilder builder = new StringBuilder();
                    String oldText = AccountAddActivity.this.mPerferences.getString("accounts", "");
                    String[] split = oldText.split(",");
                    // keep at most 8 saved accounts, dropping the oldest ones
                    int n = 0;
                    // With 8 or more entries, n skips the oldest so the result holds 8. E.g. with
                    // 8 entries and a new account, n = 1: seven are kept plus the new one. If the
                    // account is already listed, n = 0 and the loop drops its old entry before it
                    // is re-added.
                    if (split.length > 7) {
                        if (oldText.contains(studentId)) {
                            n = split.length - 8;
                        } else {
                            n = split.length - 7;
                        }
                    }
                    // An empty string splits into one empty piece, so the loop is skipped rather
                    // than appending a lone comma.
                    if (!oldText.isEmpty()) {
                        for (int i = n; i < split.length; i++) {
                            // Any earlier entry for the same studentId is dropped, so the account
                            // appears once, at the end as the newest.
                            if (!split[i].contains(studentId)) {
                                builder.append(split[i] + ",");
                            }
                        }
                    }
                    // Password commas and percent signs are escaped as *** and ### before storage;
                    // AccountActivity.onAccount reverses this when switching.
                    builder.append(studentId + "-" + username + "-" + realname + "%" + password.replace(",", "***").replace("%", "###") + "%" + headPic + ",");
                    HttpBase.refresh = true;
                    SharedPreferences.Editor edit = AccountAddActivity.this.mPerferences.edit();
                    edit.putString("accounts", builder.toString());
                    edit.putString("studentId", studentId);
                    edit.putString("realname", realname);
                    edit.putString("username", username);
                    edit.putString("password", password);
                    // Besides the list, the active-account keys are replaced, HttpBase.refresh is
                    // set and the stored token emptied, the same as a switch in AccountActivity.
                    edit.putString("token", "");
                    edit.apply();
                    AccountAddActivity.this.setResult(1, AccountAddActivity.this.getIntent());
                    AccountAddActivity.this.finish();
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    AccountAddActivity.this.showText(error);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity outside a field hides the keyboard for the focused
        // view and consumes the event with that call's result.
        if (getCurrentFocus() != null) {
            return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
