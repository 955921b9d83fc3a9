package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer.Reply;
import stub.StubServer.Req;

/**
 * Stand-in endpoints for the 订正 tab, from the "correction" section of the data: the student's
 * search records (searches, by month, pageSize a page), knowledge points (knowledge: a group of
 * the shared questions by knowledgeId), the practice of a similar question and its result
 * (corrections), error feedback (feedbackTypes, feedbacks), the learning reports, and the
 * question pages of template1 (question and analysis), template2 (practice) and tag.
 * A question listed in missingTemplates has no pages until createTemplateAll generates them.
 * Similar question: the next question of the same subject the student hasn't corrected yet.
 * Collecting is HomeApi's.
 */
public class CorrectionApi {
    static final String API = LoginApi.API;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        s.route(API + "correct/correctList", req -> withStudent(s, req, student -> {
            List<JsonObject> mine = searches(s, student);
            int size = correction(s).get("pageSize").getAsInt();
            int from = (Math.max(1, req.getInt("pageIndex", 1)) - 1) * size;
            JsonObject countMap = new JsonObject();
            JsonObject list = new JsonObject();
            for (int i = from; i < mine.size() && i < from + size; i++) {
                JsonObject r = mine.get(i);
                String month = r.get("createTime").getAsString().substring(0, 7);
                if (!list.has(month)) {
                    int total = 0;
                    for (JsonObject o : mine) {
                        total += o.get("createTime").getAsString().startsWith(month) ? 1 : 0;
                    }
                    countMap.addProperty(month, total);
                    list.add(month, new JsonArray());
                }
                JsonObject item = new JsonObject();
                for (String f : new String[]{"id", "picture", "timuIds", "createTime"}) {
                    item.add(f, r.get(f));
                }
                list.getAsJsonArray(month).add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("countMap", countMap);
            reply.add("list", list);
            return StubServer.ok(reply);
        }));
        s.route(API + "search/getSearchDetail", req -> withStudent(s, req, student -> {
            JsonObject record = null;
            for (JsonObject r : searches(s, student)) {
                if (r.get("id").getAsInt() == req.getInt("searchId", 0)) {
                    record = r;
                }
            }
            if (record == null) {
                return StubServer.fail(1, "搜题记录不存在");
            }
            JsonArray timuInfo = new JsonArray();
            for (String id : record.get("timuIds").getAsString().split(",")) {
                JsonObject q = s.find("questions", "timuId", id);
                if (q != null) {
                    JsonObject t = new JsonObject();
                    t.add("id", q.get("timuId"));
                    t.add("subjectId", q.get("subjectId"));
                    t.add("aliyunVideoCode", q.get("aliyunVideoCode"));
                    t.addProperty("isCollect", HomeApi.collected(s, student, id));
                    timuInfo.add(t);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("timuInfo", timuInfo);
            return StubServer.ok(reply);
        }));
        s.route(API + "correct/knowledgeList", req -> withStudent(s, req, student -> {
            JsonObject map = new JsonObject();
            for (JsonElement e : correction(s).getAsJsonArray("knowledge")) {
                JsonObject k = e.getAsJsonObject();
                if (k.get("subjectId").getAsString().equals(req.get("subjectId"))
                        && k.get("degreeId").getAsString().equals(req.get("school_degree_id"))) {
                    String group = k.get("group").getAsString();
                    if (!map.has(group)) {
                        map.add(group, new JsonArray());
                    }
                    JsonObject point = new JsonObject();
                    point.add("id", k.get("id"));
                    point.add("name", k.get("name"));
                    map.getAsJsonArray(group).add(point);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("map", map);
            return StubServer.ok(reply);
        }));
        s.route(API + "correct/timuInfo", req -> withStudent(s, req, student -> {
            JsonObject k = null;
            for (JsonElement e : correction(s).getAsJsonArray("knowledge")) {
                if (e.getAsJsonObject().get("id").getAsInt() == req.getInt("id", 0)) {
                    k = e.getAsJsonObject();
                }
            }
            if (k == null) {
                return StubServer.fail(1, "知识点不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                if (q.get("knowledgeId").equals(k.get("knowledgeId"))) {
                    JsonObject t = new JsonObject();
                    t.add("timu_id", q.get("timuId"));
                    t.add("subject_id", q.get("subjectId"));
                    t.add("aliyunVideoCode", q.get("aliyunVideoCode"));
                    t.addProperty("is_collect", HomeApi.collected(s, student, q.get("timuId").getAsString()));
                    list.add(t);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return StubServer.ok(reply);
        }));
        s.route(API + "correct/correctPractice", req -> withStudent(s, req, student -> {
            JsonObject q = s.find("questions", "timuId", req.get("timuId"));
            if (q == null) {
                return StubServer.fail(1, "题目不存在");
            }
            JsonObject similar = null;
            for (JsonElement e : s.data.getAsJsonArray("questions")) {
                JsonObject o = e.getAsJsonObject();
                if (similar == null && o.get("subjectId").equals(q.get("subjectId")) && !o.equals(q)
                        && !corrected(s, student, req.get("timuId"), o.get("timuId").getAsString())) {
                    similar = o;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("timuId", similar == null ? "" : similar.get("timuId").getAsString());
            reply.addProperty("isShortAnswer", similar == null ? 0 : similar.get("isShortAnswer").getAsInt());
            reply.addProperty("isCollect", similar != null && HomeApi.collected(s, student, similar.get("timuId").getAsString()));
            return StubServer.ok(reply);
        }));
        s.route(API + "correct/commitCorrect", req -> withStudent(s, req, student -> {
            if (s.find("questions", "timuId", req.get("timuId")) == null
                    || s.find("questions", "timuId", req.get("similarTimuId")) == null) {
                return StubServer.fail(1, "题目不存在");
            }
            JsonArray corrections = correction(s).getAsJsonArray("corrections");
            JsonObject record = new JsonObject();
            record.addProperty("id", corrections.size() + 1);
            record.addProperty("studentId", student);
            for (String f : new String[]{"source", "sourceId", "answer", "timuId", "similarTimuId", "studentSearchId", "picture"}) {
                record.addProperty(f, req.get(f));
            }
            record.addProperty("isRight", Boolean.parseBoolean(req.get("isRight")));
            record.addProperty("createTime", LocalDateTime.now().format(TIME));
            corrections.add(record);
            JsonObject reply = new JsonObject();
            reply.add("correctId", record.get("id"));
            return StubServer.ok(reply);
        }));
        s.route(API + "feedback/errorCorrectionFeedbackList", req -> withStudent(s, req, student -> {
            JsonObject reply = new JsonObject();
            reply.add("list", correction(s).get("feedbackTypes"));
            return StubServer.ok(reply);
        }));
        s.route(API + "feedback/commitErrorCorrentionFeedback", req -> withStudent(s, req, student -> {
            for (String id : req.get("typeId").split(",")) {
                if (StubServer.find(correction(s).getAsJsonArray("feedbackTypes"), "id", id) == null) {
                    return StubServer.fail(1, "请选择问题类型");
                }
            }
            if (s.find("questions", "timuId", req.get("timuId")) == null) {
                return StubServer.fail(1, "题目不存在");
            }
            JsonObject record = new JsonObject();
            record.addProperty("studentId", student);
            for (String f : new String[]{"typeId", "content", "timuId", "template"}) {
                record.addProperty(f, req.get(f));
            }
            correction(s).getAsJsonArray("feedbacks").add(record);
            return StubServer.ok();
        }));
        s.route(API + "uploadTemplate/createTemplateAll", req -> {
            if (s.find("questions", "timuId", req.get("timu_id")) == null) {
                return StubServer.fail(1, "题目不存在");
            }
            correction(s).getAsJsonArray("missingTemplates").remove(new JsonPrimitive(req.get("timu_id")));
            return StubServer.ok();
        });
        for (String template : new String[]{"template1", "template2", "tag"}) {
            s.routePrefix("/version5/" + template + "/", req -> page(s, req, template));
        }
        s.routePrefix("/service/api/report/", req -> report(s, req));
    }

    private interface StudentIdEndpoint {
        Reply handle(String student) throws Exception;
    }

    private static Reply withStudent(StubServer s, Req req, StudentIdEndpoint endpoint) throws Exception {
        return s.withStudent(req, student -> endpoint.handle(student.get("id").getAsString()));
    }

    private static JsonObject correction(StubServer s) {
        return s.data.getAsJsonObject("correction");
    }


    /** The student's search records, newest first. */
    static List<JsonObject> searches(StubServer s, String student) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : correction(s).getAsJsonArray("searches")) {
            if (e.getAsJsonObject().get("studentId").getAsString().equals(student)) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        return mine;
    }

    private static boolean corrected(StubServer s, String student, String timuId, String similarTimuId) {
        for (JsonElement e : correction(s).getAsJsonArray("corrections")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("studentId").getAsString().equals(student) && o.get("timuId").getAsString().equals(timuId)
                    && o.get("similarTimuId").getAsString().equals(similarTimuId)) {
                return true;
            }
        }
        return false;
    }

    /** A question page: the question; template1 and tag add the answer; template2 answers through the bridge. */
    private static Reply page(StubServer s, Req req, String template) {
        String timuId = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".html", "");
        JsonObject q = s.find("questions", "timuId", timuId);
        if (q == null || correction(s).getAsJsonArray("missingTemplates").contains(new JsonPrimitive(timuId))) {
            return StubServer.notFound();
        }
        String answer = q.get("answer").getAsString();
        boolean shortAnswer = q.get("isShortAnswer").getAsInt() == 1;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><p>")
                .append(q.get("content").getAsString().replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        if (template.equals("template2")) {
            // choose an option (or, for a short answer, write it on paper), then 提交
            for (String option : shortAnswer ? new String[0] : new String[]{"A", "B", "C", "D"}) {
                html.append("<label><input type=\"radio\" name=\"o\" value=\"").append(option).append("\">")
                        .append(option).append("</label>");
            }
            html.append("<button onclick=\"send()\">提交</button><script>function send(){")
                    .append(shortAnswer ? "var a='0';" : "var c=document.querySelector('input[name=o]:checked');var a=c?c.value:'-1';")
                    .append("AndroidBridge.callHandler('sendData',JSON.stringify({timuId:'").append(timuId)
                    .append("',userAnswer:a,inputAnswer:'").append(answer).append("'}),'');}</script>");
        } else {
            html.append("<p>答案：").append(shortAnswer ? "见解析" : answer).append("</p><p>考点：")
                    .append(q.get("knowledge").getAsString()).append("</p>");
        }
        return StubServer.html(html.append("</body></html>").toString());
    }

    /** A learning report: the student's searches and corrections in the report's days. */
    private static Reply report(StubServer s, Req req) {
        JsonObject student = s.student(req);
        if (student == null) {
            return StubServer.html("<html><body>请先登录</body></html>");
        }
        String type = req.path.substring(req.path.lastIndexOf('/') + 1).replace("Report", "");
        LocalDate to = LocalDate.now();
        LocalDate from = type.equals("day") ? to : to.minusDays(type.equals("week") ? 6 : 29);
        if (!req.get(type + "ReportId").isEmpty()) {
            JsonObject r = StubServer.find(correction(s).getAsJsonArray("reports"), "id", req.get(type + "ReportId"));
            if (r == null || !r.get("studentId").equals(student.get("id")) || !r.get("type").getAsString().equals(type)) {
                return StubServer.notFound();
            }
            from = LocalDate.parse(r.get("from").getAsString());
            to = LocalDate.parse(r.get("to").getAsString());
        }
        String id = student.get("id").getAsString();
        int searched = 0;
        for (JsonObject o : searches(s, id)) {
            searched += within(o, from, to) ? 1 : 0;
        }
        int corrected = 0, right = 0;
        for (JsonElement e : correction(s).getAsJsonArray("corrections")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("studentId").getAsString().equals(id) && within(o, from, to)) {
                corrected++;
                right += o.get("isRight").getAsBoolean() ? 1 : 0;
            }
        }
        String name = type.equals("day") ? "日报" : type.equals("week") ? "周报" : "月报";
        return StubServer.html("<html><head><meta charset=\"utf-8\"></head><body><h3>" + name + " "
                + from + (from.equals(to) ? "" : " ~ " + to) + "</h3><p>搜题 " + searched + " 次</p><p>订正 "
                + corrected + " 题，答对 " + right + " 题</p></body></html>");
    }

    private static boolean within(JsonObject o, LocalDate from, LocalDate to) {
        LocalDate day = LocalDate.parse(o.get("createTime").getAsString().substring(0, 10));
        return !day.isBefore(from) && !day.isAfter(to);
    }
}
