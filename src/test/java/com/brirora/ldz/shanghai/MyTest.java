/*
 * Robolectric tests that drive the 我的 tab screens against a stub server. Each test starts from
 * setUp, which takes a fresh server from Robo and logs student01 in. It then starts activities,
 * acts on their views or handlers, and checks both what the screens show and what the server's
 * data JSON holds afterwards. Robo.start opens an activity, Robo.next takes the one that activity
 * started, and Robo.settle is called after each action that reaches the server and before anything
 * is asserted. The helpers at the end read texts, build list rows, fetch the latest popup and find
 * records in the server's "my" object.
 */
package com.brirora.ldz.shanghai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirora.ldz.shanghai.activity.AboutActivity;
import com.brirora.ldz.shanghai.activity.HelpActivity;
import com.brirora.ldz.shanghai.activity.HelpActivity2;
import com.brirora.ldz.shanghai.activity.HelpActivity3;
import com.brirora.ldz.shanghai.activity.HelpActivity4;
import com.brirora.ldz.shanghai.activity.HomeActivity3;
import com.brirora.ldz.shanghai.activity.ListMessage;
import com.brirora.ldz.shanghai.activity.MyCollection;
import com.brirora.ldz.shanghai.activity.MyCollection2;
import com.brirora.ldz.shanghai.activity.PaperTest;
import com.brirora.ldz.shanghai.activity.ReportActivity;
import com.brirora.ldz.shanghai.activity.SetupActivity;
import com.brirora.ldz.shanghai.activity.WebActivity;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.widget.SwipeListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.Robo;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab: its header and entries, messages, collections, help and feedback, settings. */
@RunWith(RobolectricTestRunner.class)
public class MyTest {

    /**
     * Stub server of the current test; its data JSON is read directly to check what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is taken before login, so the login goes to this instance; tests that add
        // routes add them on it.
        server = Robo.server();
        Robo.login("student01", "123456");
    }

    @Test
    public void tabShowsNameAndRedDotsOpensEntriesAndExitsOnSecondBack() {
        // The header shows the nickname of student01, and both the message and practice red dots
        // are visible for this user's data.
        HomeActivity3 home = Robo.start(HomeActivity3.class, null);
        assertEquals("张小明", text(home, R.id.NickName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.isMessage).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.isPractice).getVisibility());
        // Handlers are called with a null view throughout, so each one must work without the
        // clicked view.
        home.onMessage(null);
        assertEquals(ListMessage.class, Robo.next(home).getClass());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast and leaves the activity running; the same
        // ACTION_DOWN event sent again right after finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void messagesOpenTheirPaperOrReportAndAreMarkedReadOrDeleted() {
        ListMessage messages = Robo.start(ListMessage.class, null);
        ListView list = messages.findViewById(R.id.listview);
        // The stub holds four messages for this user; row 0 is a weekly practice notice and row 2
        // leads to a report.
        assertEquals(4, list.getCount());
        assertEquals("新的每周一练：第一周 方程与三角形", text(row(list, 0), R.id.title));
        // Clicking row 0 opens PaperTest for paper id 1, and the server then holds message 4 with
        // status true, so row 0 carries message id 4.
        list.performItemClick(null, 0, 0);
        Robo.settle();
        Intent paper = shadowOf(messages).getNextStartedActivity();
        assertEquals(PaperTest.class.getName(), paper.getComponent().getClassName());
        assertEquals(1, paper.getIntExtra("id", 0));
        assertTrue(message(4).get("status").getAsBoolean());
        // Row 2 opens ReportActivity with type 1 instead of a paper.
        list.performItemClick(null, 2, 2);
        Robo.settle();
        Intent report = shadowOf(messages).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(1, report.getIntExtra("type", 0));

        // a left swipe on a row uncovers its read / delete part
        View second = list.getChildAt(1);
        // A swipe from x=300 to x=20, 5px below the second row's top; a full left swipe must leave
        // the row scrolled by exactly its right-side width.
        swipe(list, second.getTop() + 5, 300, 20);
        assertEquals(((SwipeListView) list).getRightViewWidth(), second.getScrollX());
        // item_txt1 is the read action: after settling, a freshly built row 1 no longer shows it.
        row(list, 1).findViewById(R.id.item_txt1).performClick();
        Robo.settle();
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_txt1).getVisibility());
        // Delete only asks; the request goes out when the dialog's positive button is pressed.
        row(list, 1).findViewById(R.id.item_txt2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        // The list view is looked up again after the reload. Message 3 is now gone from the server
        // data, so row 1 held message 3.
        list = messages.findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        assertEquals(null, message(3));
    }

    @Test
    public void collectionFiltersBySubjectAndDropsAQuestionUncollectedOnItsPage() {
        for (String timuId : new String[]{"T1001", "T2701"}) {
            // Two questions are collected through MainHttp before the screen opens, with a settle
            // after each.
            MainHttp.timuCollect(1, timuId, 0, 0, Robo.ignore());
            Robo.settle();
        }
        MyCollection collection = Robo.start(MyCollection.class, null);
        ListView list = collection.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        assertEquals("物理", text(row(list, 0), R.id.subjectName));
        // 物理, 数学, then 物理 again: each pick lists its subject and closes the popup
        for (int subject : new int[]{R.id.subject27, R.id.subject25, R.id.subject27}) {
            collection.findViewById(R.id.subject).performClick();
            popup().findViewById(subject).performClick();
            Robo.settle();
            // Each subject pick must close the popup, checked on the application's latest popup
            // window.
            assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        }
        list = collection.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        assertEquals("物理", text(collection, R.id.subject));
        assertEquals("物理", text(row(list, 0), R.id.subjectName));
        // popWindow is called directly, and subject0 is checked without a click. Setting the radio
        // button alone must therefore reload the list with every subject.
        collection.popWindow(null);
        ((RadioButton) popup().findViewById(R.id.subject0)).setChecked(true);
        Robo.settle();
        list = collection.findViewById(R.id.listview);

        // Row 1's picture starts MyCollection2. The intent is started by hand so that the page's
        // result can be fed back with it.
        row(list, 1).findViewById(R.id.picture).performClick();
        Intent open = shadowOf(collection).getNextStartedActivity();
        MyCollection2 page = Robo.start(MyCollection2.class, open);
        assertEquals(View.VISIBLE, page.findViewById(R.id.video).getVisibility());
        // onCollect uncollects the shown question. Going back must finish the page and return a
        // result that makes the list drop that row. One question is then left both in the list and
        // in home.collects.
        page.onCollect(null);
        page.onBackPressed();
        Robo.settle();
        assertTrue(page.isFinishing());
        // Robolectric does not deliver results by itself, so the page's code and intent are handed
        // to the list with the original request intent.
        shadowOf(collection).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Robo.settle();
        list = collection.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        assertEquals(1, server.data.getAsJsonObject("home").getAsJsonArray("collects").size());
    }

    @Test
    public void aCollectedPageThatStaysMissingIsBuiltOnceThenItsFailureShown() {
        MainHttp.timuCollect(1, "T1002", 0, 0, Robo.ignore());
        Robo.settle();
        // A one-slot array, so the route lambda can count build requests.
        int[] builds = new int[1];
        // Every /version5/tag/ page answers not found, so the page of T1002 never appears however
        // often it is fetched.
        server.routePrefix("/version5/tag/", req -> StubServer.notFound());
        server.route("/lesprint/api/uploadTemplate/createTemplateAll", req -> {
            builds[0]++;
            return StubServer.ok();
        });
        // Opening the list leads to exactly one build for the missing page, and then the network
        // failure toast.
        Robo.start(MyCollection.class, null);
        assertEquals(1, builds[0]);
        assertEquals("您的网络不给力", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReusedRowShowsItsOwnQuestionWhenTheEarlierRowsPageArrivesLate() {
        for (String timuId : new String[]{"T1002", "T1001"}) {
            MainHttp.timuCollect(1, timuId, 0, 0, Robo.ignore());
            Robo.settle();
        }
        // missingTemplates is the stub's list of question ids without a page; it is changed in
        // place, and T1002 is removed so the first listing finds its page.
        JsonArray missing = server.data.getAsJsonObject("correction").getAsJsonArray("missingTemplates");
        missing.remove(new JsonPrimitive("T1002"));
        ListView list = Robo.start(MyCollection.class, null).findViewById(R.id.listview);
        // T1002's page missing now: it comes late, after a build and a second fetch
        missing.add("T1002");
        // A view is built for row 1 (T1002, whose page now needs a build and a second fetch) and
        // at once reused for row 0 (T1001). After settling, it must still show T1001's equation
        // and not T1002's late page.
        View view = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, view, list);
        Robo.settle();
        String shown = shadowOf((BridgeWebView) view.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("2x+3=7"));
    }

    @Test
    public void helpTopicIsMarkedSolvedAndFeedbackGoesUpWithAPicture() throws Exception {
        HelpActivity help = Robo.start(HelpActivity.class, null);
        ListView topics = help.findViewById(R.id.listview);
        // The help list has three topics; topic 1 asks how to switch accounts.
        assertEquals(3, topics.getCount());
        topics.performItemClick(null, 1, 1);
        HelpActivity3 topic = Robo.next(help);
        assertEquals("如何切换账号？", text(topic, R.id.title));
        // finish(null) is the topic's handler: besides closing the page, it must set solved to 1
        // on help entry 1 in the server data.
        topic.finish(null);
        Robo.settle();
        assertTrue(topic.isFinishing());
        assertEquals(1, my().getAsJsonArray("help").get(1).getAsJsonObject().get("solved").getAsInt());

        help.feedback(null);
        HelpActivity2 types = Robo.next(help);
        ListView list = types.findViewById(R.id.listview);
        assertEquals("产品建议", text(row(list, 1), R.id.title));
        list.performItemClick(null, 1, 1);
        HelpActivity4 form = Robo.next(types);
        // Sending with no content only shows a toast asking for a description.
        form.feedback(null);
        assertEquals("请描述具体问题", ShadowToast.getTextOfLatestToast());
        GridView grid = form.findViewById(R.id.gridview);
        // Cell 0 of the picture grid starts a picker. Returning a photo Uri as RESULT_OK grows the
        // grid from 1 to 2 cells.
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        assertEquals(2, ((GridView) form.findViewById(R.id.gridview)).getCount());
        ((EditText) form.findViewById(R.id.content)).setText("希望增加英语");
        form.feedback(null);
        Robo.settle();
        assertEquals("您的反馈信息已提交", ShadowToast.getTextOfLatestToast());
        // The stored feedback carries type id 2 for the second type row and a picture count of 1.
        JsonObject sent = my().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("2", sent.get("feedbackTypeId").getAsString());
        assertEquals(1, sent.get("pictures").getAsInt());
    }

    @Test
    public void settingsLeadToAboutAndItsTerms() {
        HomeActivity3 home = Robo.start(HomeActivity3.class, null);
        home.onSetup(null);
        SetupActivity setup = Robo.next(home);
        setup.onAbout(null);
        AboutActivity about = Robo.next(setup);
        // The version text keeps a leading space before v1.0.
        assertEquals(" v1.0", text(about, R.id.version));
        // UseAP opens WebActivity with the title 使用条款 passed as an extra.
        about.UseAP(null);
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("使用条款", terms.getStringExtra("title"));
    }

    private static void swipe(View view, float y, float fromX, float toX) {
        // Sends a down at fromX, a move every 40px while x stays at or above toX, then an up at
        // toX, all at height y with event times 0, 10 and 20. For example, 300 to 20 gives eight
        // moves, 300, 260, …, 20, then the up at 20.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (float x = fromX; x >= toX; x -= 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static String text(Activity activity, int id) {
        // Fails with a cast or null error if the id is absent or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        // Builds a new row view with nothing to reuse. Clicks on it act on that detached view, not
        // on the one shown in the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** A picture file as the gallery would hand it back. */
    static Uri photo() throws Exception {
        // A 40x30 bitmap is compressed to JPEG at quality 90 into a temp file in the app cache,
        // and returned as a file Uri.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private View popup() {
        // Content of the last popup window shown anywhere in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private JsonObject my() {
        return server.data.getAsJsonObject("my");
    }

    private JsonObject message(int id) {
        // Linear search of my.messages by id; returns null when no message has that id, which the
        // delete check relies on.
        for (com.google.gson.JsonElement e : my().getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
