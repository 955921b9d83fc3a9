/*
 * Shows the app's version name on the about screen and offers two actions: opening the terms of
 * use in WebActivity through its title and url extras, and opening this app's page in a market
 * app. A failed version lookup is only logged.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        try {
            ((TextView) findViewById(R.id.version)).setText(" v" + getPackageManager().getPackageInfo("com.brirora.ldz.shanghai", 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void UseAP(View v) {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        intent.putExtra("title", "使用条款");
        intent.putExtra("url", "http://docs.example/terms/termsofuse.html");
        startActivity(intent);
    }

    public void onScore(View v) {
        try {
            // The market scheme is handled only by an installed store app; when none exists
            // startActivity throws, and the catch shows a message instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            showText("您的手机还没有安装任何应用市场");
        }
    }
}
