/*
 * Loads either a practice set or an exam paper from the server, flattens its questions into one
 * list held in the static HttpBase.model, and hands that list to the TestCycle pager. mPosition
 * follows the pager's current page and keys mHashMap, which holds each question's photo paths or
 * uploaded image URLs for the thumbnail grid. Photos for a question are uploaded when the user
 * leaves it, opens the card list, or saves. Saving submits every question whose isRight is set and
 * then finishes. onDestroy clears the static models.
 */
package com.brirora.ldz.shanghai.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.ShortAnswerAdapter;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.GetExampaper;
import com.brirora.ldz.shanghai.model.GetPractice;
import com.brirora.ldz.shanghai.model.TimuInfo;
import com.brirora.ldz.shanghai.utils.GlideCatchUtil;
import com.brirora.ldz.shanghai.utils.ImageUtils;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.brirora.ldz.shanghai.widget.ImageCycle;
import com.brirora.ldz.shanghai.widget.TestCycle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 试卷测试页面 */
public class PaperTest extends BaseActivity implements ShortAnswerAdapter.Callback, TestCycle.Callback {

    /**
     * id is the practice or exam id from the intent. In exam mode, studentExampaperId may be
     * replaced by id when the intent gives 0.
     */
    private int id, studentExampaperId;
    /**
     * path is the file of the most recent camera capture. It is read back in onActivityResult when
     * the camera returns.
     */
    private String name, path, folderPath;
    /**
     * Index of the page the pager is showing. It is the key into mHashMap and the question index
     * used by showPicture, feedBack and onCard.
     */
    private int mPosition = 0;
    /**
     * Maps a question index to its image list. Before upload the entries are local file paths;
     * once showPicture parses an uploaded picture, they are original_url values.
     */
    private HashMap<Integer, ArrayList<String>> mHashMap = new HashMap<Integer, ArrayList<String>>();
    private ShortAnswerAdapter adapter;
    private ImageView loading;
    private TextView title;
    private Button feedBack, takePhoto;
    private TestCycle webview;
    private GridView gridview;
    /**
     * practice selects the practice endpoints and payload rather than the exam ones. canDel is
     * passed to the adapter and is false once a question's photos are uploaded.
     */
    private Boolean practice = true, canDel = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_test);
        // View lookup, folder setup and the network load all happen here, so the pager is empty
        // until the request succeeds.
        getData();
    }


    private void getData() {
        loading = (ImageView) findViewById(R.id.loading);
        title = (TextView) findViewById(R.id.title);
        feedBack = (Button) findViewById(R.id.feedBack);
        takePhoto = (Button) findViewById(R.id.takePhoto);
        webview = (TestCycle) findViewById(R.id.webview);
        gridview = (GridView) findViewById(R.id.gridview);

        // Tapping a thumbnail opens a dialog with an ImageCycle over the current question's image
        // list, starting at the tapped position.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                final CustomDialog dialog = new CustomDialog(PaperTest.this, R.style.DialogActivity);
                dialog.setContentView(R.layout.dialog_image);
                LinearLayout viewGroup = (LinearLayout) dialog.findViewById(R.id.viewGroup);
                ImageCycle infiniteLoopView = (ImageCycle) dialog.findViewById(R.id.ad_view);
                infiniteLoopView.setWebResources(viewGroup, mHashMap.get(mPosition), position);
                dialog.show();
            }
        });

        // Seeds an empty list for question 0, so onActivityResult can add a photo before any page
        // change has created an entry.
        ArrayList<String> mList = new ArrayList<String>();
        mHashMap.put(mPosition, mList);

        // Camera captures are written to this folder. A missing folder is created; an existing one
        // is passed to GlideCatchUtil.deleteFolderFile instead.
        folderPath = Environment.getExternalStorageDirectory() + "/Android/data/com.brirora.ldz.shanghai/images/";
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            GlideCatchUtil.deleteFolderFile(folderPath);
        }

        // id defaults to 0 and practice to true when the extras are absent. name may be null and
        // is then filled from the response.
        name = getIntent().getStringExtra("name");
        id = getIntent().getIntExtra("id", 0);
        studentExampaperId = getIntent().getIntExtra("studentExampaperId", 0);
        practice = getIntent().getBooleanExtra("practice", true);
        TextView namePaper = (TextView) findViewById(R.id.name);
        namePaper.setText(name);
        // The spinner is closed in onSuccess after the pager is set up, or in onFailure.
        AppLoading.show(this);

        if (practice) {
            MainHttp.getPracticeTimuAndAnswer(id, new ResponseHandler() {
                @Override
                public void onSuccess(String json) {
                    // The whole response is also parsed as GetPractice, which here only supplies
                    // the title fallback below.
                    HttpBase.model1 = new Gson().fromJson(json, new TypeToken<GetPractice>() {
                    }.getType());
                    if (TextUtils.isEmpty(name)) {
                        name = HttpBase.model1.practice.practiceName;
                        TextView namePaper = (TextView) findViewById(R.id.name);
                        namePaper.setText(name);
                    }
                    JSONObject object;
                    try {
                        // Concatenates practice.items[].timuInfos[] in item order. For example,
                        // items holding 2 and 3 questions give 5 entries, indexed 0 to 4; these
                        // are the indices used by mPosition, mHashMap and uploadPicture.
                        object = new JSONObject(json).getJSONObject("practice");
                        JSONArray arr = object.getJSONArray("items");
                        JSONArray timuArr = new JSONArray();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONArray timu = arr.getJSONObject(i).getJSONArray("timuInfos");
                            for (int j = 0; j < timu.length(); j++) {
                                timuArr.put(timu.getJSONObject(j));
                            }
                        }
                        // The flat array is wrapped under the key timuInfos so that Gson can map
                        // it onto TimuInfo.
                        JSONObject timuInfos = new JSONObject();
                        timuInfos.put("timuInfos", timuArr);
                        HttpBase.model = new Gson().fromJson(timuInfos.toString(), new TypeToken<TimuInfo>() {
                        }.getType());
                        // true tells TestCycle this is practice mode. Passing this activity makes
                        // it the Callback for show and upload.
                        webview.setWebResources(HttpBase.model, true, name, id, studentExampaperId, PaperTest.this);
                        // The listener keeps the title, the photo grid and the pending upload in
                        // step with the page.
                        webview.mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());
                        title.setText("第1题/共" + webview.model.timuInfos.size() + "题");
                        findViewById(R.id.card).setVisibility(View.VISIBLE);
                        AppLoading.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    showText(error);
                }
            });

        } else {
            // With no studentExampaperId, id is sent in that slot and exampaperId becomes 0. For
            // example, id=42 and studentExampaperId=0 requests (0, 42) and leaves the field at 42,
            // which later goes to submitExampaper and PaperCard.
            int exampaperId = id;
            if (studentExampaperId == 0) {
                studentExampaperId = exampaperId;
                exampaperId = 0;
            }
            MainHttp.getExampaperTimuIdsAndAnswer(exampaperId, studentExampaperId, new ResponseHandler() {

                @Override
                public void onSuccess(String json) {
                    // Same flow as the practice branch, but the data comes from GetExampaper and
                    // the examper key.
                    HttpBase.model2 = new Gson().fromJson(json, new TypeToken<GetExampaper>() {
                    }.getType());
                    if (TextUtils.isEmpty(name)) {
                        name = HttpBase.model2.examper.examperName;
                        TextView namePaper = (TextView) findViewById(R.id.name);
                        namePaper.setText(name);
                    }
                    JSONObject object;
                    try {
                        // Flattens examper.items[].timuInfos[] into one ordered list, as in the
                        // practice branch.
                        object = new JSONObject(json).getJSONObject("examper");
                        JSONArray arr = object.getJSONArray("items");
                        JSONArray timuArr = new JSONArray();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONArray timu = arr.getJSONObject(i).getJSONArray("timuInfos");
                            for (int j = 0; j < timu.length(); j++) {
                                timuArr.put(timu.getJSONObject(j));
                            }
                        }
                        JSONObject timuInfos = new JSONObject();
                        timuInfos.put("timuInfos", timuArr);
                        HttpBase.model = new Gson().fromJson(timuInfos.toString(), new TypeToken<TimuInfo>() {
                        }.getType());
                        // false puts TestCycle into exam mode, with the same question list and
                        // callback wiring as practice.
                        webview.setWebResources(HttpBase.model, false, name, id, studentExampaperId, PaperTest.this);
                        webview.mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());
                        title.setText("第1题/共" + webview.model.timuInfos.size() + "题");
                        findViewById(R.id.card).setVisibility(View.VISIBLE);
                        AppLoading.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    showText(error);
                }
            });
        }
    }

    /* 上传图片 */
    @Override
    public void upload(int position) {
        // Callback entry point. It uploads the given question's photos without submitting.
        uploadPicture(position, false);
    }


    /* 上传图片 */
    private void uploadPicture(final int position, final Boolean save) {
        // An upload starts only when the question has local photos, no stored picture yet, and a
        // non-null isRight. A question that fails these tests keeps upload null, so it is checked
        // again on the next page change.
        try {
            if (HttpBase.model.timuInfos != null) {
                ArrayList<String> mList = mHashMap.get(position);
                String picture = HttpBase.model.timuInfos.get(position).picture;
                String isRight = HttpBase.model.timuInfos.get(position).isRight;
                if (mList != null && mList.size() > 0 && TextUtils.isEmpty(picture) && isRight != null) {
                    // upload "" marks the question as started, so onPageSelected and onCard, which
                    // test for null, do not send it a second time.
                    HttpBase.model.timuInfos.get(position).upload = "";
                    // With save set, the spinner is shown here and closed by the submit callbacks
                    // in onSave, or by a failed upload.
                    if (save) AppLoading.show(this);
                    // Holding the entry lets the failure handler reset this exact question without
                    // indexing HttpBase.model again.
                    final TimuInfo.TimuInfos timu = HttpBase.model.timuInfos.get(position);
                    MainHttp.upload(mList, new ResponseHandler() {
                        @Override
                        public void onSuccess(String json) {
                            try {
                                // The server's picture string is stored. From then on,
                                // isEmpty(picture) is false, so the question is not uploaded
                                // again, and showPicture renders its URLs instead of local files.
                                HttpBase.model.timuInfos.get(position).picture = new JSONObject(json).getString("picture");
                                if (save) {
                                    onSave();
                                } else {
                                    // This refreshes the grid for mPosition, which after a page
                                    // change is the newly shown question rather than the one just
                                    // uploaded.
                                    showPicture();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // Not started after all, so a later page change or save sends it again.
                            timu.upload = null;
                            if (save) {
                                AppLoading.close();
                                showText(error);
                            }
                        }
                    });

                } else if (save) {
                    // Nothing to upload, so the submit goes ahead directly. The spinner shown here
                    // is closed by onSave's callbacks.
                    AppLoading.show(this);
                    onSave();
                }
            }
        } catch (Exception e) {
            // Any exception, such as an index beyond the list, is printed, and nothing is
            // submitted on this call.
            e.printStackTrace();
        }
    }


    /* 题目列表 */
    public void onCard(View v) {
        // Opens the question list with the same extras. Its result comes back through
        // onActivityResult as resultCode 1 (jump to a question) or 2 (finish).
        Intent intent = new Intent(this, PaperCard.class);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        intent.putExtra("studentExampaperId", studentExampaperId);
        intent.putExtra("practice", practice);
        startActivityForResult(intent, 1);
        // Leaving for the card list counts as leaving the question, so its photos are uploaded if
        // not yet started.
        if (HttpBase.model.timuInfos != null && HttpBase.model.timuInfos.get(mPosition).upload == null) {  /*上传图片*/
            uploadPicture(mPosition, false);
        }
    }


    /* 保存 提交答案 */
    public void onSave() {
        // Only questions with a non-null isRight are sent; unanswered ones are left out of
        // answerJson.
        if (practice) {
            List<TimuInfo.TimuInfos> timuInfos = HttpBase.model.timuInfos;
            JSONArray answerJson = new JSONArray();
            for (int i = 0; i < timuInfos.size(); i++) {
                JSONObject obj = new JSONObject();
                String isRight = timuInfos.get(i).isRight;
                try {
                    if (isRight != null) {
                        obj.put("answer", timuInfos.get(i).userAnswer);
                        obj.put("mainKnowledgeId", timuInfos.get(i).mainKnowledgeId);
                        obj.put("timuId", timuInfos.get(i).timuId);
                        // A missing start or end time is replaced with the current time in
                        // milliseconds, sent as a string.
                        obj.put("startTime", timuInfos.get(i).startTime == null ? System.currentTimeMillis() + "" : timuInfos.get(i).startTime);
                        obj.put("endTime", timuInfos.get(i).endTime == null ? System.currentTimeMillis() + "" : timuInfos.get(i).endTime);
                        obj.put("picture", timuInfos.get(i).picture == null ? "" : timuInfos.get(i).picture);
                        obj.put("isRight", timuInfos.get(i).isRight);
                        obj.put("id", timuInfos.get(i).studentPracticeAnswerId);
                        answerJson.put(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // On success the activity closes. On failure it stays open so the user can try again.
            MainHttp.submitPractice(0, id, answerJson.toString(), new ResponseHandler() {
                @Override
                public void onSuccess(String json) {
                    AppLoading.close();
                    showText("保存成功");
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    showText(error);
                }
            });

        } else {
            List<TimuInfo.TimuInfos> timuInfos = HttpBase.model.timuInfos;
            JSONArray answerJson = new JSONArray();
            // The score sums the score of each question whose isRight is exactly "true" and whose
            // score is set. For example, answers "true"/2, "true"/3 and "false"/5 give 5.0.
            Float score = 0f;
            for (int i = 0; i < timuInfos.size(); i++) {
                JSONObject obj = new JSONObject();
                if (timuInfos.get(i).isRight != null) {
                    if (timuInfos.get(i).isRight.equals("true") && timuInfos.get(i).score != null) {
                        score += timuInfos.get(i).score;
                    }
                    try {
                        obj.put("answer", timuInfos.get(i).userAnswer);
                        obj.put("mainKnowledgeId", timuInfos.get(i).mainKnowledgeId);
                        obj.put("score", timuInfos.get(i).score);
                        obj.put("timuId", timuInfos.get(i).timuId);
                        obj.put("startTime", timuInfos.get(i).startTime == null ? System.currentTimeMillis() + "" : timuInfos.get(i).startTime);
                        obj.put("endTime", timuInfos.get(i).endTime == null ? System.currentTimeMillis() + "" : timuInfos.get(i).endTime);
                        obj.put("picture", timuInfos.get(i).picture == null ? "" : timuInfos.get(i).picture);
                        obj.put("isRight", timuInfos.get(i).isRight);
                        // The exam payload uses studentExampaperAnswerId, where the practice
                        // payload uses studentPracticeAnswerId.
                        obj.put("id", timuInfos.get(i).studentExampaperAnswerId);
                        answerJson.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Submitted against studentExampaperId, which may be the id swapped in by getData.
            MainHttp.submitExampaper(0, studentExampaperId, score, answerJson.toString(), new ResponseHandler() {
                @Override
                public void onSuccess(String json) {
                    AppLoading.close();
                    showText("保存成功");
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    AppLoading.close();
                    showText(error);
                }
            });
        }
    }


    /* 弹出对话框 */
    private void saveAnswer() {
        // Confirm uploads the current question's pending photos and then submits; earlier
        // questions rely on uploads already made on page change. Cancel leaves without submitting.
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_save);
        dialog.show();

        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                uploadPicture(mPosition, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }


    /* 返回 */
    public void onBack(View v) {
        // The toolbar back button and the system back key both go through the save prompt rather
        // than closing directly.
        saveAnswer();
    }

    @Override
    public void onBackPressed() {
        saveAnswer();
    }


    /* 反馈 */
    public void feedBack(View v) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        // Reports the question on the current page. template 3 is passed on to FeedbackActivity
        // unchanged.
        intent.putExtra("timuId", webview.model.timuInfos.get(mPosition).timuId);
        intent.putExtra("template", 3);
        startActivity(intent);
    }


    /* 拍照 */
    public void takePhoto(View view) {
        // From Android M, camera permission is requested at runtime. The answer arrives in
        // onRequestPermissionsResult under request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                takePhoto();
            }
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showText("系统相机打开失败");
            }
        }
    }

    private void takePhoto() {
        // A timestamped name gives each capture its own file in folderPath. onActivityResult reads
        // path to find it.
        path = folderPath + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri imageUri = FileProvider.getUriForFile(this, "com.brirora.ldz.shanghai.fileprovider", file);
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            Uri imageUri = Uri.fromFile(file);
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        // The camera reply is told apart from the PaperCard reply by resultCode, not requestCode.
        // RESULT_OK is -1, so it does not collide with 1 or 2.
        startActivityForResult(takeIntent, 1);
    }


    private void showPicture() {
        try {
            // The camera button is shown only for questions whose isShortAnswer is 1.
            int isShortAnswer = HttpBase.model.timuInfos.get(mPosition).isShortAnswer;
            if (isShortAnswer == 1) {
                takePhoto.setVisibility(View.VISIBLE);
            } else {
                takePhoto.setVisibility(View.GONE);
            }
            takePhoto.setEnabled(true);
            ArrayList<String> mList = new ArrayList<String>();
            String picture = HttpBase.model.timuInfos.get(mPosition).picture;
            // A non-empty picture other than "[]" means the photos are already on the server. The
            // camera is hidden, deletion is turned off, and the list is rebuilt from the stored
            // JSON.
            if (!TextUtils.isEmpty(picture) && !picture.equals("[]")) {
                takePhoto.setVisibility(View.GONE);
                canDel = false;
                JSONArray array = new JSONArray(picture.replace("\\", ""));
                // Walks the array backwards, so two stored objects give [url of entry 1, url of
                // entry 0]. The same list object is put on each pass, so the map ends with the
                // full reversed list.
                for (int i = array.length() - 1; i >= 0; i--) {
                    mList.add(array.getJSONObject(i).getString("original_url"));
                    mHashMap.put(mPosition, mList);
                }

            } else {
                if (isShortAnswer == 1) {
                    takePhoto.setVisibility(View.VISIBLE);
                }
                canDel = true;
                // Keeps any local photos already gathered for this question; an empty list is
                // created only for a question with no entry yet.
                if (mHashMap.get(mPosition) == null) {
                    mHashMap.put(mPosition, mList);
                }
            }

            // The adapter is rebuilt on every call, so the grid always reflects
            // mHashMap.get(mPosition) and the current canDel.
            adapter = new ShortAnswerAdapter(this, mHashMap.get(mPosition), this, canDel);
            gridview.setAdapter(adapter);
            if (adapter.getCount() > 0) {
                gridview.setVisibility(View.VISIBLE);
                // Three images is the limit. The camera button is disabled here, and
                // onActivityResult also refuses a fourth photo.
                if (adapter.getCount() == 3) {
                    takePhoto.setEnabled(false);
                }
            } else {
                gridview.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (resultCode == 1) {
            // Jumps to the question chosen in the card list, defaulting to 0. A page change fires
            // onPageSelected, which also uploads the question being left.
            int item = resultIntent.getIntExtra("item", 0);
            webview.mAdvPager.setCurrentItem(item);
        } else if (resultCode == 2) {
            finish();
        } else if (resultCode == RESULT_OK) {
            // A capture is kept only while the question has fewer than three images and
            // compression in place succeeds; it then joins the current question's list.
            if (mHashMap.get(mPosition).size() < 3) {
                if (ImageUtils.compressImage(path, path, 80)) {
                    mHashMap.get(mPosition).add(path);
                    showPicture();
                }
            }
        }
    }


    // 页面切换监听
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            try {
                title.setText("第" + (index + 1) + "题/共" + webview.model.timuInfos.size() + "题");
                // The old index must be saved before mPosition changes, because the grid shows the
                // new page while the upload is for the old one. For example, moving from 2 to 3
                // shows question 3's photos and uploads question 2's.
                int left = mPosition;
                mPosition = index;
                showPicture();
                if (HttpBase.model.timuInfos != null) {
                    // The question just left is uploaded if it has not been started, whichever
                    // way the pager moved (swipe back or a jump from the card list too).
                    if (HttpBase.model.timuInfos.get(left).upload == null) {  /*上传图片*/
                        uploadPicture(left, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 打开页面即加载完成
    @Override
    public void show() {
        // TestCycle callback. It hides the loading image, reveals the feedback button, and draws
        // the grid for the current question.
        loading.setVisibility(View.GONE);
        feedBack.setVisibility(View.VISIBLE);
        showPicture();
    }


    /* 删除图片 */
    @Override
    public void click(final View v) {
        // Asks before deleting. Only local photos are offered for deletion, since canDel is false
        // once a question is uploaded.
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.show();

        Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        TextView notice = (TextView) dialog.findViewById(R.id.notice);

        notice.setText("是否确定删除?");

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The thumbnail's tag holds its index in the current list. remove(Object) then
                // drops the first path equal to the one at that index.
                int position = (int) v.getTag();
                mHashMap.get(mPosition).remove(mHashMap.get(mPosition).get(position));
                showPicture();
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static models so a later screen does not read this paper's questions.
        HttpBase.model = null;
        HttpBase.model1 = null;
        HttpBase.model2 = null;
    }
}
