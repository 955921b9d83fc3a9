package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stub.StubServer.Reply;
import stub.StubServer.Req;

/**
 * Stand-in endpoints for the 拍题 tab, from the "home" section of the data: collections (collects),
 * the system collects of a search (sysCollects), photo-search feedback (feedbackTypes, feedbacks),
 * the daily free searches of each subject not covered by a current VIP package (freeSearches), and the
 * latest app versions (versions, by code).
 * Search is a plain stand-in for photo recognition, which can't be done here: it answers the stored
 * questions of the asked subject (all of them when none is asked), whatever the picture shows, and
 * records the search in correction.searches, where the 订正 tab lists it.
 */
public class HomeApi {
    static final String API = LoginApi.API;

    static void register(StubServer s) {
        s.route(API + "search/search", req -> s.withStudent(req, student -> {
            String id = student.get("id").getAsString();
            JsonArray searches = s.data.getAsJsonObject("correction").getAsJsonArray("searches");
            JsonArray timus = new JsonArray();
            StringBuilder timuIds = new StringBuilder();
            for (JsonElement e : s.data.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                if (req.get("subjectId").isEmpty() || q.get("subjectId").getAsString().equals(req.get("subjectId"))) {
                    JsonObject t = new JsonObject();
                    t.add("timuId", q.get("timuId"));
                    t.add("subjectId", q.get("subjectId"));
                    t.addProperty("collected", collected(s, id, q.get("timuId").getAsString()));
                    String video = q.get("aliyunVideoCode").getAsString();
                    t.add("aliyunVideoCode", video.isEmpty() ? JsonNull.INSTANCE : q.get("aliyunVideoCode"));
                    timus.add(t);
                    timuIds.append(timuIds.length() == 0 ? "" : ",").append(q.get("timuId").getAsString());
                }
            }
            // the search counts against the subject asked, else the subject of its first question
            String subject = !req.get("subjectId").isEmpty() || timus.size() == 0 ? req.get("subjectId")
                    : timus.get(0).getAsJsonObject().get("subjectId").getAsString();
            if (!subject.isEmpty() && !covered(s, student, subject) && freeLeft(s, student, subject) == 0) {
                return StubServer.fail(80, "今日免费搜题次数已用完，开通会员可不限次数搜题");
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", searches.size() + 1);
            record.addProperty("studentId", id);
            record.addProperty("picture", "https://api.lesson.example/lesprint/upload/search" + (searches.size() + 1) + ".jpg");
            record.addProperty("timuIds", timuIds.toString());
            record.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            record.addProperty("subjectId", subject);
            record.addProperty("relevance", "");
            searches.add(record);
            JsonObject reply = new JsonObject();
            reply.add("searchId", record.get("id"));
            reply.add("timus", timus);
            return StubServer.ok(reply);
        }));
        s.route(API + "search/defaultRelevance", req -> s.withStudent(req, student -> {
            JsonObject record = search(s, student, req.getInt("searchId", 0));
            if (record == null || !("," + record.get("timuIds").getAsString() + ",").contains("," + req.get("timuId") + ",")) {
                return StubServer.fail(1, "搜题记录不存在");
            }
            record.addProperty("relevance", req.get("timuId"));
            return StubServer.ok();
        }));
        s.route(API + "collect/timuCollect", req -> s.withStudent(req, student -> {
            JsonObject q = s.find("questions", "timuId", req.get("timuId"));
            if (q == null) {
                return StubServer.fail(1, "题目不存在");
            }
            String id = student.get("id").getAsString();
            if (!collected(s, id, req.get("timuId"))) {
                JsonObject c = new JsonObject();
                c.addProperty("studentId", id);
                c.add("timuId", q.get("timuId"));
                c.add("subjectId", q.get("subjectId"));
                for (String f : new String[]{"source", "searchId", "correctId"}) {
                    c.addProperty(f, req.get(f));
                }
                c.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                collects(s).add(c);
            }
            return StubServer.ok();
        }));
        s.route(API + "collect/cancelCollect", req -> s.withStudent(req, student -> {
            JsonObject c = collect(s, student.get("id").getAsString(), req.get("timuId"));
            if (c == null) {
                return StubServer.fail(1, "该题未收藏");
            }
            collects(s).remove(c);
            return StubServer.ok();
        }));
        s.route(API + "collect/timuSysCollect", req -> s.withStudent(req, student -> {
            if (s.find("questions", "timuId", req.get("timuId")) == null) {
                return StubServer.fail(1, "题目不存在");
            }
            JsonObject c = new JsonObject();
            c.add("studentId", student.get("id"));
            for (String f : new String[]{"timuId", "subjectId", "source", "searchId"}) {
                c.addProperty(f, req.get(f));
            }
            home(s).getAsJsonArray("sysCollects").add(c);
            return StubServer.ok();
        }));
        s.route(API + "feedback/paiTiFeedbackList", req -> s.withStudent(req, student -> {
            JsonObject reply = new JsonObject();
            reply.add("list", home(s).get("feedbackTypes"));
            return StubServer.ok(reply);
        }));
        s.route(API + "feedback/commitPaiTiFeedback", req -> s.withStudent(req, student -> {
            for (String type : req.get("typeId").split(",")) {
                if (StubServer.find(home(s).getAsJsonArray("feedbackTypes"), "id", type) == null) {
                    return StubServer.fail(1, "请选择问题类型");
                }
            }
            if (search(s, student, req.getInt("searchId", 0)) == null) {
                return StubServer.fail(1, "搜题记录不存在");
            }
            JsonObject f = new JsonObject();
            f.add("studentId", student.get("id"));
            for (String field : new String[]{"typeId", "searchId", "timuId", "template"}) {
                f.addProperty(field, req.get(field));
            }
            home(s).getAsJsonArray("feedbacks").add(f);
            return StubServer.ok();
        }));
        s.route(API + "version/versionInfo", req -> {
            JsonElement version = home(s).getAsJsonObject("versions").get(req.get("code"));
            if (version == null) {
                return StubServer.fail(1, "没有该应用");
            }
            JsonObject reply = new JsonObject();
            reply.add("version", version);
            return StubServer.ok(reply);
        });
    }

    private static JsonObject home(StubServer s) {
        return s.data.getAsJsonObject("home");
    }

    /** Every student's collected questions: {studentId, timuId, subjectId, source, searchId, correctId, createTime}. */
    static JsonArray collects(StubServer s) {
        return home(s).getAsJsonArray("collects");
    }

    static JsonObject collect(StubServer s, String studentId, String timuId) {
        for (JsonElement e : collects(s)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("studentId").getAsString().equals(studentId) && c.get("timuId").getAsString().equals(timuId)) {
                return c;
            }
        }
        return null;
    }

    /** Whether the question is in the student's collection. */
    static boolean collected(StubServer s, String studentId, String timuId) {
        return collect(s, studentId, timuId) != null;
    }

    /** The student's own search record of that id, or null. */
    private static JsonObject search(StubServer s, JsonObject student, int searchId) {
        for (JsonElement e : s.data.getAsJsonObject("correction").getAsJsonArray("searches")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() == searchId && o.get("studentId").equals(student.get("id"))) {
                return o;
            }
        }
        return null;
    }

    /** The student's free searches of the subject left today: the daily quota less today's searches of it, not below 0. */
    static int freeLeft(StubServer s, JsonObject student, String subjectId) {
        String today = LocalDate.now().toString();
        int left = home(s).get("freeSearches").getAsInt();
        for (JsonObject o : CorrectionApi.searches(s, student.get("id").getAsString())) {
            left -= o.get("createTime").getAsString().startsWith(today) && o.get("subjectId").getAsString().equals(subjectId) ? 1 : 0;
        }
        return Math.max(left, 0);
    }

    /** Whether a VIP package of the student's that hasn't ended covers the subject (a 全学科 one, every subject). */
    private static boolean covered(StubServer s, JsonObject student, String subjectId) {
        JsonObject subject = s.find("subjects", "id", subjectId);
        for (JsonElement e : s.data.getAsJsonObject("vip").getAsJsonArray("owned")) {
            JsonObject p = e.getAsJsonObject();
            String name = p.get("subjectName").getAsString();
            if (p.get("studentId").equals(student.get("id"))
                    && (name.equals("全学科") || subject != null && name.equals(subject.get("name").getAsString()))
                    && !VipApi.overdue(p)) {
                return true;
            }
        }
        return false;
    }

}
