/*
 * Binds a mobile number to the account in two steps: the user requests an SMS code for a valid
 * number, then submits that number with a six-character code. A successful code request starts a
 * 60-second TimeCount that keeps the SMS button disabled and shows the seconds left. The count
 * field is shared by the code callback, the bind success path and onDestroy, and the last two
 * cancel and clear it. A successful bind returns result code 3 to the caller and closes the
 * screen.
 */
package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class UpdateMobile extends BaseActivity {
    /**
     * Stays null until a code request succeeds, so every path that cancels it checks for null
     * first.
     */
    private TimeCount count;
    private Button smsbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        smsbtn = (Button) findViewById(R.id.smsbtn);
        initData();
    }

    private void initData() {
        smsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = ((EditText) UpdateMobile.this.findViewById(R.id.mobile)).getText().toString();
                if (Utils.isMobile(phoneNumber)) {
                    // Disabled before the request so a second tap cannot send another code request
                    // while this one is pending; onFailure turns it back on.
                    smsbtn.setClickable(false);
                    MainHttp.getCheckCode(phoneNumber, 1, new ResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            smsbtn.setClickable(false);
                            // A total of 60000 ms with a tick every 1000 ms, so onTick runs about
                            // once a second until onFinish re-enables the button.
                            count = new TimeCount(60000, 1000);
                            count.start();
                        }

                        @Override
                        public void onFailure(String error) {
                            smsbtn.setClickable(true);
                            UpdateMobile.this.showText(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Closes the screen without setting a result.
     */
    public void onSkip(View v) {
        this.finish();
    }

    /**
     * 提交
     *
     * @param v
     */
    public void onFinish(View v) {
        String phoneNumber = ((EditText) findViewById(R.id.mobile)).getText().toString();
        String checkCode = ((EditText) findViewById(R.id.code)).getText().toString();
        // If the number fails Utils.isMobile or the code is not exactly 6 characters, nothing is
        // sent and no message is shown.
        if (Utils.isMobile(phoneNumber) && checkCode.length() == 6) {
            AppLoading.show(this);
            MainHttp.bindMobile(phoneNumber, checkCode, "center", new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    AppLoading.close();
                    // Stops the countdown before the screen closes.
                    if (count != null) {
                        count.cancel();
                        count = null;
                    }
                    // Passes the launching intent back unchanged, with result code 3 as the only
                    // signal that binding succeeded.
                    UpdateMobile.this.setResult(3, getIntent());
                    UpdateMobile.this.finish();
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    UpdateMobile.this.showText(error);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would keep updating the button of the closed screen.
        if (count != null) {
            count.cancel();
            count = null;
        }
    }

    /**
     * An inner class, so its callbacks reach the activity's smsbtn directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            smsbtn.setClickable(false);
            // Integer division drops the remainder, so with 59500 ms left the label shows 59.
            smsbtn.setText(millisUntilFinished / 1000 + "秒后重发");
            smsbtn.setBackgroundResource(R.drawable.dottedline);
        }

        @Override
        public void onFinish() {
            // Restores the original label, re-enables the button and switches back to the other
            // background.
            smsbtn.setText("获取验证码");
            smsbtn.setClickable(true);
            smsbtn.setBackgroundResource(R.drawable.dottedline1);
        }
    }
}
