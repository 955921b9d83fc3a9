/*
 * Lists the saved accounts in a grid and lets the user switch to one, delete one, or add one
 * through AccountAddActivity. All accounts live in one preference string of comma-terminated
 * entries, each shaped studentId-username-realname%password%headPic. In the password, commas and
 * percent signs are escaped as *** and ###. setAdapter rereads that string and rebuilds the grid
 * after every change. A delete flag decides whether a click on an item logs in or deletes. A
 * successful switch writes the active-account keys and finishes with result code 1.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.AccountAdapter;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.Login;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw saved-account string, reloaded by each setAdapter call; onDelete and onAccount edit this
     * copy before writing it back.
     */
    private String accounts;
    private AccountAdapter adapter;
    private TextView delBtn;
    private GridView gridview;
    private SharedPreferences mPerferences;
    private String studentId;
    /**
     * True while in delete mode; it is passed to the adapter and read by the item click listener.
     */
    private Boolean delete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initData();
    }

    private void initData() {
        this.mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.gridview = (GridView) findViewById(R.id.gridview);
        setAdapter();
        this.delBtn = (TextView) findViewById(R.id.delBtn);
        this.delBtn.setOnClickListener(this);
        findViewById(R.id.addBtn).setOnClickListener(this);
    }

    private void setAdapter() {
        // Reread on every call so the grid shows whatever was last saved; split drops the empty
        // piece after the final comma, so each array item is one entry.
        this.studentId = this.mPerferences.getString("studentId", "");
        this.accounts = this.mPerferences.getString("accounts", "");
        if (!this.accounts.isEmpty()) {
            this.adapter = new AccountAdapter(this, this.studentId, this.accounts.split(","), this.delete);
            this.gridview.setAdapter(this.adapter);
            this.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In normal mode an item logs in only when its status view is hidden; in
                    // delete mode only items whose delete view is shown react.
                    if (!AccountActivity.this.delete.booleanValue()) {
                        if (!view.findViewById(R.id.status).isShown()) {
                            AccountActivity.this.onAccount(position);
                        }
                    } else if (view.findViewById(R.id.delete).isShown()) {
                        AccountActivity.this.onDelete(position);
                    }
                }
            });
        } else {
            // No saved account is left: drop the old adapter, so the grid and the count check empty too.
            this.adapter = null;
            this.gridview.setAdapter(null);
        }
    }

    private void onDelete(final int position) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.show();
        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        ((TextView) dialog.findViewById(R.id.notice)).setText("是否确定删除?");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Removing the entry together with its trailing comma keeps the list well formed,
                // e.g. "a,b,c," minus "b," becomes "a,c,"; the rebuilt adapter then shows the
                // shorter list.
                String account = AccountActivity.this.adapter.accounts[position];
                String builder = AccountActivity.this.accounts.replace(account + ",", "");
                SharedPreferences.Editor edit = AccountActivity.this.mPerferences.edit();
                edit.putString("accounts", builder);
                edit.apply();
                AccountActivity.this.setAdapter();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    private void onAccount(final int position) {
        if (Utils.isNetworkConnected(this)) {
            AppLoading.show(this);
            // The username is the second dash-separated field of the part before the first percent
            // sign. The password is the next part, with the ### and *** escapes undone.
            final String username = this.adapter.accounts[position].split("%")[0].split("-")[1];
            final String password = this.adapter.accounts[position].split("%")[1].replace("###", "%").replace("***", ",");
            MainHttp.passwordLogin(username, password, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    String realname;
                    String headPic;
                    AppLoading.close();
                    SharedPreferences.Editor edit = AccountActivity.this.mPerferences.edit();
                    Login model = new Gson().fromJson(response, new TypeToken<Login>() {
                    }.getType());
                    // The returned token is used as the studentId that identifies an entry in the
                    // saved list.
                    String studentId = model.token;
                    // The display name falls back from real_name to mobile to the typed username;
                    // a missing picture is stored as the literal headPic.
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
                    // Only an account already in the list is rewritten in place with the fresh
                    // name, password and picture; other entries keep their order. If no entry
                    // matches, the saved list is left unchanged.
                    if (AccountActivity.this.accounts.contains(studentId)) {
                        String[] account = AccountActivity.this.accounts.split(",");
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < account.length; i++) {
                            if (!account[i].contains(studentId)) {
                                builder.append(account[i] + ",");
                            } else {
                                builder.append(studentId + "-" + username + "-" + realname + "%" + password.replace(",", "***").replace("%", "###") + "%" + headPic + ",");
                            }
                        }
                        edit.putString("accounts", builder.toString());
                    }
                    // Alongside the new active-account keys, HttpBase.refresh is set and the
                    // stored token emptied; the result code 1 makes the caller reload.
                    HttpBase.refresh = true;
                    edit.putString("studentId", studentId);
                    edit.putString("realname", realname);
                    edit.putString("username", username);
                    edit.putString("password", password);
                    edit.putString("token", "");
                    edit.apply();
                    AccountActivity.this.setResult(1, AccountActivity.this.getIntent());
                    AccountActivity.this.finish();
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    // A message containing the word for error is treated as stale saved
                    // credentials, so the user is offered to re-add the account; no dialog is
                    // shown once the activity is finishing.
                    if (error.contains("错误")) {
                        if (!AccountActivity.this.isFinishing()) {
                            AccountActivity.this.showTip(0);
                        }
                    } else {
                        AccountActivity.this.showText(error);
                    }
                }
            });
            return;
        }
        showText("您已进入没有网络的异次元");
    }

    /**
     * Type 0 says the saved login was changed; any other type warns that the 8-account limit is
     * reached. Confirming opens AccountAddActivity with request code 1 either way.
     */
    private void showTip(int type) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.show();
        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
        confirm.setText("去添加");
        cancel.setText("返回");
        if (type == 0) {
            notice.setText("该账号的登录信息已被修改，请重新添加!");
        } else {
            notice.setText("常用账号数目已达上限(8个)，继续添加会顶替掉最早关联的账号。");
        }
        notice.setGravity(Gravity.NO_GRAVITY);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                AccountActivity.this.startActivityForResult(new Intent(AccountActivity.this, AccountAddActivity.class), 1);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                // At 8 entries the user is warned first, since adding then drops the oldest entry.
                if (this.adapter != null && this.adapter.getCount() == 8) {
                    showTip(1);
                    return;
                }
                startActivityForResult(new Intent(this, AccountAddActivity.class), 1);
                return;
            case R.id.delBtn:
                // Toggles delete mode and its button label, then rebuilds the adapter so the items
                // are drawn for the new mode.
                if (this.delete.booleanValue()) {
                    this.delete = false;
                    this.delBtn.setText("清除登录痕迹");
                } else {
                    this.delete = true;
                    this.delBtn.setText("取消");
                }
                setAdapter();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 marks a saved account; delete mode is reset before reloading so the grid
        // returns in normal mode.
        if (resultCode == 1) {
            if (this.delete.booleanValue()) {
                this.delete = false;
                this.delBtn.setText("清除登录痕迹");
            }
            setAdapter();
        }
    }
}
