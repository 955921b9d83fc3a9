/*
 * Every route registered here reads and changes the arrays under data.vip, so they share one store
 * with the rest of the server and are rebuilt with it on reset; register also empties the static
 * providerPaid set. An order moves from unpaid to cancelled through cancelOrder, or to paid
 * through callBack, which then appends an owned entry copying the order's student, channel, name,
 * subject and dates. payMoney and cancelOrder act only on the caller's own unpaid order, through
 * withOrder. createOrder numbers an order as O, today's date in basic ISO form, then the order
 * count plus one padded to three digits, so the first order in an empty list ends in 001.
 * myPackage adds each owned package's overdue flag and the free searches HomeApi reports per
 * subject.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import stub.StubServer.Req;

/**
 * Stand-in endpoints for VIP packages, orders and payment, from the "vip" section of the data:
 * packages (app) and hjyPackages (和教育, with a token), owned packages and orders per student.
 * createOrder makes an unpaid order; callBack reports it paid, and its package owned, only when a
 * test has said the payment service took the money ({@link #payAtProvider}): the app's word alone
 * pays nothing. A first 和教育 login gives the trial package ({@link #grantTrial}); nothing else grants one.
 * The free searches left are HomeApi's rule.
 */
public class VipApi {
    static final String API = LoginApi.API;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    /** Orders the payment service (Alipay / WeChat) has been paid for: only tests add to it. */
    private static final Set<String> providerPaid = new HashSet<>();

    /** For tests: the payment service has taken the money for this order. */
    public static void payAtProvider(String orderId) {
        providerPaid.add(orderId);
    }

    static void register(StubServer s) {
        providerPaid.clear();
        s.route(API + "package/packageList", req -> s.withStudent(req, student -> {
            boolean more = req.get("subjectType").equals("more");
            JsonArray list = new JsonArray();
            for (JsonElement e : vip(s).getAsJsonArray("packages")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("subjectType").getAsString().equals(more ? "more" : "one")
                        && (more || p.get("subjectId").getAsInt() == req.getInt("subjectId", -1))) {
                    list.add(p);
                }
            }
            return StubServer.list(list);
        }));
        s.route(API + "package/packageHjyList", req -> s.withStudent(req, student -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : vip(s).getAsJsonArray("hjyPackages")) {
                if (e.getAsJsonObject().get("subjectId").getAsInt() == req.getInt("subjectId", -1)) {
                    list.add(e);
                }
            }
            return StubServer.list(list);
        }));
        s.route(API + "package/myPackage", req -> s.withStudent(req, student -> myPackage(s, student, "app")));
        s.route(API + "package/myPackageHjy", req -> s.withStudent(req, student -> myPackage(s, student, "hjy")));
        s.route(API + "hjy/payPackage", req -> s.withStudent(req, student -> {
            JsonObject p = StubServer.find(vip(s).getAsJsonArray("hjyPackages"), "groupBillingId", req.get("groupBillingId"));
            if (p == null) {
                return StubServer.fail(1, "套餐不存在");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("redirectUrl", "https://api.lesson.example/lesprint/hjy/pay?groupBillingId="
                    + req.get("groupBillingId") + "&studentId=" + student.get("id").getAsString());
            return StubServer.ok(reply);
        }));
        s.route(API + "hjy/expirePackage", req -> s.withStudent(req, student -> {
            // 和教育 packages that have ended or end within 3 days
            for (JsonObject p : owned(s, student, "hjy")) {
                String end = p.get("endTime").getAsString();
                if (!LocalDate.parse(end, DAY).isAfter(LocalDate.now().plusDays(3))) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("content", "您的" + p.get("name").getAsString()
                            + (overdue(p) ? "已于" : "将于") + end + "到期");
                    return StubServer.ok(reply);
                }
            }
            return StubServer.fail(1, "没有到期的套餐");
        }));
        s.route(API + "order/createOrder", req -> s.withStudent(req, student -> {
            JsonArray packages = vip(s).getAsJsonArray("packages");
            JsonObject p = req.getInt("packageId", 0) > 0
                    ? StubServer.find(packages, "packageId", req.get("packageId"))
                    : StubServer.find(packages, "packageActivityId", req.get("packageActivityId"));
            if (p == null) {
                return StubServer.fail(1, "套餐不存在");
            }
            JsonArray orders = vip(s).getAsJsonArray("orders");
            LocalDate today = LocalDate.now();
            JsonObject order = new JsonObject();
            order.addProperty("orderId", "O" + today.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", orders.size() + 1));
            order.addProperty("studentId", student.get("id").getAsString());
            order.addProperty("channel", "app");
            order.add("packageId", p.get("packageId"));
            order.add("name", p.get("name"));
            order.add("subjectName", p.get("subjectName"));
            order.add("payMoney", p.get("payMoney"));
            order.addProperty("startTime", today.format(DAY));
            order.addProperty("endTime", today.plusDays(p.get("days").getAsInt()).format(DAY));
            order.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            order.addProperty("payType", "");
            order.addProperty("status", "unpaid");
            orders.add(order);
            JsonObject reply = new JsonObject();
            for (String field : new String[]{"orderId", "startTime", "endTime"}) {
                reply.add(field, order.get(field));
            }
            return StubServer.ok(reply);
        }));
        s.route(API + "order/noPayOrder", req -> s.withStudent(req, student -> {
            String orderId = "0";
            for (JsonObject o : orders(s, student)) {
                if (o.get("status").getAsString().equals("unpaid")) {
                    orderId = o.get("orderId").getAsString();
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("orderId", orderId);
            return StubServer.ok(reply);
        }));
        s.route(API + "order/cancelOrder", req -> withOrder(s, req, order -> {
            order.addProperty("status", "cancelled");
            return StubServer.ok();
        }));
        s.route(API + "order/payMoney", req -> withOrder(s, req, order -> {
            double asked;
            try {
                asked = Double.parseDouble(req.get("payMoney"));
            } catch (NumberFormatException e) {
                asked = -1;
            }
            if (Math.abs(asked - order.get("payMoney").getAsDouble()) > 0.005) {
                return StubServer.fail(1, "支付金额有误");
            }
            String orderId = order.get("orderId").getAsString();
            JsonObject reply = new JsonObject();
            if (req.get("payType").equals("wx_app")) {
                reply.addProperty("appid", "WX_APP_ID_PLACEHOLDER");
                reply.addProperty("partnerid", "stand-in");
                reply.addProperty("package", "Sign=WXPay");
                reply.addProperty("prepayid", "wx" + orderId);
                reply.addProperty("noncestr", Integer.toHexString(orderId.hashCode()));
                reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign is only the hex string hash of "wx" plus the order id, not the
                // signature over the reply fields made with a merchant key that WeChat Pay's app
                // payment expects, so it fills that slot but would not pass a real check.
                reply.addProperty("sign", Integer.toHexString(("wx" + orderId).hashCode()));
            } else if (req.get("payType").equals("alipay_app")) {
                // This order string carries no sign or app id, unlike the signed order string
                // Alipay's app payment takes; it holds only the order id, the amount to two
                // decimals and the package name.
                reply.addProperty("body", "out_trade_no=" + orderId + "&total_amount="
                        + String.format("%.2f", asked) + "&subject=" + order.get("name").getAsString());
            } else {
                return StubServer.fail(1, "不支持的支付方式");
            }
            return StubServer.ok(reply);
        }));
        s.route(API + "callback/callBack", req -> {
            JsonObject student = s.student(req);
            if (student == null) {
                return StubServer.notLoggedIn();
            }
            JsonObject order = StubServer.find(vip(s).getAsJsonArray("orders"), "orderId", req.get("orderId"));
            if (order == null || !order.get("studentId").equals(student.get("id"))) {
                return StubServer.fail(1, "订单不存在");
            }
            if (order.get("status").getAsString().equals("paid")) {
                return StubServer.ok();
            }
            if (!providerPaid.contains(req.get("orderId"))) {
                return StubServer.fail(1, "订单未支付");
            }
            order.addProperty("status", "paid");
            order.addProperty("payType", req.get("payType").replace("_app", ""));
            JsonObject owned = new JsonObject();
            for (String field : new String[]{"studentId", "channel", "name", "subjectName", "startTime", "endTime"}) {
                owned.add(field, order.get(field));
            }
            vip(s).getAsJsonArray("owned").add(owned);
            return StubServer.ok();
        });
        s.route(API + "order/myOrder", req -> s.withStudent(req, student -> myOrder(s, student, "app")));
        s.route(API + "order/myOrderHjy", req -> s.withStudent(req, student -> myOrder(s, student, "hjy")));
    }

    /** The request's order: the student's own and still unpaid. */
    private static StubServer.Reply withOrder(StubServer s, Req req, StubServer.StudentEndpoint endpoint) throws Exception {
        return s.withStudent(req, student -> {
            for (JsonObject o : orders(s, student)) {
                if (o.get("orderId").getAsString().equals(req.get("orderId"))) {
                    return o.get("status").getAsString().equals("unpaid")
                            ? endpoint.handle(o) : StubServer.fail(1, "订单已失效");
                }
            }
            return StubServer.fail(1, "订单不存在");
        });
    }

    private static StubServer.Reply myPackage(StubServer s, JsonObject student, String channel) {
        JsonArray list = new JsonArray();
        for (JsonObject p : owned(s, student, channel)) {
            JsonObject item = p.deepCopy();
            item.addProperty("isOverdue", overdue(p) ? 1 : 0);
            list.add(item);
        }
        JsonObject free = new JsonObject();
        free.addProperty("mathNumber", HomeApi.freeLeft(s, student, "25"));
        free.addProperty("physicsNumber", HomeApi.freeLeft(s, student, "27"));
        free.addProperty("chemistryNumber", HomeApi.freeLeft(s, student, "28"));
        JsonObject reply = new JsonObject();
        reply.add("free", free);
        reply.add("list", list);
        return StubServer.ok(reply);
    }

    private static StubServer.Reply myOrder(StubServer s, JsonObject student, String channel) {
        JsonArray list = new JsonArray();
        for (JsonObject o : orders(s, student)) {
            if (o.get("status").getAsString().equals("paid") && o.get("channel").getAsString().equals(channel)) {
                list.add(o);
            }
        }
        // newest first
        JsonArray newest = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newest.add(list.get(i));
        }
        return StubServer.list(newest);
    }

    /** A 和教育 login: true, and the 30-day all-subject trial given, when the student has no 体验套餐 there yet. */
    static boolean grantTrial(StubServer s, String studentId) {
        for (JsonObject p : owned(s, s.find("students", "id", studentId), "hjy")) {
            if (p.get("name").getAsString().contains("体验套餐")) {
                return false;
            }
        }
        JsonObject trial = new JsonObject();
        trial.addProperty("studentId", studentId);
        trial.addProperty("channel", "hjy");
        trial.addProperty("name", "全学科体验套餐");
        trial.addProperty("subjectName", "全学科");
        trial.addProperty("startTime", LocalDate.now().format(DAY));
        trial.addProperty("endTime", LocalDate.now().plusDays(30).format(DAY));
        vip(s).getAsJsonArray("owned").add(trial);
        return true;
    }

    static boolean overdue(JsonObject p) {
        return !p.get("endTime").isJsonNull() && LocalDate.parse(p.get("endTime").getAsString(), DAY).isBefore(LocalDate.now());
    }

    private static java.util.List<JsonObject> owned(StubServer s, JsonObject student, String channel) {
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonElement e : vip(s).getAsJsonArray("owned")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("studentId").equals(student.get("id")) && p.get("channel").getAsString().equals(channel)) {
                mine.add(p);
            }
        }
        return mine;
    }

    private static java.util.List<JsonObject> orders(StubServer s, JsonObject student) {
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonElement e : vip(s).getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                mine.add(e.getAsJsonObject());
            }
        }
        return mine;
    }


    private static JsonObject vip(StubServer s) {
        return s.data.getAsJsonObject("vip");
    }
}
