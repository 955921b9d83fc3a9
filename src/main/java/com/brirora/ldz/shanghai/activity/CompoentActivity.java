/*
 * Entry screen that signs in with a token passed in the launch intent. With a token it calls
 * MainHttp.hxyAccount, and on success it flags the home page for refresh and replaces itself with
 * HomeActivity. Without a token it closes at once.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;

public class CompoentActivity extends BaseActivity {
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        token = getIntent().getStringExtra("token");
        // Only whether a token arrived is logged, never its value.
        Log.e("Tag","token received=" + (token != null));
        if (token != null) {
            GetHeXiaoYuanUser();
        } else {
            finish();
        }
    }

    //用和校园传来的token登录
    private void GetHeXiaoYuanUser() {
        // On failure its message is shown; an expired token opens the re-login dialog.
        MainHttp.hxyAccount(token, new ResponseHandler() {
            @Override
            public void onSuccess(String content) {
                //刷新首页
                HttpBase.refresh = true;
                startActivity(new Intent(CompoentActivity.this, HomeActivity.class));
                // Finishing after the start keeps Back from HomeActivity from returning to this
                // blank entry screen.
                finish();
            }

            @Override
            public void onFailure(String message) {
                showText(message);
            }
        });
    }
}
