/*
 * A horizontal pager of web pages, one per question ID, that also drives three buttons owned by
 * the caller. setWebResources copies the question lists, attaches the adapter, jumps to the chosen
 * page and runs itemClicked, which sets up the collect, correction and video buttons for one
 * position. Each page fetches its HTML with the stored answer in the query, loads it against
 * bundled assets and, once progress reaches 100, calls a script function to show that answer. The
 * first page to finish closes the shared loading dialog and fires Callback.show. itemClicked needs
 * setWebResources to have run, since the buttons are set there.
 */
package com.brirora.ldz.shanghai.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.activity.DzTestActivity;
import com.brirora.ldz.shanghai.activity.SkinActivity;
import com.brirora.ldz.shanghai.http.ContentHandler;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.jsbridge.DefaultHandler;
import com.brirora.ldz.shanghai.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class AnalysisCycle extends LinearLayout {

    /**
     * Stays null in the layout editor, where nothing is inflated.
     */
    public WebViewPager mAdvPager = null;
    private Context mContext;
    private Callback callback;

    /**
     * Question IDs in page order; its size is the page count, and the answer, isRight and
     * videoCode lists are read at the same indices.
     */
    public ArrayList<String> timuId = new ArrayList<String>();
    private ArrayList<String> videoCode = new ArrayList<String>();
    private ArrayList<String> answer = new ArrayList<String>();
    private ArrayList<String> isRight = new ArrayList<String>();
    private ArrayList<String> isCollect = new ArrayList<String>();
    /**
     * Collect state per page index, seeded from isCollect: "false" marks a question as currently
     * collected (filled icon, a click cancels), while "true" or no entry marks it as not collected
     * (a click collects).
     */
    private HashMap<Integer, String> isCollected = new HashMap<Integer, String>();

    private CycleAdapter cycleAdapter;

    /**
     * Shared by all pages and true until any page first reaches full progress; until then each
     * fetched page shows the loading dialog, and the first to finish closes it and fires the
     * callback.
     */
    private Boolean loading = true;
    /**
     * Type comes from the data and goes out as the collect type and as the correction screen's
     * source; source and id come from the caller and go out as the video screen's source and the
     * correction screen's sourceId.
     */
    private int Type, id, source;
    private Button collect, tests, video;
    /**
     * Questions whose page the server has been asked to build; it is asked once per question.
     */
    private HashSet<String> built = new HashSet<>();

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    /**
     * Built in code: sets up the pager as the layout constructor does.
     */
    public AnalysisCycle(Context context) {
        this(context, null);
    }

    public AnalysisCycle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.cycle_view, this);
            mAdvPager = (WebViewPager) findViewById(R.id.adv_pager);
            // Keeps one page on each side alive, so neighbouring questions are built and fetched
            // before a swipe reaches them.
            mAdvPager.setOffscreenPageLimit(1);
        }
    }

    public void setWebResources(WebviewCycleData mWebdata, Button collect, Button tests, Button video, int item, int source, int id,
                                Callback callback) {

        timuId = mWebdata.timuId;
        videoCode = mWebdata.videoCode;
        isCollect = mWebdata.isCollect;
        isRight = mWebdata.isRight;
        answer = mWebdata.answer;
        Type = mWebdata.Type;
        this.source = source;
        this.id = id;
        this.collect = collect;
        this.tests = tests;
        this.video = video;
        this.callback = callback;
        // Copies isCollect by index into the map, so later collect and cancel results update a
        // page's state without writing to the list.
        for (int i = 0; i < isCollect.size(); i++) {
            isCollected.put(i, isCollect.get(i));
        }

        cycleAdapter = new CycleAdapter();
        mAdvPager.setAdapter(cycleAdapter);
        mAdvPager.setCurrentItem(item);
        // No page-change listener is registered in this class, so the buttons for the starting
        // page are set up by this direct call.
        itemClicked(item);
    }

    public void itemClicked(final int position) {
        try {
            // Each branch replaces the collect button's listener, so a click acts on the position
            // passed here; a value other than null, "false" or "true" leaves the previous icon and
            // listener in place.
            if (isCollected.get(position) == null) {
                collect.setBackgroundResource(R.drawable.icon_collect);
                collect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectFunction(position);
                    }
                });
            } else if (isCollected.get(position).equals("false")) {
                collect.setBackgroundResource(R.drawable.icon_collect1);
                collect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CancelFavorite(position);
                    }
                });
            } else if (isCollected.get(position).equals("true")) {
                collect.setBackgroundResource(R.drawable.icon_collect);
                collect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectFunction(position);
                    }
                });
            }

            // An isRight of "true" hides the correction button, null or "false" shows it, and any
            // other value leaves it as it was; an index past a list's end throws and the catch
            // skips the rest of this block.
            if (isRight.get(position) == null) {
                tests.setVisibility(View.VISIBLE);
            } else if (isRight.get(position).equals("false")) {
                tests.setVisibility(View.VISIBLE);
            } else if (isRight.get(position).equals("true")) {
                tests.setVisibility(View.GONE);
            }

            // A null, "null" or empty video code hides the video button and gives the correction
            // button the blue look; any other code shows the video button and greys the correction
            // button.
            if (videoCode.get(position) == null) {
                tests.setBackgroundResource(R.drawable.button_blue);
                tests.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                video.setVisibility(View.GONE);
            } else if (videoCode.get(position).equals("null") || videoCode.get(position).equals("")) {
                tests.setBackgroundResource(R.drawable.button_blue);
                tests.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                video.setVisibility(View.GONE);
            } else {
                tests.setBackgroundResource(R.drawable.button_gray);
                tests.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                video.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These two listeners are set outside the try, so they are attached even when the state
        // lookups above throw.
        tests.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quick repeat tap, as judged by Utils.isFastDoubleClick, is ignored.
                if (!Utils.isFastDoubleClick()) {
                    AppLoading.show(mContext);
                    // A missing field or non-JSON body lands in the catch and shows the same
                    // message as an empty timuId or a failed request.
                    MainHttp.correctPractice(timuId.get(position), false, new ResponseHandler() {
                        @Override
                        public void onSuccess(String result) {
                            AppLoading.close();
                            try {
                                Boolean isCollect = new JSONObject(result).getBoolean("isCollect");
                                int isShortAnswer = new JSONObject(result).getInt("isShortAnswer");
                                String similarTimuId = new JSONObject(result).getString("timuId");

                                // Only a non-empty similar question ID opens the correction
                                // screen, which gets the original ID, the server's isCollect and
                                // isShortAnswer values, and this view's Type and id.
                                if (!TextUtils.isEmpty(similarTimuId)) {
                                    Intent intent = new Intent(mContext, DzTestActivity.class);
                                    intent.putExtra("timuId", timuId.get(position));
                                    intent.putExtra("isCollect", isCollect);
                                    intent.putExtra("isShortAnswer", isShortAnswer);
                                    intent.putExtra("similarTimuId", similarTimuId);
                                    intent.putExtra("searchId", 0);
                                    intent.putExtra("source", Type);
                                    intent.putExtra("sourceId", id);
                                    mContext.startActivity(intent);
                                } else {
                                   Utils.showText(mContext, "没有可订正题目");
                                }
                            } catch (Exception e) {
                                Utils.showText(mContext, "没有可订正题目");

                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            AppLoading.close();

                            Utils.showText(mContext, "没有可订正题目");
                        }
                    });
                }
            }
        });
        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Utils.isFastDoubleClick()) {

                    videoFunction(position);
                }
            }
        });
    }

    /**
     * On success the map entry becomes "true", meaning not collected, and itemClicked rebuilds the
     * button for this position; a failure only closes the dialog.
     */
    private void CancelFavorite(final int position) {
        AppLoading.show(mContext);
        MainHttp.cancelCollect(timuId.get(position), new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                AppLoading.close();
                isCollected.put(position, "true");
                collect.setBackgroundResource(R.drawable.icon_collect);
                itemClicked(position);
            }

            @Override
            public void onFailure(String error) {
                AppLoading.close();

            }
        });
    }

    /**
     * On success the entry becomes "false", meaning collected, and the button is rebuilt; on
     * failure the dialog closes and a cancel request for the same question is sent.
     */
    private void collectFunction(final int position) {
        AppLoading.show(mContext);
        MainHttp.timuCollect(Type, timuId.get(position), 0, 0, new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                AppLoading.close();
                isCollected.put(position, "false");
                collect.setBackgroundResource(R.drawable.icon_collect1);
                itemClicked(position);
            }

            @Override
            public void onFailure(String error) {
                AppLoading.close();
                CancelFavorite(position);
            }
        });
    }

    /**
     * Opens the video screen only when Utils reports a network connection, passing the stored
     * video code, the question ID and the caller's source; otherwise a message is shown.
     */
    private void newIntent(int position) {
        if (Utils.isNetworkConnected(mContext)) {
            Intent intent = new Intent(mContext, SkinActivity.class);
            intent.putExtra("vid", videoCode.get(position));
            intent.putExtra("timuId", timuId.get(position));
            intent.putExtra("source", source);
            mContext.startActivity(intent);
        } else {
            Utils.showText(mContext, "当前网络不可用");
        }
    }

    private void videoFunction(int position) {
        newIntent(position);
    }

    /**
     * 填充ViewPager的页面适配器
     */
    private class CycleAdapter extends PagerAdapter {

        public CycleAdapter() {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged
            // instead of keeping the old ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {

            return timuId.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The spare LinearLayout only supplies layout params for inflation; with attachToRoot
            // false the page is added to the pager's container below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_webview, new LinearLayout(mContext), false);
            try {
                BridgeWebView webview = (BridgeWebView) view.findViewById(R.id.webview);
                webview.setDefaultHandler(new DefaultHandler());
                // Starts an asynchronous fetch that fills this web view later; if anything here
                // throws, the view is returned without having been added to the container.
                getTimu(position, timuId.get(position), webview);
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void getTimu(final int position, final String timuid, final BridgeWebView webview) {
        // With no stored answer the query carries answer=-1; otherwise the stored value is placed
        // there, so an answer of "2" gives answer=2.
        String timuUrl = "https://questions.example" + "/version5/template4/" + timuid + ".html?source=4&answer=-1";
        if (answer.get(position) != null) {
            timuUrl = "https://questions.example" + "/version5/template4/" + timuid + ".html?source=4&answer=" + answer.get
                    (position);
        }
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String result) {
                if (loading) {
                    AppLoading.show(mContext);
                }
                // The chrome client is set before loading so its progress callback sees the page
                // reach 100.
                webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (newProgress == 100) {
                            try {
                                if (loading) {
                                    loading = false;
                                    onShow();
                                    AppLoading.close();
                                }
                                String userAnswer = answer.get(position);
                                if (userAnswer != null) {
                                    // Answers "-1" and "0" go to localTemplate4JdShow with a
                                    // second argument of 4, any other answer goes to
                                    // localTemplate4DxShow, and with no answer both are called,
                                    // with -1 and with an empty string.
                                    if (userAnswer.equals("-1") || userAnswer.equals("0")) {
                                        webview.loadUrl("javascript:localTemplate4JdShow" + "('" + userAnswer + "', '4')");
                                    } else {
                                        webview.loadUrl("javascript:localTemplate4DxShow" + "('" + userAnswer + "')");
                                    }
                                } else {
                                    webview.loadUrl("javascript:localTemplate4JdShow" + "('-1'" + ", '4')");
                                    webview.loadUrl("javascript:localTemplate4DxShow" + "('')");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
                // The base URL lets relative references in the fetched HTML resolve to files under
                // the app's assets/html folder.
                webview.loadDataWithBaseURL("file:///android_asset/html/", result, "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(String error) {
                // If the page fetch fails, the server is asked once to generate templates and then
                // the fetch is tried again; a fetch or generation that still fails shows its
                // message.
                if (built.add(timuid)) {
                    createTemplateAll(position, timuid, webview);
                } else {
                    Utils.showText(mContext, error);
                }
            }
        });
    }

    /**
     * On success getTimu runs again for the same page and web view; because built already holds
     * this ID, a second fetch failure shows the error instead of asking the server again.
     */
    private void createTemplateAll(final int position, final String timuid, final BridgeWebView webview) {
        MainHttp.createTemplateAll(timuid, new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                getTimu(position, timuid, webview);
            }

            @Override
            public void onFailure(String error) {
                Utils.showText(mContext, error);
            }
        });
    }

    /**
     * Implemented by the host; show is called when the first page finishes loading.
     */
    public interface Callback {
        void show();
    }

    public void onShow() {
        // callback is null until setWebResources has run.
        callback.show();
    }
}
