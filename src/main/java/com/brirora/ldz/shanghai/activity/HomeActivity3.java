/*
 * Account home screen that uses the stored username and HttpBase.token to decide which entry rows
 * to hide, reloads the profile on every resume, and routes button taps to other screens. onResume
 * sets HomeActivity.TABTAG to 3 and calls MyHome, whose response fills the nickname, the avatar
 * and the message and practice badges. The account screen is started for a result, and a returned
 * result code of 1 sets TABTAG to 1. Back either finishes at once or needs a second press within
 * two seconds, and both exit paths clear the token, refresh flag and feedback list held in
 * HttpBase.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.MyHome;
import com.brirora.ldz.shanghai.utils.ImageLoader;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.CustomDialog;

public class HomeActivity3 extends BaseActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit prompt; it starts at 0, so
     * a first press with an empty token always prompts.
     */
    private long exitTime = 0;
    private SharedPreferences mPerferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home3);
        mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
        String username = mPerferences.getString("username", "");

        // The account row stays visible only when the token is empty and the saved username is at
        // most 19 characters; otherwise it is hidden, and a token of exactly 32 characters also
        // hides the VIP row.
        if (HttpBase.token.isEmpty() && username.length() <= 19) {

        } else {
            findViewById(R.id.account).setVisibility(View.GONE);

            if (HttpBase.token.length() == 32) {
                findViewById(R.id.vipLayout).setVisibility(View.GONE);
            }
        }
    }

    public void onPersonal(View v) {
        startActivity(new Intent(getApplicationContext(), UserActivity.class));
    }

    public void onMessage(View v) {
        startActivity(new Intent(this, ListMessage.class));
    }

    public void onCollect(View v) {
        startActivity(new Intent(this, MyCollection.class));
    }

    public void onTest(View v) {
        startActivity(new Intent(this, MyTestActivity.class));
    }

    public void onVip(View v) {
        startActivity(new Intent(this, MyVipActivity.class));
    }

    public void onHelp(View v) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public void onSetup(View v) {
        startActivity(new Intent(this, SetupActivity.class));
    }

    /**
     * On first use a tip dialog is shown, and AccountActivity opens only after its confirm button
     * is tapped; confirming stores showTip=false, so later taps go straight to AccountActivity
     * with request code 1.
     */
    public void onAccount(View v) {
        boolean showTip = mPerferences.getBoolean("showTip", true);
        if (showTip) {
            final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
            dialog.setContentView(R.layout.dialog_account);
            dialog.show();
            final TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SharedPreferences.Editor mEditor = mPerferences.edit();
                    mEditor.putBoolean("showTip", false);
                    mEditor.apply();
                    startActivityForResult(new Intent(HomeActivity3.this, AccountActivity.class), 1);
                }
            });
        } else {
            startActivityForResult(new Intent(this, AccountActivity.class), 1);
        }
    }

    private void MyHome() {
        MainHttp.myHome(new ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                MyHome model = new Gson().fromJson(response, new TypeToken<MyHome>() {
                }.getType());

                String headPic = model.student.headPic;

                // The nickname falls back from real_name to mobile to name, and each is used only
                // if the one before it is empty.
                String NickName = model.student.real_name;
                if (TextUtils.isEmpty(NickName)) {
                    if (TextUtils.isEmpty(model.student.mobile)) {
                        NickName = model.student.name;
                    } else {
                        NickName = model.student.mobile;
                    }
                }
                ((TextView) findViewById(R.id.NickName)).setText(NickName);

                // Without a headPic, circle2 loads a picture with no URL; otherwise circle loads
                // headPic. Both calls are skipped once the activity is finishing.
                if (TextUtils.isEmpty(headPic)) {
                    if (!isFinishing()) {
                        ImageLoader.circle2(HomeActivity3.this, new Utils.CircleTransform(HomeActivity3.this), (ImageView) findViewById(R.id.PictureUrl));
                    }
                } else {
                    if (!isFinishing()) {
                        ImageLoader.circle(HomeActivity3.this, headPic, new Utils.CircleTransform(HomeActivity3.this), (ImageView) findViewById(R.id.PictureUrl));
                    }
                }

                if (model.isMessage) {
                    findViewById(R.id.isMessage).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.isMessage).setVisibility(View.GONE);
                }

                if (model.isPractice) {
                    findViewById(R.id.isPractice).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.isPractice).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                showText(message);
            }
        });
    }

    /**
     * This checks the result code, not the request code, so any started activity that returns code
     * 1 switches HomeActivity.TABTAG to 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            HomeActivity.TABTAG = 1;
        }
    }

    /**
     * Because the profile is fetched again on each resume, returning from a child screen refreshes
     * the name and badges.
     */
    @Override
    protected void onResume() {
        HomeActivity.TABTAG = 3;
        MyHome();
        super.onResume();
    }

    /**
     * With a non-empty token, back finishes at once. With an empty token, the first press prompts
     * and records the time, and a second press within 2000 ms exits. Example: a press at 10000 ms
     * prompts and stores 10000; a press at 11500 gives 1500 < 2000 and exits, while a press at
     * 12500 would give 2500 and prompt again. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rs = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Exiting resets the shared HttpBase state (refresh flag, feedback list and token)
            // before finishing.
            if (!HttpBase.token.isEmpty()) {
                HttpBase.refresh = true;
                HttpBase.feedbackList = null;
                HttpBase.token = "";
                finish();
            } else {
                if ((System.currentTimeMillis() - exitTime) >= 2000) {
                    showText("再按一次退出");
                    exitTime = System.currentTimeMillis();
                } else {
                    HttpBase.refresh = true;
                    HttpBase.feedbackList = null;
                    HttpBase.token = "";
                    finish();
                }
            }
        } else {
            rs = super.onKeyDown(keyCode, event);
        }
        return rs;
    }

}
