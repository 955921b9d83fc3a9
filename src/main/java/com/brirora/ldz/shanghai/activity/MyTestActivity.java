/*
 * Menu page for the user's test papers: it picks a tablet or phone layout, then asks the server
 * for practice counts and marks each of two entries with a red dot when its count is above zero.
 * The two buttons open the weekly practice list and the 教师试卷 list.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.MyPractice;
import com.brirora.ldz.shanghai.utils.Utils;

// 练习试卷
public class MyTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain is_practice and is_exampaper, because the callback looks them
        // up by id whichever layout was set.
        if (Utils.isTabletDevice(this)) {
            setContentView(R.layout.activity_mytest_pad);
        } else {
            setContentView(R.layout.activity_mytest);
        }
        myPractice();
    }

    // 用户试卷统计，看是否有红点
    private void myPractice() {
        MainHttp.myPractice(new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The counts are read only once, from onCreate, so the dots do not update when the
                // user comes back from a list.
                MyPractice myPractice = new Gson().fromJson(response, new TypeToken<MyPractice>() {
                }.getType());
                // A count of 0 or below hides the dot; for example, practiseCount 3 shows it.
                if (myPractice.practiseCount > 0) {
                    findViewById(R.id.is_practice).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.is_practice).setVisibility(View.GONE);
                }
                if (myPractice.exampaperCount > 0) {
                    findViewById(R.id.is_exampaper).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.is_exampaper).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                showText(message);
            }
        });
    }

    public void test1(View view) {

        startActivity(new Intent(this, MyTestActivity2.class));
    }

    public void test2(View view) {

        startActivity(new Intent(this, MyTestActivity3.class));
    }


}
