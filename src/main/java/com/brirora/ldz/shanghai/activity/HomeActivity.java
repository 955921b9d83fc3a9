package com.brirora.ldz.shanghai.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MyApplication;

/**
 * The home screen: the tabs 拍题, 订正 and 我的, each a screen of its own. TABTAG names the tab
 * to show (1..3) whenever the home screen comes back.
 */
@SuppressWarnings("deprecation")
public class HomeActivity extends TabActivity {

    /**
     * This is static and shared. Each login path sets 1 before it starts HomeActivity.
     */
    public static int TABTAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home screen is registered with MyApplication under the name "HomeActivity".
        MyApplication.addDestoryActivity(this, "HomeActivity");
        setContentView(R.layout.activity_home);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "拍题", HomeActivity1.class);
        addTab(tabHost, "订正", HomeActivity2.class);
        addTab(tabHost, "我的", HomeActivity3.class);
    }

    private void addTab(TabHost tabHost, String label, Class<?> screen) {
        // The label serves as both tag and indicator. Tabs are indexed in the order they are
        // added, so TABTAG 1..3 maps to 拍题, 订正, 我的.
        tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(new Intent(this, screen)));
    }

    @Override
    protected void onResume() {
        // read before the current tab resumes: each tab sets TABTAG to itself
        int tab = TABTAG;
        super.onResume();
        TabHost tabHost = getTabHost();
        // A TABTAG outside 1..tab count leaves the current tab as it is.
        if (tab >= 1 && tab <= tabHost.getTabWidget().getTabCount()) {
            tabHost.setCurrentTab(tab - 1);
        }
    }
}
