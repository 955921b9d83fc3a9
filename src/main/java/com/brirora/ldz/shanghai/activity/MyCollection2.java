/*
 * Shows one collected question as an HTML template in a bridge web view, with buttons for a
 * correction exercise, a video, feedback and toggling the collection mark. Loading runs getTimu,
 * which on a first failure asks the server to create the template through createTemplateAll and
 * then fetches once more. Toggling the mark only changes local state. Leaving by either back path
 * checks isCollected and, if it is false, calls cancelCollect, whose success returns result 1 so
 * MyCollection reloads its list. The control bars stay hidden until the page reports full
 * progress.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.ContentHandler;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.jsbridge.DefaultHandler;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONObject;

public class MyCollection2 extends BaseActivity {

    /**
     * Question id from the launching intent; it is used in the template URL and in every server
     * call and child intent.
     */
    private String timuId;
    /**
     * Video id passed on to SkinActivity; the text "null" or an empty string means there is no
     * video, which hides the video button.
     */
    private String videoCode;
    /**
     * Starts true because the page is opened as a collected item; only onCollect changes it, and
     * both back handlers read it.
     */
    private Boolean isCollected = true;
    private BridgeWebView webview;
    /** Set once the server has been asked to create the template, so it is asked only once. */
    private boolean templateCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection2);
        timuId = getIntent().getStringExtra("timuId");
        videoCode = getIntent().getStringExtra("videoCode");
        if (videoCode.equals("null") || videoCode.equals("")) {
            // With no video, the tests button is restyled blue with white text and the video
            // button is removed from the layout.
            findViewById(R.id.tests).setBackgroundResource(R.drawable.button_blue);
            ((TextView) findViewById(R.id.tests)).setTextColor(ContextCompat.getColor(this, R.color.white));
            findViewById(R.id.video).setVisibility(View.GONE);
        }

        webview = (BridgeWebView) findViewById(R.id.webview);
        webview.setDefaultHandler(new DefaultHandler());

        AppLoading.show(this);
        webview.setWebChromeClient(new WebChromeClient() {  // 隐藏网页加载h5题目的loading
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final progress value 100 reveals the collect, bottom and feedback
                // controls; earlier values just pass through to the superclass.
                if (newProgress == 100) {
                    AppLoading.close();
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    findViewById(R.id.collect).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.feedBack).setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        getTimu(timuId, webview);
    }

    private void getTimu(final String timuid, final BridgeWebView webview) {
        // The URL uses the field timuId rather than the timuid parameter; every caller passes that
        // same value.
        String timuUrl = "https://templates.example/version5/template1/" + timuId + ".html";
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String response) {
                // The asset html folder is the base URL, so relative references in the fetched
                // markup resolve against files bundled with the app.
                webview.loadDataWithBaseURL("file:///android_asset/html/", response, "text/html", "utf-8", null);
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String message) {
                // If the template is not available, ask the server to create it once and then
                // fetch again; a second failed fetch or a failed creation shows the message.
                if (templateCreated) {
                    AppLoading.close();
                    showText(message);
                } else {
                    templateCreated = true;
                    createTemplateAll(timuid, webview);
                }
            }
        });
    }

    private void createTemplateAll(final String timuid, final BridgeWebView webview) {
        MainHttp.createTemplateAll(timuid, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Fetches again after creation; templateCreated is already true, so a second
                // failure shows the message instead of looping.
                getTimu(timuid, webview);
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                showText(message);
            }
        });
    }

    /**
     * Only flips the local flag and icon; no request is sent until the user leaves, so toggling
     * twice leaves the collection untouched.
     */
    public void onCollect(View view) {
        if (isCollected) {
            isCollected = false;
            findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect);
        } else {
            isCollected = true;
            findViewById(R.id.collect).setBackgroundResource(R.drawable.icon_collect1);
        }

    }

    public void onTests(View view) {

        AppLoading.show(this);
        // The response must hold isCollect, isShortAnswer and timuId; a missing key throws into
        // the catch, which shows the same message as an empty id.
        MainHttp.correctPractice(timuId, false, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                try {
                    Boolean isCollect = new JSONObject(response).getBoolean("isCollect");
                    int isShortAnswer = new JSONObject(response).getInt("isShortAnswer");
                    String similarTimuId = new JSONObject(response).getString("timuId");
                    if (!TextUtils.isEmpty(similarTimuId)) {
                        // The similar question is opened with the original timuId and the fixed
                        // values searchId 0 and source 5.
                        Intent intent = new Intent(getApplicationContext(), DzTestActivity.class);
                        intent.putExtra("timuId", timuId);
                        intent.putExtra("isCollect", isCollect);
                        intent.putExtra("isShortAnswer", isShortAnswer);
                        intent.putExtra("similarTimuId", similarTimuId);
                        intent.putExtra("searchId", 0);
                        intent.putExtra("source", 5);
                        startActivity(intent);
                    } else {
                        showText("没有可订正题目");
                    }
                } catch (Exception e) {
                    showText("没有可订正题目");
                }
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                showText("没有可订正题目");
            }
        });
    }

    public void onVideo(View view) {
        // Without a connection no page is opened and only the message shows.
        if (Utils.isNetworkConnected(MyCollection2.this)) {
            Intent intent = new Intent(this, SkinActivity.class);
            intent.putExtra("vid", videoCode);
            intent.putExtra("timuId", timuId);
            intent.putExtra("source", 7);
            startActivity(intent);
        } else {
            showText("当前网络不可用");
        }
    }


    /**
     * Called only from the two back paths, and only when the mark was switched off.
     */
    private void cancelCollect() {
        MainHttp.cancelCollect(timuId, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Result 1 tells MyCollection to reload its list; on failure the page closes
                // without it, showing the message, so the list is left unchanged.
                setResult(1, getIntent());
                finish();
            }

            @Override
            public void onFailure(String message) {
                showText(message);
                finish();
            }
        });
    }

    /**
     * Bound to the on-screen back button; it shares the same rule as onBackPressed, so both exits
     * cancel an unmarked question.
     */
    public void onBack(View view) {
        if (isCollected) {
            finish();
        } else {
            cancelCollect();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the page closes only through finish here or in cancelCollect's
        // callbacks, which wait for the server's answer.
        if (isCollected) {
            finish();
        } else {
            cancelCollect();
        }
    }

    public void feedBack(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra("timuId", timuId);
        intent.putExtra("template", 1);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is removed from its parent first so that destroy runs on a view no longer
        // in the layout; loading, scripting and history are stopped or cleared before that final
        // call.
        ViewParent parent = webview.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webview);
        }
        webview.stopLoading();
        webview.getSettings().setJavaScriptEnabled(false);
        webview.clearHistory();
        webview.removeAllViews();
        webview.destroy();
    }


}
