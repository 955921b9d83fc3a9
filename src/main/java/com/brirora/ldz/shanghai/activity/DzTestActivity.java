/*
 * Practice screen that shows one similar question in a bridged WebView and hands the answer on to
 * DzTestActivity2. onCreate reads ids from the intent, empties the image folder, shows a loader
 * and fetches the question template. A failed fetch triggers one server-side generation and one
 * retry. The page posts its answer through the "sendData" bridge handler, which grades it and
 * forwards every id together with the photo paths. For short-answer questions the user can take up
 * to three camera photos, which are compressed in place, listed in a grid, and can be viewed or
 * deleted.
 */
package com.brirora.ldz.shanghai.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.ShortAnswerAdapter;
import com.brirora.ldz.shanghai.http.ContentHandler;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.jsbridge.CallBackFunction;
import com.brirora.ldz.shanghai.jsbridge.DefaultHandler;
import com.brirora.ldz.shanghai.model.SendData;
import com.brirora.ldz.shanghai.utils.GlideCatchUtil;
import com.brirora.ldz.shanghai.utils.ImageUtils;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.brirora.ldz.shanghai.widget.ImageCycle;

import java.io.File;
import java.util.ArrayList;

public class DzTestActivity extends BaseActivity implements ShortAnswerAdapter.Callback {
    private BridgeWebView webview;
    private String folderPath;
    private String path;
    private Bitmap bitmap;
    /**
     * Paths of compressed photos in capture order. The list is capped at three by disabling the
     * photo button, and it is passed on to DzTestActivity2.
     */
    private ArrayList<String> mList = new ArrayList<>();
    private ShortAnswerAdapter adapter;
    private String timuId;
    private String similarTimuId;
    /**
     * source, sourceId and searchId are only carried through to DzTestActivity2; a missing extra
     * becomes 0.
     */
    private int source;
    private int sourceId;
    /**
     * 1 marks a short-answer question, which shows the photo button once the page has loaded.
     */
    private int isShortAnswer;
    private GridView gridview;
    private Boolean isCollect = false;
    private int searchId;
    /**
     * Set just before the single generation attempt, so a fetch failure calls createTemplateAll at
     * most once per activity.
     */
    private boolean generated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dztest);

        timuId = getIntent().getStringExtra("timuId");
        similarTimuId = getIntent().getStringExtra("similarTimuId");
        source = getIntent().getIntExtra("source", 0);
        sourceId = getIntent().getIntExtra("sourceId", 0);
        searchId=getIntent().getIntExtra("searchId",0);
        isShortAnswer = getIntent().getIntExtra("isShortAnswer", 0);
        isCollect = getIntent().getBooleanExtra("isCollect", false);

        //获取图片保存地址
        folderPath = Environment.getExternalStorageDirectory() + "/Android/data/com.brirora.ldz.shanghai/images/";

        //清空缓存图片
        File files = new File(folderPath);
        // Creates the folder when it is missing. Otherwise it is cleared through GlideCatchUtil
        // before any photo is taken, so photos from an earlier question are not listed.
        if (!files.exists()) {
            files.mkdirs();
        } else {
            GlideCatchUtil.deleteFolderFile(folderPath);

        }
        webview = (BridgeWebView) findViewById(R.id.webview);
        webview.setDefaultHandler(new DefaultHandler());

        //加载提示
        AppLoading.show(this);
        // Progress 100 is the only point that closes the loader and reveals the feedback button
        // and, for short answers, the photo button. A load that never completes leaves them
        // hidden.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    AppLoading.close();
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    findViewById(R.id.feedBack).setVisibility(View.VISIBLE);
                    if (isShortAnswer == 1) {
                        findViewById(R.id.takePhoto).setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // The page shown, and generated when the fetch fails, is that of similarTimuId.
        getTimu(similarTimuId, webview);

        // The page sends JSON that is parsed into SendData. userAnswer "-1" means unanswered and
        // counts as wrong, and "0" means a short answer and counts as right. Any other value is
        // compared with inputAnswer; for example, "B" against "C" is wrong. isShort stays true for
        // both "-1" and "0".
        webview.registerHandler("sendData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Boolean isRight = true;
                Boolean isShort = true;
                SendData mSendData = new Gson().fromJson(data, new TypeToken<SendData>() {
                }.getType());
                String userAnswer = mSendData.userAnswer;
                String inputAnswer = mSendData.inputAnswer;
                // This local shadows the field, so the id passed on is the one the page reports,
                // not the one from the intent.
                String similarTimuId = mSendData.timuId;
                if (userAnswer.equals("-1")) {
                    //未作答
                    isRight = false;
                } else if (userAnswer.equals("0")) {
                    //简答题
                    isShort = true;
                    isRight = true;
                } else {
                    //选择题和判断正误
                    isShort = false;
                    if (!userAnswer.equals(inputAnswer)) {
                        //错题
                        isRight = false;
                    }
                }

                Intent intent = new Intent(getApplicationContext(), DzTestActivity2.class);
                intent.putExtra("timuId", timuId);
                intent.putExtra("similarTimuId", similarTimuId);
                intent.putExtra("isCollect", isCollect);
                intent.putExtra("searchId", searchId);
                intent.putExtra("answer", userAnswer);
                intent.putExtra("isRight", isRight);
                intent.putExtra("source", source);
                intent.putExtra("sourceId", sourceId);
                intent.putExtra("isShort", isShort);
                intent.putStringArrayListExtra("mList", mList);
                startActivity(intent);
                // Finishing here keeps Back from the result screen from returning to the answered
                // question.
                finish();
            }
        });
    }

    //获取题目
    private void getTimu(final String timuid, final BridgeWebView webview) {
        // The URL is built from the field similarTimuId, not from the timuid argument; timuid is
        // used only for template generation.
        String timuUrl = "https://templates.example/version5/template2/" + similarTimuId + ".html";
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String content) {
                // The asset base URL lets relative references in the template resolve to files
                // under assets/html.
                webview.loadDataWithBaseURL("file:///android_asset/html/", content, "text/html", "utf-8", null);
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String message) {
                // A failed fetch asks the server to generate the template and then fetches again,
                // once; a second failure ends the loading with the message.
                if (generated) {
                    AppLoading.close();
                    showText(message);
                } else {
                    generated = true;
                    createTemplateAll(timuid, webview);
                }
            }
        });
    }

    //生成模板数据
    private void createTemplateAll(final String timuid, final BridgeWebView webview) {
        // On success it fetches again. The generated flag, already set, turns a second fetch
        // failure into a message instead of another generation.
        MainHttp.createTemplateAll(timuid, new ResponseHandler() {
            @Override
            public void onSuccess(String content) {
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
     * Public with a View parameter, which is the signature an android:onClick layout attribute
     * needs. It opens feedback for the shown question with template 2.
     */
    public void feedBack(View v) {
        Intent intent = new Intent(DzTestActivity.this, FeedbackActivity.class);
        intent.putExtra("timuId", similarTimuId);
        intent.putExtra("template", 2);
        startActivity(intent);
    }

    public void takePhoto(View v) {
        // Runtime permission is needed only from Android 6.0 (M); request code 1 ties the request
        // to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = DzTestActivity.this.checkSelfPermission(Manifest.permission.CAMERA);
            if (check != PackageManager.PERMISSION_GRANTED) {
                //申请获取权限
                DzTestActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA,}, 1);
            } else {
                takePhoto();
            }
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            // Only the first result is checked, which is the one for CAMERA, the only permission
            // requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showText("系统相机打开失败");
            }
        }
    }

    private void takePhoto() {
        // A timestamped name gives each capture its own file. path is kept in a field because the
        // camera's result intent does not carry it.
        path = folderPath + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.
                    getUriForFile(DzTestActivity.this,
                            "com.brirora.ldz.shanghai.fileprovider", file));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is treated as a capture into path, and requestCode is not checked.
        // Compression overwrites the file at quality 80, and the photo is added only if that
        // succeeds.
        if (resultCode == Activity.RESULT_OK) {
            //压缩图片
            if (ImageUtils.compressImage(path, path, 80)) {
                mList.add(path);
                // The third photo disables the button, which keeps the list at three or fewer.
                if (mList.size() == 3) {
                    findViewById(R.id.takePhoto).setEnabled(false);
                }
                // The adapter and grid are built when the list reaches one entry, either the first
                // photo or the first after everything was deleted. Any larger size only refreshes
                // the adapter.
                if (mList.size() == 1) {
                    adapter = new ShortAnswerAdapter(DzTestActivity.this, mList, DzTestActivity.this, true);
                    gridview = (GridView) findViewById(R.id.gridview);
                    gridview.setVisibility(View.VISIBLE);
                    gridview.setAdapter(adapter);
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            CustomDialog dialog = new CustomDialog(DzTestActivity.this, R.style.DialogActivity);
                            dialog.setContentView(R.layout.dialog_image);
                            LinearLayout viewGroup = (LinearLayout) dialog.findViewById(R.id.viewGroup);
                            ImageCycle imageCycle = (ImageCycle) dialog.findViewById(R.id.ad_view);
                            // Passes the full list and the tapped position to ImageCycle, so the
                            // dialog opens on the tapped photo.
                            imageCycle.setWebResources(viewGroup, mList, position);
                            dialog.show();
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void click(final View v) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.show();

        final Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
        notice.setText("是否确定删除?");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                int position = (int) v.getTag();
                // Removes by value, the first path equal to the one at position. Any delete
                // re-enables the photo button because the list is then below three, and an empty
                // list hides the grid.
                mList.remove(mList.get(position));
                adapter.notifyDataSetChanged();
                findViewById(R.id.takePhoto).setEnabled(true);
                if (mList.size()==0){
                    gridview.setVisibility(View.GONE);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is detached from its parent and JavaScript is turned off before destroy;
            // any exception during teardown is printed and ignored.
            final ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearHistory();
            webview.removeAllViews();
            webview.destroy();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
