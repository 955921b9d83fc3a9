/*
 * Decides where the app goes at launch from the username and password in the default
 * SharedPreferences. With both present it calls MainHttp.autoLogin and opens the home screen on
 * tab 1 on success. A failure or a missing value sends the user to LoginActivity. Every path
 * finishes this screen, so Back never returns to it.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;

/**
 * 启动: with a stored account and password it logs in by itself and opens the home screen;
 * with none, or when that fails, the login screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
        String username = mPerferences.getString("username", "");
        String password = mPerferences.getString("password", "");
        // Accounts logged in by mobile code store an empty password, so they come here until a
        // password is set.
        if (username.isEmpty() || password.isEmpty()) {
            toLogin();
            return;
        }
        MainHttp.autoLogin(username, password, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                HttpBase.refresh = true;
                HomeActivity.TABTAG = 1;
                startActivity(new Intent(MainActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onFailure(String message) {
                toLogin();
            }
        });
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
