/*
 * Robolectric tests for the correction tab and its screens, each starting logged in as student01
 * against the stub server. The tests act as the WebView pages: they report progress 100 to mark a
 * page loaded and call bridge handlers where the page would. After each action they check the stub
 * server's stored JSON ("correction" and "home" sections), toasts, dialogs and the next started
 * activity. The practice() and result() helpers build the extras that DzTestActivity and
 * DzTestActivity2 read. Server failures are injected per test with route and routePrefix, which
 * affect only the requests made after them.
 */
package com.brirora.ldz.shanghai;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirora.ldz.shanghai.activity.DzTestActivity;
import com.brirora.ldz.shanghai.activity.DzTestActivity2;
import com.brirora.ldz.shanghai.activity.FeedbackActivity;
import com.brirora.ldz.shanghai.activity.HomeActivity2;
import com.brirora.ldz.shanghai.activity.KnowledgeActivity;
import com.brirora.ldz.shanghai.activity.QuestionRecordActivity;
import com.brirora.ldz.shanghai.activity.ReportActivity;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.WebviewCycle;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Request;
import stub.Robo;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 订正 tab: search records, knowledge points, correction practice, error feedback, reports. */
@RunWith(RobolectricTestRunner.class)
public class CorrectionTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        HttpBase.refresh = true;
        Robo.login("student01", "123456");
    }

    /**
     * Returns the stub's live data section, so it shows records written during the test.
     */
    private JsonObject correction() {
        return server.data.getAsJsonObject("correction");
    }

    private static ShadowWebView page(Activity screen) {
        return shadowOf((BridgeWebView) screen.findViewById(R.id.webview));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void searchRecordsPageByMonthAndOpenTheirQuestions() {
        HomeActivity2 home = Robo.start(HomeActivity2.class, null);
        ListView records = home.findViewById(R.id.listview1);
        // The first page holds 3 records. A month header such as "2018-05(2)" shows the month and
        // its record count, and it is hidden on the second row because that row is in the same
        // month as the row above.
        assertEquals(3, records.getAdapter().getCount());
        View first = records.getAdapter().getView(0, null, records);
        assertEquals("2018-05(2)", text(first, R.id.month));
        assertEquals("已搜到题目", text(first, R.id.timus));
        View second = records.getAdapter().getView(1, null, records);
        assertEquals(View.GONE, second.findViewById(R.id.monthLayout).getVisibility());
        assertEquals("未搜到题目", text(second, R.id.timus));
        assertEquals("2018-04(2)", text(records.getAdapter().getView(2, null, records), R.id.month));
        // scrolled to the end: the next page
        shadowOf(records).getOnScrollListener().onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Robo.settle();
        assertEquals(4, records.getAdapter().getCount());

        // a search that found nothing doesn't open
        records.performItemClick(null, 1, 1);
        assertNull(shadowOf(home).getNextStartedActivity());
        records.performItemClick(null, 0, 0);
        QuestionRecordActivity detail = Robo.next(home);
        // The detail screen gets the record's two question ids and one indicator child for each
        // question.
        assertEquals(Arrays.asList("T1001", "T1002"), ((WebviewCycle) detail.findViewById(R.id.ad_view)).timuId);
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount());

        // feedback on the question shown, as on the search result
        HttpBase.feedbackList = null;
        // With the cached feedback types cleared, the dialog has to fetch them first. A confirm
        // before they arrive sends nothing.
        detail.feedBack(null);
        // confirmed before the types have arrived: nothing is sent yet
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Types are stored by position plus one, so ticking position 1 sends typeId 2. The stored
        // value joins it with searchId 1 and the shown question T1001.
        types.getAdapter().getView(1, null, types).findViewById(R.id.name).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.data.getAsJsonObject("home").getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("2/1/T1001", stored.get("typeId").getAsString() + "/" + stored.get("searchId").getAsString()
                + "/" + stored.get("timuId").getAsString());
    }

    @Test
    public void knowledgePointsBySubjectOpenTheirQuestions() {
        HomeActivity2 home = Robo.start(HomeActivity2.class, null);
        ((RadioButton) home.findViewById(R.id.title2)).setChecked(true);
        // 物理 has no points yet
        home.findViewById(R.id.subject).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.subject2).performClick();
        Robo.settle();
        assertEquals("物理", text(home.getWindow().getDecorView(), R.id.subject));
        assertEquals(View.VISIBLE, home.findViewById(R.id.nodata).getVisibility());

        home.findViewById(R.id.subject).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.subject1).performClick();
        Robo.settle();
        ListView groups = home.findViewById(R.id.listview2);
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.nodata).getVisibility());
        View group = groups.getAdapter().getView(0, null, groups);
        assertEquals("方程与不等式", text(group, R.id.name));
        // The arguments are downTime, eventTime, action, x, y and metaState. A touch-up on the
        // group row expands it.
        group.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The row is rebound with itself as the convertView so that the expanded state becomes
        // visible in the returned view.
        group = groups.getAdapter().getView(0, group, groups);
        assertEquals(View.VISIBLE, group.findViewById(R.id.listview).getVisibility());
        ((ListView) group.findViewById(R.id.listview)).performItemClick(null, 0, 0);

        // This reads the application's started-activity queue, and the point's id 101 travels as
        // the "id" extra.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(101, open.getIntExtra("id", 0));
        KnowledgeActivity point = Robo.start(KnowledgeActivity.class, open);
        assertEquals("第1题/共3题", ((TextView) ((ViewGroup) point.findViewById(R.id.viewGroup)).getChildAt(0)).getText().toString());
        point.feedBack(null);
        Intent feedback = shadowOf(point).getNextStartedActivity();
        assertEquals("T1001", feedback.getStringExtra("timuId"));
        assertEquals(1, feedback.getIntExtra("template", 0));
    }

    /** Acts as the page: it has loaded, then it sends the answer through the bridge. */
    private static void answer(Activity screen, String json) {
        BridgeWebView webview = screen.findViewById(R.id.webview);
        // Progress 100 is the signal that the page has loaded. The bridge call then delivers the
        // JSON as the page would, and idling the main looper runs its handler.
        shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 100);
        webview.callHandler("sendData", json, "");
        ShadowLooper.idleMainLooper();
    }

    private static Intent practice(String similarTimuId, int isShortAnswer) {
        // isShortAnswer 1 selects the photo-answer mode. The other extras identify the search and
        // the source that the correction is recorded against.
        return new Intent().putExtra("timuId", "T1001").putExtra("similarTimuId", similarTimuId)
                .putExtra("isShortAnswer", isShortAnswer).putExtra("searchId", 1)
                .putExtra("source", 6).putExtra("sourceId", 1);
    }

    @Test
    public void practiceGeneratesTheMissingPageJudgesTheAnswerAndRecordsIt() {
        DzTestActivity test = Robo.start(DzTestActivity.class, practice("T1002", 0));
        // T1002's page was missing: generated, then fetched again
        assertTrue(page(test).getLastLoadDataWithBaseURL().data.contains("3x-2=7"));
        // The page for T1002 was missing until the screen asked for it to be generated, and the
        // page data loaded afterwards contains the question.
        assertEquals(0, correction().getAsJsonArray("missingTemplates").size());

        // submitted with no option chosen: wrong
        answer(test, "{\"timuId\":\"T1002\",\"userAnswer\":\"-1\",\"inputAnswer\":\"C\"}");
        assertTrue(test.isFinishing());
        DzTestActivity2 result = Robo.next(test);
        assertEquals(R.drawable.dz_fail, shadowOf(result.findViewById(R.id.image).getBackground()).getCreatedFromResId());
        JsonObject record = correction().getAsJsonArray("corrections").get(0).getAsJsonObject();
        assertEquals("T1002", record.get("similarTimuId").getAsString());
        assertFalse(record.get("isRight").getAsBoolean());

        result.onCollect(null);
        Robo.settle();
        assertEquals(R.drawable.icon_collect1, shadowOf(result.findViewById(R.id.collect).getBackground()).getCreatedFromResId());
        // The collect is stored against the correction record's id, "1".
        assertEquals("1", server.data.getAsJsonObject("home").getAsJsonArray("collects").get(0)
                .getAsJsonObject().get("correctId").getAsString());

        // again: the next question not yet corrected, a short answer
        result.onAgain(null);
        Robo.settle();
        Intent again = shadowOf(result).getNextStartedActivity();
        // "Again" moves to T1003, the next similar question not yet corrected, which is a
        // short-answer question.
        assertEquals("T1003", again.getStringExtra("similarTimuId"));
        assertEquals(1, again.getIntExtra("isShortAnswer", 0));
    }

    private static Intent result(String similarTimuId, String answer, ArrayList<String> photos) {
        return new Intent().putExtra("timuId", "T1001").putExtra("similarTimuId", similarTimuId)
                .putExtra("answer", answer).putExtra("isShort", !photos.isEmpty()).putExtra("searchId", 1)
                .putExtra("source", 6).putExtra("sourceId", 1).putStringArrayListExtra("mList", photos);
    }

    @Test
    public void practicePagesThatCannotBeHadEndTheLoadingWithAMessage() {
        AppLoading.close(); // the shared loading dialog, left open by an earlier screen
        // T1009 is gone from the server: its page and generating it both fail
        Robo.start(DzTestActivity.class, practice("T1009", 0));
        assertEquals("题目不存在", ShadowToast.getTextOfLatestToast());
        // Each failure path must close the loading dialog as well as show its message.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // generating succeeds but the page still can't be had: generated once, then the failure
        server.routePrefix("/version5/template2/", req -> StubServer.notFound());
        Robo.start(DzTestActivity.class, practice("T1002", 0));
        assertEquals(0, correction().getAsJsonArray("missingTemplates").size());
        assertEquals("您的网络不给力", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resultPagesThatCannotBeHadEndTheLoadingWithAMessage() {
        AppLoading.close();
        Robo.start(DzTestActivity2.class, result("T1009", "A", new ArrayList<String>()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The same check for the result screen's page prefix.
        server.routePrefix("/version5/template4/", req -> StubServer.notFound());
        Robo.start(DzTestActivity2.class, result("T1002", "A", new ArrayList<String>()));
        assertEquals("您的网络不给力", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theResultPageGetsTheAnswerAsGiven() throws Exception {
        DzTestActivity2 result = Robo.start(DzTestActivity2.class, result("T1002", "y'=2x", new ArrayList<String>()));
        BridgeWebView webview = result.findViewById(R.id.webview);
        shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 100);
        String call = shadowOf(webview).getLastLoadedUrl();
        // The last load is a javascript: call, and the argument literal lies between the function
        // name with its opening parenthesis and the final ")". Parsing it inside a JSON array
        // undoes its escaping, so "y'=2x" must come back with the apostrophe intact.
        String literal = call.substring("javascript:localTemplate4DxShow(".length(), call.length() - 1);
        assertEquals("y'=2x", new JSONArray("[" + literal + "]").getString(0));
    }

    @Test
    public void aFailedUploadOrRecordIsShown() throws Exception {
        server.route("/lesprint/api/upload", req -> StubServer.fail(1, "上传失败"));
        File photo = File.createTempFile("answer", ".jpg");
        // The upload needs a real file, and three bytes are enough.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Robo.start(DzTestActivity2.class, result("T1003", "0", new ArrayList<>(Arrays.asList(photo.getPath()))));
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        server.route("/lesprint/api/correct/commitCorrect", req -> StubServer.fail(1, "保存失败"));
        Robo.start(DzTestActivity2.class, result("T1002", "A", new ArrayList<String>()));
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortAnswerTakesAtMostThreePhotosAndUploadsThem() throws Exception {
        DzTestActivity test = Robo.start(DzTestActivity.class, practice("T1003", 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BridgeWebView webview = test.findViewById(R.id.webview);
        shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 100);
        for (int i = 0; i < 3; i++) {
            // The camera permission was granted above, so each call adds one photo. Three photos
            // fill the limit and disable the take-photo button.
            Robo.photo(test);
        }
        GridView grid = test.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        assertFalse(test.findViewById(R.id.takePhoto).isEnabled());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
        // Confirming the delete drops the count to 2 and enables the button again.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(test.findViewById(R.id.takePhoto).isEnabled());

        answer(test, "{\"timuId\":\"T1003\",\"userAnswer\":\"0\",\"inputAnswer\":\"0\"}");
        DzTestActivity2 result = Robo.next(test);
        assertEquals(R.drawable.dz_success, shadowOf(result.findViewById(R.id.image).getBackground()).getCreatedFromResId());
        assertEquals(2, ((GridView) result.findViewById(R.id.gridview)).getAdapter().getCount());
        String picture = correction().getAsJsonArray("corrections").get(0).getAsJsonObject().get("picture").getAsString();
        // The number of pieces minus one counts the occurrences. For example, "a original_url b
        // original_url c" splits into 3 pieces, which means 2 uploaded photos.
        assertEquals(2, picture.split("original_url").length - 1);
    }

    @Test
    public void errorFeedbackNeedsATypeAndIsStored() {
        FeedbackActivity feedback = Robo.start(FeedbackActivity.class,
                new Intent().putExtra("timuId", "T1002").putExtra("template", 2));
        GridView grid = feedback.findViewById(R.id.gridview);
        // The feedback screen offers 4 problem types.
        assertEquals(4, grid.getAdapter().getCount());
        feedback.feedback(null);
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(null, 0, 0);
        // Positions 0 and 2 are stored as typeId "1,3", and the template extra 2 is stored with
        // them.
        grid.performItemClick(null, 2, 2);
        ((EditText) feedback.findViewById(R.id.content)).setText("答案应为C");
        feedback.feedback(null);
        Robo.settle();
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        JsonObject stored = correction().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("1,3", stored.get("typeId").getAsString());
        assertEquals("2", stored.get("template").getAsString());
    }

    @Test
    public void reportsFromTheTabAndFromAMessage() throws Exception {
        HomeActivity2 home = Robo.start(HomeActivity2.class, null);
        home.onReport(null);
        ReportActivity report = Robo.next(home);
        // The day report is the default tab, and switching to the second tab loads the week report
        // with the same deviceId.
        assertTrue(page(report).getLastLoadedUrl().endsWith("/dayReport?deviceId=" + MainHttp.deviceId));
        ((RadioButton) report.findViewById(R.id.title2)).setChecked(true);
        assertTrue(page(report).getLastLoadedUrl().endsWith("/weekReport?deviceId=" + MainHttp.deviceId));

        report = Robo.start(ReportActivity.class, new Intent().putExtra("type", 3).putExtra("typeId", 3));
        String url = page(report).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/monthReport?deviceId=" + MainHttp.deviceId + "&monthReportId=3"));
        // what the page shows there (the WebView loads nothing here): May 2018's two searches
        String html = MyApplication.okHttpClient.newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(html, html.contains("月报 2018-05-01 ~ 2018-05-31") && html.contains("搜题 2 次"));
    }
}
