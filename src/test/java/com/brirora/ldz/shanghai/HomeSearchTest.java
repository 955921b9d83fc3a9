/*
 * Robolectric tests for the photo-search tab, run against the stub server after a real login
 * through LoginActivity in setUp. The search() and photo() helpers walk home, CameraActivity and
 * ShowActivity through their taps. The page() helper acts as a question page finishing its load
 * and returns the HTML it was given. Each test then checks the stub server's stored JSON, dialogs,
 * toasts and the next started activity. setUp also clears the token and cached feedback types and
 * grants the camera permission, so every test starts from the same login.
 */
package com.brirora.ldz.shanghai;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.activity.CameraActivity;
import com.brirora.ldz.shanghai.activity.HomeActivity1;
import com.brirora.ldz.shanghai.activity.LoginActivity;
import com.brirora.ldz.shanghai.activity.LoginHeEdu;
import com.brirora.ldz.shanghai.activity.ShowActivity;
import com.brirora.ldz.shanghai.activity.UnityActivity2;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.widget.WebviewCycle;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.Robo;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        HttpBase.token = "";
        HttpBase.feedbackList = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robo.start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.Login_Id)).setText("student01");
        ((EditText) login.findViewById(R.id.Login_PassWord)).setText("123456");
        login.findViewById(R.id.Btn_Login).performClick();
        Robo.settle();
    }

    @Test
    public void photoSearchShowsQuestionPagesToCollectPracticeAndWatch() throws Exception {
        ShowActivity show = search(Robo.start(HomeActivity1.class, null));
        assertTrue(page(show, 0).contains("解方程 2x+3=7"));
        // Robo.texts gathers the screen's visible texts, and these include the tab numbers and the
        // practice and video buttons.
        assertTrue(Robo.texts(show).containsAll(Arrays.asList("1", "2", "8", "订正练习", "视频讲解")));
        JsonObject record = last(server.data.getAsJsonObject("correction").getAsJsonArray("searches"));
        // The search record lists the found question ids in order, starting with T1001.
        assertTrue(record.get("timuIds").getAsString().startsWith("T1001,T1002,T1003"));

        show.findViewById(R.id.collect).performClick();
        Robo.settle();
        assertEquals("T1001", last(home("collects")).get("timuId").getAsString());
        // The first tap on collect stores the question in two lists, the second with source "3".
        // The second tap removes the collect again.
        assertEquals("3", last(home("sysCollects")).get("source").getAsString());
        show.findViewById(R.id.collect).performClick();
        Robo.settle();
        assertEquals(0, home("collects").size());

        show.findViewById(R.id.tests).performClick();
        Robo.settle();
        assertEquals("T1002", shadowOf(show).getNextStartedActivity().getStringExtra("similarTimuId"));
        // A second tap that comes quickly after the first is ignored, so the test waits before
        // tapping video.
        Thread.sleep(600); // a pause between taps (a quick second tap is ignored)
        show.findViewById(R.id.video).performClick();
        assertEquals("V1001", shadowOf(show).getNextStartedActivity().getStringExtra("vid"));
    }

    @Test
    public void questionPagesThatCannotBeHadEndTheLoadingWithAMessage() {
        // Every question page under this prefix is not found, so the load has to fail, close the
        // loading dialog and show the network message.
        server.routePrefix("/version5/template1/", req -> StubServer.notFound());
        search(Robo.start(HomeActivity1.class, null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您的网络不给力", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsATypeTicked() {
        ShowActivity show = search(Robo.start(HomeActivity1.class, null));
        page(show, 0);
        show.findViewById(R.id.feedback).performClick();
        Robo.settle();
        // The feedback dialog is not the latest one shown, so the one before it is taken.
        Dialog dialog = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        ListView list = dialog.findViewById(R.id.listview);
        // Position 2 is stored as typeId "3", and confirming with no type ticked only shows the
        // reminder.
        list.getAdapter().getView(2, null, list).findViewById(R.id.name).performClick();
        dialog.findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertEquals("3", last(home("feedbacks")).get("typeId").getAsString());
    }

    @Test
    public void backAfterSearchReportsTheFirstQuestionUnlessOneWasUsed() {
        ShowActivity show = search(Robo.start(HomeActivity1.class, null));
        page(show, 0);
        show.onBackPressed();
        Robo.settle();
        assertTrue(show.isFinishing());
        // Back is pressed after the question page was shown and before any action, so the first
        // question is stored as the search's relevance.
        assertEquals("T1001", last(server.data.getAsJsonObject("correction").getAsJsonArray("searches")).get("relevance").getAsString());
    }

    @Test
    public void searchWithoutResultOrSession() {
        // no question of 化学: the no-data view, and the loading dialog closes
        ShowActivity show = photo(new Intent().putExtra("subjectId", 28));
        assertTrue(Robo.texts(show).contains("没有找到相关题目"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // logged out meanwhile
        server.sessions.clear();
        show = photo(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录过期，请重新登录。", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(shadowOf(show).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
    }

    @Test
    public void freeSearchesAreCountedPerSubject() {
        JsonArray searches = server.data.getAsJsonObject("correction").getAsJsonArray("searches");
        // no subject asked: each counts against its first question's, 数学
        for (int i = 0; i < 3; i++) {
            // Three free searches use up the day's quota for that subject, which the remaining
            // counts show as 3 minus 3, that is 0 for 数学.
            photo(null);
        }
        ShowActivity show = photo(new Intent().putExtra("subjectId", 25));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("今日免费搜题次数已用完，开通会员可不限次数搜题", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(Robo.texts(Robo.next(show)).contains("数学0次，物理3次，化学3次"));
        // Another subject still has its quota left, and its search is recorded with that
        // subjectId.
        photo(new Intent().putExtra("subjectId", 27));
        assertEquals("27", last(searches).get("subjectId").getAsString());
        // a current package lifts the limit of its own subject only
        JsonObject chemistry = new JsonObject();
        chemistry.addProperty("studentId", "S20180001");
        chemistry.addProperty("subjectName", "化学");
        // A null endTime is what makes the package current.
        chemistry.add("endTime", com.google.gson.JsonNull.INSTANCE);
        server.data.getAsJsonObject("vip").getAsJsonArray("owned").add(chemistry);
        int count = searches.size();
        photo(new Intent().putExtra("subjectId", 25));
        // The record count stays the same, so subject 25 is still blocked. The added package
        // lifted the limit only for its own subject.
        assertEquals(count, searches.size());
    }

    @Test
    public void hjyTabNotesExpiryAsksSubjectAndBackLeaves() {
        LoginHeEdu heEdu = Robo.start(LoginHeEdu.class, null);
        WebView web = heEdu.findViewById(R.id.webview);
        // This acts as the login page redirecting to its callback with a code, which the screen
        // uses to log in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://edu.10086.cn/oauth/callback?code=hjy-code-1");
        Robo.settle();
        HomeActivity1 home = Robo.start(HomeActivity1.class, null);
        assertEquals("您的全学科体验套餐已于2020.05.01到期", ShadowToast.getTextOfLatestToast());
        Robo.click(home, "拍照搜题");
        Dialog subjects = ShadowDialog.getLatestDialog();
        ListView list = subjects.findViewById(R.id.listview);
        // After the tap, a dialog asks for a subject first. Item 0 sends subjectId 25 to the
        // camera screen.
        assertEquals("物理", list.getAdapter().getItem(1));
        list.performItemClick(null, 0, 0);
        CameraActivity camera = Robo.next(home);
        assertEquals(25, camera.getIntent().getIntExtra("subjectId", 0));
        Robo.click(camera, "拍照");
        ShowActivity show = Robo.next(camera);
        page(show, 0);
        assertTrue(Robo.texts(show).containsAll(Arrays.asList("1", "5")));
        assertFalse(Robo.texts(show).contains("6"));
        // For this login, one back press finishes home and clears the token.
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        assertEquals("", HttpBase.token);
    }

    @Test
    public void backWithoutTokenNeedsASecondPress() {
        HomeActivity1 home = Robo.start(HomeActivity1.class, null);
        android.view.KeyEvent back = new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK);
        // The first press only shows a toast, and a second press is needed to finish.
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void versionCheckOffersTheDownload() {
        HomeActivity1 home = Robo.start(HomeActivity1.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The stub reports version 1.1, and confirming the dialog starts a view intent with the
        // download address as its data.
        assertEquals("发现新版本1.1，是否更新？", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("https://api.lesson.example/download/lechongci-1.1.apk", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void arScanLogsInAgainOnReturn() {
        HomeActivity1 home = Robo.start(HomeActivity1.class, null);
        Robo.click(home, "AR扫描");
        Intent ar = shadowOf(home).getNextStartedActivityForResult().intent;
        UnityActivity2 unity = Robo.start(UnityActivity2.class, ar);
        // The session ends while the AR screen is open, and returning to home with RESULT_CANCELED
        // has to log in again, which creates a new session for S20180001.
        server.sessions.clear();
        unity.findViewById(R.id.finish).performClick();
        assertTrue(unity.isFinishing());
        shadowOf(home).receiveResult(ar, Activity.RESULT_CANCELED, null);
        Robo.settle();
        assertEquals("S20180001", server.sessions.values().iterator().next());
    }

    /** Takes a photo from the tab and opens the search result. */
    static ShowActivity search(HomeActivity1 home) {
        Robo.click(home, "拍照搜题");
        // The next started activity is the camera intent that the tab produced.
        return photo(shadowOf(home).getNextStartedActivity());
    }

    private static ShowActivity photo(Intent intent) {
        CameraActivity camera = Robo.start(CameraActivity.class, intent);
        Robo.click(camera, "拍照");
        return Robo.next(camera);
    }

    /** Acts as the question page of that tab, loaded to the end; returns its HTML. */
    static String page(ShowActivity show, int index) {
        WebviewCycle cycle = show.findViewById(R.id.ad_view);
        // Each child of the cycle's pager holds the WebView for one question, picked here by
        // index.
        WebView web = cycle.mAdvPager.getChildAt(index).findViewById(R.id.webview);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        Robo.settle();
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private JsonArray home(String list) {
        return server.data.getAsJsonObject("home").getAsJsonArray(list);
    }

    private static JsonObject last(JsonArray list) {
        // Returns the most recently stored entry, which belongs to the action just made.
        return list.get(list.size() - 1).getAsJsonObject();
    }

}
