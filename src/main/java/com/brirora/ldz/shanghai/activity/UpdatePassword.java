/*
 * Changes the account password from three fields: the current password, the new one and its
 * confirmation. Each field is checked for emptiness in turn, and only the first empty one gets a
 * message. The new and confirmation values must both pass Utils.isPwd before all three go to
 * MainHttp.updatePassword. On success the stored "password" preference is blanked and the screen
 * closes.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.ClearEditText;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

public class UpdatePassword extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
    }

    public void ChangePassword(View v) {
        String password = ((ClearEditText) findViewById(R.id.password)).getText().toString();
        String newPassword = ((ClearEditText) findViewById(R.id.newPassword)).getText().toString();
        String confirmPassword = ((ClearEditText) findViewById(R.id.confirmPassword)).getText().toString();
        // The order of these checks decides which message appears when several fields are empty.
        if (password.isEmpty()) {
            this.showText("请输入原密码");
            return;
        }
        if (newPassword.isEmpty()) {
            this.showText("请输入新密码");
            return;
        }
        if (confirmPassword.isEmpty()) {
            this.showText("请确认新密码");
            return;
        }
        // The current password is only checked for being non-empty, not against Utils.isPwd.
        if (Utils.isPwd(newPassword) && Utils.isPwd(confirmPassword)) {
            AppLoading.show(this);
            MainHttp.updatePassword(password, newPassword, confirmPassword, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    AppLoading.close();
                    // Writes an empty string under "password" in the default shared preferences;
                    // apply saves it in the background.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UpdatePassword.this).edit();
                    editor.putString("password", "");
                    editor.apply();
                    UpdatePassword.this.showText("修改成功");
                    // Closes without setting a result, so the caller only learns of success
                    // through the toast text.
                    UpdatePassword.this.finish();
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    UpdatePassword.this.showText(error);
                }
            });
        } else {
            this.showText("请输入正确的密码");
        }
    }
}
