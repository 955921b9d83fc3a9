/*
 * Exercises the VIP screens under Robolectric: browsing packages, creating an order in MyVipPay,
 * and paying through the Alipay and WeChat SDK classes, whose answers setUp and the tests set. It
 * also covers cancelling, timing out, listing bills, and an outside token that routes buying to
 * WebActivity. Results are checked in on-screen texts, in toasts and in the "vip" part of
 * server.data. openPay opens the second package's order screen, and settlePayThread waits for
 * Alipay's worker thread before settling.
 */
package com.brirora.ldz.shanghai;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brirora.ldz.shanghai.activity.MyVipActivity;
import com.brirora.ldz.shanghai.activity.MyVipBill;
import com.brirora.ldz.shanghai.activity.MyVipPay;
import com.brirora.ldz.shanghai.activity.WebActivity;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.Robo;
import stub.StubServer;
import stub.VipApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        HttpBase.token = "";
        // openPay's order sets this static, and tests hand it to VipApi.payAtProvider to mark that
        // order paid on the server.
        HttpBase.orderId = null;
        PayTask.answer("6001");
        // Starts each test with WeChat reported as not installed, as the first click in
        // weixinPaymentGoesThroughWXPayEntry shows by its "未安装微信" toast.
        WXAPIFactory.standIn(false, -2);
        Robo.login("student01", "123456");
    }

    @Test
    public void browsesOwnedAndOfferedPackages() {
        MyVipActivity vip = Robo.start(MyVipActivity.class, null);
        List<String> texts = Robo.texts(vip);
        assertTrue(texts.contains("数学月卡(2020.04.01 - 2020.05.01)"));
        // The owned monthly package is listed with its date range and with the expired notice.
        assertTrue(texts.contains("套餐已过期，看看其他套餐吧~"));
        assertTrue(texts.contains("数学3次，物理3次，化学3次"));
        assertTrue(texts.contains("数学季卡"));
        // Picking the 全学科 tab swaps the offered list, so the math quarter card disappears.
        Robo.click(vip, "全学科");
        assertTrue(Robo.texts(vip).contains("全学科年卡"));
        assertFalse(Robo.texts(vip).contains("数学季卡"));
    }

    @Test
    public void confirmCreatesOrderWithDetailsAndTimer() {
        MyVipPay pay = openPay();
        List<String> texts = Robo.texts(pay);
        // The prices follow from the discount: 59.90 × 0.8 = 47.92.
        assertTrue(texts.contains("优惠：8.0折"));
        assertTrue(texts.contains("价格：￥59.90"));
        assertTrue(texts.contains("￥47.92"));
        // The 15-minute payment timer has just started, so the remaining time reads 14:xx and
        // begins with "1".
        assertTrue(((TextView) pay.findViewById(R.id.timer)).getText().toString().startsWith("剩余支付时间: 1"));
        assertEquals("unpaid", order().get("status").getAsString());
    }

    @Test
    public void alipayAnswersCancelledByDefaultAndNothingIsOwned() throws Exception {
        MyVipPay pay = openPay();
        Robo.click(pay, "去支付");
        settlePayThread();
        assertEquals("支付已取消，您可以点击【去支付】继续支付！", ShadowToast.getTextOfLatestToast());
        assertEquals("unpaid", order().get("status").getAsString());
        // Cancelling leaves the owned list at the two packages it held before.
        assertEquals(2, vip().getAsJsonArray("owned").size());
    }

    @Test
    public void theAppsWordAlonePaysNothing() throws Exception {
        // Alipay reports paid, but the server's order is still unpaid. The app goes by the server:
        // it shows "订单未支付" and keeps the screen open.
        PayTask.answer("9000");
        MyVipPay pay = openPay();
        Robo.click(pay, "去支付");
        settlePayThread();
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals("unpaid", order().get("status").getAsString());
    }

    @Test
    public void paidAlipayOrderShowsUnderMyPackages() throws Exception {
        PayTask.answer("9000");
        MyVipPay pay = openPay();
        // The order is marked paid on the server before the click, so the app's check afterwards
        // finds it paid.
        VipApi.payAtProvider(HttpBase.orderId);
        Robo.click(pay, "去支付");
        settlePayThread();
        assertEquals("支付成功，套餐已生效！", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // The newly bought quarter card shows on a freshly started package screen with 90 days
        // left.
        assertTrue(Robo.texts(Robo.start(MyVipActivity.class, null)).contains("可免费拍数学题，距离套餐结束还有90天"));
    }

    @Test
    public void weixinPaymentGoesThroughWXPayEntry() {
        MyVipPay pay = openPay();
        Robo.click(pay, "微信支付");
        Robo.click(pay, "去支付");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // WeChat now counts as installed, and the order is paid on the server before the second
        // click.
        WXAPIFactory.standIn(true, 0);
        VipApi.payAtProvider(HttpBase.orderId);
        Robo.click(pay, "去支付");
        Robo.settle();
        // Robo.next gives the screen the click started, the WXPay entry, which finishes itself
        // after reporting.
        Activity entry = Robo.next(pay);
        assertTrue(entry.isFinishing());
        assertEquals("支付成功，套餐已生效！", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals("wx", order().get("payType").getAsString());
    }

    @Test
    public void backAsksThenResumeCancelsTheOpenOrder() {
        // A controller is used instead of Robo.start so that the package screen can be paused and
        // resumed, which is when the open order is expected to be cancelled.
        ActivityController<MyVipActivity> screen = Robolectric.buildActivity(MyVipActivity.class).setup();
        Robo.settle();
        MyVipPay pay = openPay(screen.get());
        pay.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否确认取消订单?", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        // The negative button confirms the cancel here: it closes the pay screen, and the server
        // only shows the order cancelled after the package screen resumes.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertTrue(pay.isFinishing());
        screen.pause().resume();
        Robo.settle();
        assertEquals("cancelled", order().get("status").getAsString());
    }

    @Test
    public void unpaidOrderTimesOutAfter15Minutes() {
        MyVipPay pay = openPay();
        // Advances the main looper 15 × 60 + 1 = 901 s, one second past the payment window.
        ShadowLooper.idleMainLooper(15 * 60 + 1, TimeUnit.SECONDS);
        assertEquals("超时未支付，订单已取消，请重新下单！", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void billsListOrdersAndOpenDetails() {
        MyVipBill bill = Robo.start(MyVipBill.class, null);
        assertTrue(Robo.texts(bill).containsAll(java.util.Arrays.asList("04-01", "10:20", "数学月卡", "-19.90")));
        ListView list = (ListView) bill.findViewById(R.id.listview);
        // Clicks the first bill row, which opens its detail screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        List<String> texts = Robo.texts(Robo.next(bill));
        assertTrue(texts.containsAll(java.util.Arrays.asList("支付宝", "2020.04.01 - 2020.05.01", "2020-04-01 10:20:30")));
    }

    @Test
    public void outsideTokenPaysThroughTheHjyPage() {
        // With this token set in place of the login's, the package screen lists the 和教育 offer
        // instead of the app's own packages.
        HttpBase.token = "hjy-token-0123456789abcdef0123456789";
        MyVipActivity vip = Robo.start(MyVipActivity.class, null);
        assertTrue(Robo.texts(vip).contains("和教育数学包月"));
        Robo.click(vip, "立即购买");
        Robo.settle();
        WebActivity web = Robo.next(vip);
        assertTrue(Robo.texts(web).contains("支付详情"));
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page is opened with the offer's groupBillingId, G025.
        assertTrue(url.contains("groupBillingId=G025"));
    }

    /** From the package screen: the second math package (数学季卡), then 立即购买. */
    private MyVipPay openPay(MyVipActivity vip) {
        GridView grid = (GridView) vip.findViewById(R.id.gridview);
        // Position 1 is the second package in the grid, which the tests' prices and the 90-day
        // check assume.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Robo.click(vip, "立即购买");
        return Robo.next(vip);
    }

    private MyVipPay openPay() {
        return openPay(Robo.start(MyVipActivity.class, null));
    }

    /** Alipay answers on a worker thread: wait until it has posted, then settle. */
    private static void settlePayThread() throws InterruptedException {
        Robo.settle();
        // Polls for at most 300 × 10 ms, about 3 s, while the main looper is idle, that is until
        // the worker has posted its answer. The final settle then runs that answer.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        Robo.settle();
    }

    private com.google.gson.JsonObject vip() {
        return server.data.getAsJsonObject("vip");
    }

    /** The order the test made (the last one). */
    private com.google.gson.JsonObject order() {
        com.google.gson.JsonArray orders = vip().getAsJsonArray("orders");
        // Takes the last order, the one the test made; an empty list would throw here.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }
}
