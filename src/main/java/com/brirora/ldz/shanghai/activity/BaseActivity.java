/*
 * Base activity, extended by the two other activities shown, that adds crash-report registration,
 * a network check on create, and timing of page visits. onCreate records an entry time only when a
 * network is connected and HttpBase.token is non-empty and exactly 36 characters long. onRestart
 * renews that time, and onStop sends the entry and leave times through userVisit with a page label
 * from pageUrl. showText is the shared message outlet: the text "未登录" opens a single re-login
 * dialog, and any other text goes to one reused, styled Toast. The userVisit, userClick and
 * userLearning reporters all send through MainHttp and ignore both outcomes.
 */
package com.brirora.ldz.shanghai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.pgyersdk.crash.PgyCrashManager;

import java.text.SimpleDateFormat;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * Created on the first plain message and reused after that, so a later message replaces the
     * text of the toast still on screen instead of stacking a new one.
     */
    private Toast toast = null;
    /**
     * Re-login dialog, built once per activity instance on the first "未登录" message; later calls
     * only show it again.
     */
    private CustomDialog dialog = null;
    /**
     * A MyApplication object created with each activity instance, used here only to call
     * addActivity in onCreate.
     */
    private MyApplication myApplication = new MyApplication();
    /**
     * Stays null when onCreate saw no network or no valid token, and that switches off both the
     * renewal in onRestart and the report in onStop for this instance.
     */
    private String operTime;//操作开始时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PgyCrashManager.register();
        myApplication.addActivity(BaseActivity.this);
        // With no connection only a toast is shown and the entry time stays unset, so this visit
        // is never reported.
        if(!isNetworkAvailable()){
            showText("您已进入没有网络的异次元");
        }else{//如果网络可以用
            // Visit timing runs only for a non-empty token of exactly 36 characters. onStop
            // repeats the test because the token can change in between; the re-login dialog, for
            // one, blanks it.
            if (!HttpBase.token.isEmpty() && HttpBase.token.length() == 36) {
                //获取进入页面的时间
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置日期格式
                // Formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone, the same
                // form that onRestart and onStop use.
                operTime = df.format(System.currentTimeMillis());
                Log.e("Tag", "operTime=" + operTime);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs each time the page is left, including when another activity covers it. A
        // single instance can therefore send several reports, one for each onRestart and onStop
        // pair.
        if (!HttpBase.token.isEmpty() && HttpBase.token.length() == 36) {
            if (operTime != null) {
                //获取离开页面的时间
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置日期格式
                String leaveTime = df.format(System.currentTimeMillis());
                Log.e("Tag", "leaveTime=" + leaveTime);
                // operTime is the last entry (onCreate, or onRestart on a return). The page label
                // comes from pageUrl, e.g. LoginActivity gives "乐冲刺辅导_登录".
                userVisit(operTime, leaveTime, getClass().getSimpleName(), "乐冲刺辅导_" + pageUrl(getClass().getSimpleName()));
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A return to the page starts a new visit, reported from here at the next onStop.
        if (operTime != null) {
            // Renewed only if a first entry was recorded, so an instance created while offline
            // stays unreported even after the network returns.
            operTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        }
    }


    /**
     * Builds a dialog or a toast, so it belongs on the UI thread. Any exception is printed and
     * swallowed, including the one a null text throws at equals, and in that case nothing is
     * shown.
     */
    protected void showText(String text) {
        try {
            if (text.equals("未登录")) {
                if (dialog == null) {
                    dialog = new CustomDialog(BaseActivity.this, R.style.DialogActivity);
                    dialog.setContentView(R.layout.dialog_notice);
                    Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
                    Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
                    cancel.setVisibility(View.GONE);
                    TextView notice = (TextView) dialog.findViewById(R.id.notice);
                    // The wording depends on the current token: an empty token asks for a new
                    // login, and a non-empty one tells the user to come back in through 和教育.
                    if (HttpBase.token.isEmpty()) {
                        notice.setText("登录过期，请重新登录。");
                    } else {
                        notice.setText("您的登录数据已过期，请从和教育进入！");
                    }
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                //刷新首页
                                HttpBase.refresh = true;
                                // Blanks the stored password and token in the default preferences;
                                // apply() writes them in the background.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit();
                                editor.putString("password", "");
                                editor.putString("token", "");
                                editor.apply();
                                // Only an empty token opens LoginActivity. A non-empty token is
                                // blanked and no new screen is started, so after finish the user
                                // lands on whatever activity lies below.
                                if (HttpBase.token.isEmpty()) {
                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                } else {
                                    HttpBase.token = "";
                                }
                                //销毁首页
                                MyApplication.destoryActivity("HomeActivity");
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The cancel flags are set after show, so the dialog can be closed only
                    // through the confirm button.
                    dialog.show();
                    dialog.setCancelable(false);//不可以用"返回键"取消
                    dialog.setCanceledOnTouchOutside(false);//不可以用"空白处"取消
                } else {
                    dialog.show();
                }
            } else {
                // Styling happens only when the toast is created: black background, white text,
                // size 20 on tablets and 16 elsewhere (setTextSize takes sp). Later calls change
                // only the text.
                if (toast == null) {
                    toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
                    LinearLayout layout = (LinearLayout) toast.getView();
                    layout.setBackgroundColor(Color.parseColor("#000000"));
                    TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                    v.setTextColor(Color.WHITE);
                    if (Utils.isTabletDevice(this)) {
                        v.setTextSize(20);
                    } else {
                        v.setTextSize(16);
                    }
                } else {
                    toast.setText(text);
                }
                toast.show();// 显示
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first network from getAllNetworkInfo that is CONNECTED. Returns false
     * when the service is missing or the array is null or empty. The method is package-private, so
     * only classes in this package can call it.
     */
    boolean isNetworkAvailable() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (NetworkInfo item : info) {
                    if (item.getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                }
            }
        }
        return connected;
    }

    /**
     * Maps a simple class name to the label used in visit reports. Any name not listed falls back
     * to "我的": HomeActivity itself is absent, so its visits report "乐冲刺辅导_我的". Several names share
     * a label, for example MyVipBill2 and MyVipPay both give "订单详情".
     */
    protected String pageUrl(String pageUrl) {
        switch (pageUrl) {
            case "MainActivity":
                return "启动";
            case "LoginActivity":
                return "登录";
            case "HomeActivity1":
                return "拍题";
            case "HomeActivity2":
                return "订正";
            case "HomeActivity3":
                return "我的";
            case "CameraActivity":
                return "搜题";
            case "ShowActivity":
                return "搜题结果";
            case "DzTestActivity":
                return "订正练习";
            case "DzTestActivity2":
                return "订正结果";
            case "FeedbackActivity":
                return "我要纠错";
            case "UserActivity":
                return "我的";
            case "MyTestActivity":
                return "我的练习";
            case "MyTestActivity2":
                return "每周一练";
            case "MyTestActivity3":
                return "教师试卷";
            case "PaperTest":
                return "试卷练习";
            case "PaperCard":
                return "答题卡";
            case "PaperAnalysis":
                return "练习报告";
            case "MyCollection":
                return "题目收藏";
            case "MyCollection2":
                return "题目详情";
            case "KnowledgeActivity":
                return "知识点";
            case "SkinActivity":
                return "视频播放";
            case "ReportActivity":
                return "时间轴";
            case "AccountActivity":
                return "切换账号";
            case "QuestionRecordActivity":
                return "搜题记录";
            case "AccountAddActivity"://切换账号
                return "登录";
            case "LoginFindPwd":
                return "忘记密码";
            case "LoginRegister":
                return "手机号快捷登录";
            case "SetupActivity":
                return "通用设置";
            case "AboutActivity":
                return "关于我们";
            case "UpdateActivity":
                return "版本更新";
            case "UpdateMobile":
                return "绑定手机号";
            case "UpdatePassword":
                return "修改密码";
            case "UpdateName":
                return "用户名";
            case "ListMessage":
                return "我的消息";
            case "ListGrade":
                return "选择年级";
            case "CompoentActivity":
                return "和校园";
            case "MyVipActivity":
                return "乐冲刺会员";
            case "CaptureActivity":
                return "扫码识卷";
            case "MyVipBill":
                return "账单详情";
            case "MyVipBill2":
                return "订单详情";
            case "MyVipPay":
                return "订单详情";
            case "SchoolActivity":
                return "选择学校";
            case "SchoolActivity2":
                return "搜索附近学校";
            case "SchoolActivity3":
                return "添加学校";
            case "PaperReport":
                return "试卷信息";
            case "ResetPassword":
                return "设置密码";
            case "HelpActivity":
                return "帮助与反馈";
            case "HelpActivity2":
                return "问题分类";
            case "HelpActivity3":
                return "帮助与反馈";
            case "HelpActivity4":
                return "帮助与反馈";
            case "LoginHeEdu":
                return "和教育登录";
            case "LoginBind":
                return "绑定手机号";
            case "LoginPoverty":
                return "扶贫登录";
            case "LoginSetPwd":
                return "设置密码";
            case "WebActivity":
                return "网页";
            default:
                break;
        }
        return "我的";
    }

    /**
     * Both callbacks are empty, so a failed report is neither retried nor shown to the user.
     */
    protected void userVisit(String operTime, String leaveTime, String visitUrl, String visitName) {
        MainHttp.userVisit(operTime, leaveTime, visitUrl, visitName, new ResponseHandler() {
            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Sends a named click with its time through MainHttp; as with userVisit, the result is
     * ignored.
     */
    protected void userClick(String operTime, String clickName) {
        MainHttp.userClick(operTime, clickName, new ResponseHandler() {
            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Sends a study item id with its time; success and failure are both ignored.
     */
    protected void userLearning(String operTime, String studyId) {
        MainHttp.userLearning(operTime, studyId, new ResponseHandler() {
            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }
}
