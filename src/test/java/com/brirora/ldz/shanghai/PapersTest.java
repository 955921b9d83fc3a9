/*
 * Robolectric tests of the paper flow against a fresh stub server with student01 logged in. The
 * flow covers the hub lists, taking a paper in PaperTest, the PaperCard answer card and submit,
 * PaperReport, and review in PaperAnalysis. Questions live in BridgeWebView pages. The tests find
 * those pages by walking the view tree, act as a page by calling its sendData handler or reporting
 * progress 100, and read what each page loaded through getLastLoadDataWithBaseURL. Answers and
 * photos reach HttpBase.model.timuInfos, and on save or submit they reach papers.sheets in the
 * server data. Sheets are keyed as practice/S20180001/1 or exam/S20180001/501, and the report and
 * review tests read them back.
 */
package com.brirora.ldz.shanghai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.activity.DzTestActivity;
import com.brirora.ldz.shanghai.activity.MyTestActivity;
import com.brirora.ldz.shanghai.activity.MyTestActivity2;
import com.brirora.ldz.shanghai.activity.MyTestActivity3;
import com.brirora.ldz.shanghai.activity.PaperAnalysis;
import com.brirora.ldz.shanghai.activity.PaperCard;
import com.brirora.ldz.shanghai.activity.PaperReport;
import com.brirora.ldz.shanghai.activity.PaperTest;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.model.TimuInfo;
import com.brirora.ldz.shanghai.widget.AnalysisCycle;
import com.brirora.ldz.shanghai.widget.TestCycle;
import com.brirora.ldz.shanghai.widget.WebviewCycle;
import com.brirora.ldz.shanghai.widget.WebviewCycleData;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.Robo;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weekly practices and teacher papers: lists, taking, answer card, report, review. */
@RunWith(RobolectricTestRunner.class)
public class PapersTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.login("student01", "123456");
    }

    @Test
    public void listsShowRedDotsAndStatusAndOpenThePaper() {
        MyTestActivity hub = Robo.start(MyTestActivity.class, null);
        // Both red dots on the hub are visible for this user's data.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.is_practice).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.is_exampaper).getVisibility());
        hub.test1(null);
        MyTestActivity2 practices = Robo.next(hub);
        ListView list = practices.findViewById(R.id.listview);
        // Status labels are written vertically, one character per line; row 0 is not practiced yet
        // and row 1 is unfinished.
        assertEquals("未\n练\n习", text(list, 0, R.id.status));
        assertEquals("未\n完\n成", text(list, 1, R.id.status));
        list.performItemClick(null, 1, 1);
        Intent take = shadowOf(practices).getNextStartedActivity();
        assertEquals(PaperTest.class.getName(), take.getComponent().getClassName());
        assertEquals(2, take.getIntExtra("id", 0));

        hub.test2(null);
        MyTestActivity3 papers = Robo.next(hub);
        list = papers.findViewById(R.id.listview);
        assertEquals("七年级数学单元测试", text(list, 0, R.id.name));
        // A teacher paper opens with studentExampaperId 501 and practice false. The default of
        // true in getBooleanExtra makes the false check meaningful.
        list.performItemClick(null, 0, 0);
        take = shadowOf(papers).getNextStartedActivity();
        assertEquals(501, take.getIntExtra("studentExampaperId", 0));
        assertEquals(false, take.getBooleanExtra("practice", true));
    }

    @Test
    public void takingAPracticeWithAPhotoSavesAndResumes() throws Exception {
        PaperTest test = Robo.start(PaperTest.class, paper(true));
        assertEquals("第1题/共3题", ((TextView) test.findViewById(R.id.title)).getText().toString());
        // Each answer moves the pager on, so after two answers the title reads question 3 of 3.
        answer(test, "T1001", "B", "B");
        answer(test, "T1002", "A", "C");
        assertEquals("第3题/共3题", ((TextView) test.findViewById(R.id.title)).getText().toString());
        // short answer: photo, then self-marked right; the photo goes up when it is answered
        Robo.photo(test);
        // Robo.photo adds one picture to question 3's grid before that question is answered.
        assertEquals(1, ((GridView) test.findViewById(R.id.gridview)).getAdapter().getCount());
        // Answering the last question opens the answer card.
        answer(test, "T1003", "0", "0");
        assertEquals(PaperCard.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());

        // Back asks whether to save. Confirming shows the saved toast, finishes, and stores status
        // 1 with the photo's original_url in the practice sheet.
        test.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(test.isFinishing());
        JsonObject sheet = sheet("practice/S20180001/1");
        assertEquals(1, sheet.get("status").getAsInt());
        assertTrue(sheet.toString().contains("original_url"));

        // Reopening the same practice restores the saved state into HttpBase.model: the first
        // answer B, the second marked wrong, and the third's uploaded picture.
        PaperTest again = Robo.start(PaperTest.class, paper(true));
        assertEquals("B", HttpBase.model.timuInfos.get(0).userAnswer);
        assertEquals("false", HttpBase.model.timuInfos.get(1).isRight);
        assertTrue(HttpBase.model.timuInfos.get(2).picture.contains("original_url"));
        again.onCard(null);
        PaperCard card = Robo.next(again);
        // Card row 1 is the solution section with one question. Its cell is numbered 3, continuing
        // after the two choice questions.
        assertEquals("二、解答题 (1题)", text(card.findViewById(R.id.listview), 1, R.id.name));
        View cell = cell(card.findViewById(R.id.listview), 1, 0);
        assertEquals("3", ((TextView) cell.findViewById(R.id.timuSort)).getText().toString());
    }

    @Test
    public void cardJumpsToAQuestionAndSubmitsAfterAskingAboutTheUnanswered() {
        PaperTest test = Robo.start(PaperTest.class, paper(false));
        answer(test, "T1001", "B", "B");
        answer(test, "T1002", "A", "C");
        test.onCard(null);
        Intent cardIntent = shadowOf(test).getNextStartedActivity();
        PaperCard card = Robo.start(PaperCard.class, cardIntent);
        ListView sections = card.findViewById(R.id.listview);
        // Section 0 lists the two choice questions, worth 10 in total.
        assertEquals("一、选择题 (2题,共10分)", text(sections, 0, R.id.name));
        GridView grid = sections.getAdapter().getView(0, null, sections).findViewById(R.id.gridview);
        // Clicking cell 0 finishes the card. Handing its result back with code 1 moves the test to
        // question 1.
        grid.performItemClick(null, 0, 0);
        assertTrue(card.isFinishing());
        shadowOf(test).receiveResult(cardIntent, 1, shadowOf(card).getResultIntent());
        assertEquals("第1题/共3题", ((TextView) test.findViewById(R.id.title)).getText().toString());

        test.onCard(null);
        card = Robo.next(test);
        // Submit starts disabled and is enabled only after time passes; idling the main looper for
        // 3 seconds is enough here.
        assertTrue(!card.findViewById(R.id.submit).isEnabled());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        card.findViewById(R.id.submit).performClick();
        // the third question is unanswered: dialog_commit asks first
        assertEquals(null, sheet("exam/S20180001/501"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Submitting sets result 2 on the card and opens the report. It stores a score of 5: one
        // of the two choice questions, worth 10 together, is right.
        assertEquals(2, shadowOf(card).getResultCode());
        assertEquals("5", sheet("exam/S20180001/501").get("score").getAsString());
        assertEquals(PaperReport.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSubmitThatFailsCanBeSentAgain() throws Exception {
        PaperTest test = Robo.start(PaperTest.class, paper(false));
        test.onCard(null);
        PaperCard card = Robo.next(test);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The submit endpoint answers 500 with an empty body.
        server.route("/lesprint/api/exampaper/submitExampaper", req -> new StubServer.Reply(500, "text/plain", new byte[0]));
        card.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        assertEquals("您的网络不给力", ShadowToast.getTextOfLatestToast());
        // After the failure the button is enabled again, so the same card can send once more.
        assertTrue(card.findViewById(R.id.submit).isEnabled());
        Robo.server(); // the network is back
        // The login is repeated against the new server before resending.
        Robo.login("student01", "123456");
        card.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPhotoUploadOnSaveIsShownAndTheQuestionLeftBackwardSendsItLater() throws Exception {
        PaperTest test = Robo.start(PaperTest.class, paper(true));
        answer(test, "T1001", "B", "B");
        answer(test, "T1002", "A", "C");
        answer(test, "T1003", "0", "0");
        // Question 3 is answered first, and its photo is added afterwards. The upload endpoint is
        // then made to fail before saving.
        assertEquals(PaperCard.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        Robo.photo(test);
        server.route("/lesprint/api/upload", req -> new StubServer.Reply(500, "text/plain", new byte[0]));
        test.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        // A failed upload during save shows the network toast, closes the dialog, and keeps the
        // test open.
        assertEquals("您的网络不给力", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!test.isFinishing());
        // the network is back: swiping back to question 2 sends the photo of question 3
        Robo.server();
        ((TestCycle) test.findViewById(R.id.webview)).mAdvPager.setCurrentItem(1);
        Robo.settle();
        // Moving the pager to index 1, question 2, must upload question 3's photo. String.valueOf
        // keeps the check working while picture is still null.
        assertTrue(String.valueOf(HttpBase.model.timuInfos.get(2).picture).contains("original_url"));
    }

    @Test
    public void reportShowsScoreRankAndKnowledgePoints() {
        submitExam();
        // The report for paper 501 after submitExam shows score 5, rank 1, 50% beaten, a class
        // average of 2.5 and a card of 3 questions.
        PaperReport report = Robo.start(PaperReport.class, paper(false));
        List<String> texts = Robo.texts(report);
        assertTrue(texts.contains("5"));
        assertTrue(texts.contains("1\n\n班级排名"));
        assertTrue(texts.contains("50%\n\n击败人数"));
        assertTrue(texts.contains("2.5\n\n班级平均分"));
        assertTrue(texts.contains("答题卡 (3题)"));
        // The first row of each of the three lists is checked: knowledge point name, loss rate and
        // difficulty.
        assertEquals("三角形", text(report.findViewById(R.id.listview1), 0, R.id.name));
        assertEquals("失分率 50%", text(report.findViewById(R.id.listview2), 0, R.id.value));
        assertEquals("难度 3.0", text(report.findViewById(R.id.listview3), 0, R.id.value));
        assertEquals("一、选择题 (2题,共10分)", text(report.findViewById(R.id.listview), 0, R.id.name));
    }

    @Test
    public void reportShowsEverySectionAndBlindSpotAndASecondSectionCellOpensItsQuestion() {
        // Both choice questions are wrong with score 0. The blind spot list, between the 知识盲点 and
        // 难点 labels in screen text order, must then show both knowledge points at 100% loss.
        MainHttp.submitExampaper(1, 501, 0f, "[{\"timuId\":\"T1001\",\"answer\":\"A\",\"isRight\":\"false\"},"
                + "{\"timuId\":\"T1002\",\"answer\":\"A\",\"isRight\":\"false\"}]", Robo.ignore());
        Robo.settle();
        PaperReport report = Robo.start(PaperReport.class, paper(false));
        List<String> texts = Robo.texts(report);
        assertTrue(texts.toString(), texts.contains("二、解答题 (1题,共10分)"));
        assertEquals("[知识盲点, 一元一次方程, 失分率 100%, 三角形, 失分率 100%]",
                texts.subList(texts.indexOf("知识盲点"), texts.indexOf("难点")).toString());
        ListView sections = report.findViewById(R.id.listview);
        // getChildAt(1) is the second section row as laid out on screen. Its first cell opens
        // PaperAnalysis at question 3 once the pages report loaded.
        GridView grid = sections.getChildAt(1).findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PaperAnalysis review = Robo.next(report);
        loaded(review);
        assertEquals("第3题/共3题", ((TextView) review.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void reviewOpensAtTheAskedQuestionAndHandsOff() throws Exception {
        // Practice 1 is submitted with answer -1 for T1003 and one picture entry, given as a JSON
        // string nested inside the answer JSON.
        MainHttp.submitPractice(1, 1, "[{\"timuId\":\"T1001\",\"answer\":\"B\"},{\"timuId\":\"T1003\",\"answer\":\"-1\","
                + "\"picture\":\"[{\\\"original_url\\\":\\\"o.jpg\\\",\\\"tailor_url\\\":\\\"t.jpg\\\"}]\"}]", Robo.ignore());
        Robo.settle();
        PaperReport report = Robo.start(PaperReport.class, paper(true));
        assertEquals("练习报告", ((TextView) report.findViewById(R.id.title)).getText().toString());
        ListView sections = report.findViewById(R.id.listview);
        ((GridView) sections.getAdapter().getView(1, null, sections).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        PaperAnalysis review = Robo.next(report);
        loaded(review);
        assertEquals("第3题/共3题", ((TextView) review.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((GridView) review.findViewById(R.id.gridview)).getAdapter().getCount());
        review.findViewById(R.id.feedback).performClick();
        assertEquals("T1003", shadowOf(review).getNextStartedActivity().getStringExtra("timuId"));
        // Collect toggles: the first tap adds T1003 to home.collects and the second removes it.
        review.findViewById(R.id.collect).performClick();
        Robo.settle();
        assertTrue(collects().contains("T1003"));
        review.findViewById(R.id.collect).performClick();
        Robo.settle();
        assertTrue(!collects().contains("T1003"));
        Thread.sleep(600); // a quick second tap is ignored
        review.findViewById(R.id.tests).performClick();
        Robo.settle();
        assertEquals(DzTestActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        // The same wait before the video tap. The video intent carries the question's video code
        // V1003 and source 3.
        Thread.sleep(600);
        review.findViewById(R.id.video).performClick();
        Intent video = shadowOf(review).getNextStartedActivity();
        assertEquals("V1003", video.getStringExtra("vid"));
        assertEquals(3, video.getIntExtra("source", 0));
    }

    @Test
    public void aPaperPageThatStaysMissingIsBuiltOnceThenItsFailureShown() {
        // Records the timu_id of every build request while every template3 page answers not found.
        List<String> builds = new ArrayList<>();
        server.routePrefix("/version5/template3/", req -> StubServer.notFound());
        server.route("/lesprint/api/uploadTemplate/createTemplateAll", req -> {
            builds.add(req.get("timu_id"));
            return StubServer.ok();
        });
        Robo.start(PaperTest.class, paper(true));
        assertTrue(!builds.isEmpty());
        // No question is built twice, so the set of ids is as large as the list. After the builds,
        // the still missing pages end in the network toast.
        assertEquals(new HashSet<>(builds).size(), builds.size());
        assertEquals("您的网络不给力", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagersBuiltInCodeLoadTheirQuestions() {
        MyTestActivity host = Robo.start(MyTestActivity.class, null);
        // Hand-built data for the single question T1001 with Type 3. Each list holds one entry for
        // it, and isCollected maps position 0.
        WebviewCycleData data = new WebviewCycleData();
        data.timuId = new ArrayList<>(Arrays.asList("T1001"));
        data.videoCode = new ArrayList<>(Arrays.asList("V1001"));
        data.answer = new ArrayList<>(Arrays.asList("B"));
        data.isCollect = new ArrayList<>(Arrays.asList("true"));
        data.isRight = new ArrayList<>(Arrays.asList("true"));
        data.subjectId = new ArrayList<>(Arrays.asList(25));
        data.isCollected = new HashMap<>();
        data.isCollected.put(0, true);
        data.Type = 3;
        AnalysisCycle review = new AnalysisCycle(host);
        // The three pagers are built outside any layout, with throwaway buttons and no-op
        // callbacks. After settling, each must have loaded T1001's page, which contains 2x+3=7.
        review.setWebResources(data, new Button(host), new Button(host), new Button(host), 0, 2, 501, () -> { });
        WebviewCycle record = new WebviewCycle(host);
        record.setWebResources(data, new LinearLayout(host), new Button(host), new Button(host), new Button(host), () -> { });
        TimuInfo paper = new TimuInfo();
        paper.timuInfos = new ArrayList<>(Arrays.asList(new TimuInfo.TimuInfos()));
        paper.timuInfos.get(0).timuId = "T1001";
        TestCycle take = new TestCycle(host);
        take.setWebResources(paper, true, "第一周 方程与三角形", 1, 0, new TestCycle.Callback() {
            public void upload(int position) {
            }

            public void show() {
            }
        });
        Robo.settle();
        for (View cycle : new View[]{review, record, take}) {
            BridgeWebView page = pages(cycle, new ArrayList<BridgeWebView>()).get(0);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("2x+3=7"));
        }
    }

    /** Intent of the list row of practice 1 or teacher paper 101 (studentExampaperId 501). */
    private static Intent paper(boolean practice) {
        // Extras match what the lists pass: id 1 or 101, and studentExampaperId 0 for a practice.
        Intent intent = new Intent();
        intent.putExtra("name", practice ? "第一周 方程与三角形" : "七年级数学单元测试");
        intent.putExtra("id", practice ? 1 : 101);
        intent.putExtra("studentExampaperId", practice ? 0 : 501);
        intent.putExtra("practice", practice);
        return intent;
    }

    /** Teacher paper 501 submitted with the first question right, the second wrong, the third left out. */
    private void submitExam() {
        // A score of 5 out of the choice section's 10; T1003 is left out of the answer JSON.
        MainHttp.submitExampaper(1, 501, 5f, "[{\"timuId\":\"T1001\",\"answer\":\"B\",\"isRight\":\"true\"},"
                + "{\"timuId\":\"T1002\",\"answer\":\"A\",\"isRight\":\"false\"}]", Robo.ignore());
        Robo.settle();
    }


    private String collects() {
        return server.data.getAsJsonObject("home").getAsJsonArray("collects").toString();
    }

    private JsonObject sheet(String key) {
        // Returns null when nothing was saved under the key, which the pre-confirm submit check
        // relies on.
        return server.data.getAsJsonObject("papers").getAsJsonObject("sheets").getAsJsonObject(key);
    }

    /** Acts as the page of that question: answers it through the bridge. */
    private static void answer(Activity activity, String timuId, String userAnswer, String inputAnswer) {
        for (BridgeWebView page : pages(activity.getWindow().getDecorView(), new ArrayList<BridgeWebView>())) {
            // A page is picked by the timuId:'…' text in its loaded HTML, so every page holding
            // that question receives the answer.
            if (shadowOf(page).getLastLoadDataWithBaseURL().data.contains("timuId:'" + timuId + "'")) {
                page.callHandler("sendData", "{\"timuId\":\"" + timuId + "\",\"userAnswer\":\"" + userAnswer
                        + "\",\"inputAnswer\":\"" + inputAnswer + "\"}", "");
            }
        }
        Robo.settle();
    }

    /** Acts as the pages finishing loading. */
    private static void loaded(Activity activity) {
        for (BridgeWebView page : pages(activity.getWindow().getDecorView(), new ArrayList<BridgeWebView>())) {
            // Progress 100 on each page's chrome client reports the page as finished, and the
            // settle that follows lets the activity act on it.
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        }
        Robo.settle();
    }

    /**
     * Depth-first walk that adds every BridgeWebView in tree order and does not look inside a
     * BridgeWebView's own children.
     */
    private static List<BridgeWebView> pages(View view, List<BridgeWebView> into) {
        if (view instanceof BridgeWebView) {
            into.add((BridgeWebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pages(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static String text(ListView list, int row, int id) {
        // Builds a fresh row view for the position and reads a TextView from it, whatever the list
        // currently shows.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The number cell of a section row of an answer card. */
    private static View cell(ListView list, int row, int position) {
        GridView grid = list.getAdapter().getView(row, null, list).findViewById(R.id.gridview);
        // The cell is built fresh from the grid adapter of a freshly built section row.
        return grid.getAdapter().getView(position, null, grid);
    }
}
