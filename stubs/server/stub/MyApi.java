/*
 * Registers profile, school, class, message, collection and feedback routes, most of them run
 * through withStudent with the request's student. Changes are written straight into the shared
 * data (students, classes and the "my" section), so later requests see them. School, message and
 * collect lists are cut into pages of ten by pageIndex; a pageIndex below 1 gives the first page.
 * Uploaded head pictures are stored as base64 text per student id and served back decoded as
 * image/jpeg under the headPic prefix; each upload adds the current time to the URL, so the
 * address changes. classesCode refuses a student who is already in three or more classes, but
 * editClasses moves a student without that check. The first class found for a student is reported
 * as the current one, with type 1 in the class list.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stub.StubServer.Reply;
import stub.StubServer.Req;

/**
 * Stand-in endpoints for the 我的 tab: the profile (students), school, grade and class (schools,
 * grades, classes), the messages, help topics and feedback (the "my" section of the data) and the
 * list of HomeApi's collects. Head pictures are kept as uploaded and served back at their URL.
 */
public class MyApi {
    static final String API = LoginApi.API;
    private static final int PAGE = 10;

    static void register(StubServer s) {
        s.route(API + "my/myHome", req -> s.withStudent(req, student -> {
            JsonObject st = new JsonObject();
            st.add("real_name", student.get("real_name"));
            st.add("name", student.get("name"));
            st.add("mobile", student.get("mobile"));
            st.add("headPic", student.get("head_pic"));
            JsonObject reply = new JsonObject();
            reply.add("student", st);
            boolean unread = false;
            for (JsonObject m : mine(s, "messages", student)) {
                unread |= !m.get("status").getAsBoolean();
            }
            reply.addProperty("isMessage", unread);
            reply.addProperty("isPractice", hasNewPaper(s, student));
            return StubServer.ok(reply);
        }));
        s.route(API + "my/myCenter", req -> s.withStudent(req, student -> myCenter(s, student)));
        s.route(API + "student/saveInfo", req -> s.withStudent(req, student -> {
            if (req.params.containsKey("name")) {
                JsonObject other = s.find("students", "name", req.get("name"));
                if (other != null && other != student) {
                    return StubServer.fail(1, "该用户名已被使用");
                }
                student.addProperty("name", req.get("name"));
            } else if (req.params.containsKey("realName")) {
                student.addProperty("real_name", req.get("realName"));
            } else if (req.params.containsKey("sex")) {
                student.addProperty("sex", req.get("sex"));
            } else if (req.params.containsKey("schoolId")) {
                if (s.find("schools", "id", req.get("schoolId")) == null) {
                    return StubServer.fail(1, "学校不存在");
                }
                student.addProperty("schoolId", req.get("schoolId"));
            } else if (req.params.containsKey("gradeId")) {
                if (s.find("grades", "id", req.get("gradeId")) == null) {
                    return StubServer.fail(1, "年级不存在");
                }
                student.addProperty("gradeId", req.get("gradeId"));
            } else {
                return StubServer.fail(1, "参数错误");
            }
            return StubServer.ok();
        }));
        s.route(API + "student/uploadHeadPic", req -> s.withStudent(req, student -> {
            if (req.get("headPic").isEmpty()) {
                return StubServer.fail(1, "请选择头像");
            }
            String id = student.get("id").getAsString();
            my(s).getAsJsonObject("headPics").addProperty(id, req.get("headPic"));
            // on this server, which Glide reaches by its own connection; a new URL each time, so the
            // app's image cache fetches the new picture
            student.addProperty("head_pic", "http://127.0.0.1:" + s.port() + API + "headPic/" + id + ".jpg?v="
                    + System.currentTimeMillis());
            return StubServer.ok();
        }));
        s.routePrefix(API + "headPic/", req -> {
            String id = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".jpg", "");
            JsonElement pic = my(s).getAsJsonObject("headPics").get(id);
            return pic == null ? StubServer.notFound() : new Reply(200, "image/jpeg", Base64.getDecoder().decode(pic.getAsString()));
        });
        s.route(API + "student/updatePassword", req -> s.withStudent(req, student -> {
            if (!student.get("password").getAsString().equals(req.get("oldPassword"))) {
                return StubServer.fail(1, "原密码错误");
            }
            if (!req.get("newPassword").equals(req.get("confirmPassword"))) {
                return StubServer.fail(1, "两次密码不一致");
            }
            student.addProperty("password", req.get("newPassword"));
            return StubServer.ok();
        }));
        s.route(API + "student/exitLogin", req -> {
            s.sessions.remove(req.get("deviceId"));
            return StubServer.ok();
        });
        s.route(API + "school/schoolList", req -> s.withStudent(req, student -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("schools")) {
                if (e.getAsJsonObject().get("name").getAsString().contains(req.get("search"))) {
                    found.add(e.getAsJsonObject());
                }
            }
            // nearest first when the request gives a position
            found.sort(Comparator.comparingDouble(school -> distance(req, school)));
            JsonArray all = new JsonArray();
            for (JsonObject school : found) {
                JsonObject row = new JsonObject();
                row.add("schoolId", school.get("id"));
                row.add("schoolName", school.get("name"));
                row.add("schoolDegreeIds", school.get("schoolDegreeIds"));
                all.add(row);
            }
            return StubServer.ok(page(all, req));
        }));
        s.route(API + "school/addSchool", req -> s.withStudent(req, student -> {
            if (req.get("name").isEmpty() || req.get("type_ids").isEmpty()) {
                return StubServer.fail(1, "请填写学校名称和学段");
            }
            JsonObject request = new JsonObject();
            request.add("studentId", student.get("id"));
            request.addProperty("name", req.get("name"));
            request.addProperty("type_ids", req.get("type_ids"));
            request.addProperty("status", "pending");
            my(s).getAsJsonArray("schoolRequests").add(request);
            return StubServer.ok();
        }));
        s.route(API + "school/gradeList", req -> s.withStudent(req, student -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("grades")) {
                if (e.getAsJsonObject().get("degree").getAsString().equals(req.get("schoolDegreeIds"))) {
                    JsonObject row = new JsonObject();
                    row.add("id", e.getAsJsonObject().get("id"));
                    row.add("name", e.getAsJsonObject().get("name"));
                    list.add(row);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return StubServer.ok(reply);
        }));
        s.route(API + "school/classesCode", req -> s.withStudent(req, student -> {
            JsonObject c = s.find("classes", "code", req.get("code"));
            if (c == null) {
                return StubServer.fail(1, "邀请码不存在");
            }
            JsonArray students = c.getAsJsonArray("students");
            JsonObject reply = new JsonObject();
            if (students.contains(student.get("id"))) {
                reply.addProperty("tips", "您已在" + c.get("name").getAsString() + "，请输入其他班级邀请码");
                return StubServer.ok(reply);
            }
            if (classesOf(s, student).size() >= 3) {
                return StubServer.fail(1, "最多加入3个班级");
            }
            students.add(student.get("id"));
            reply.addProperty("tips", "");
            return StubServer.ok(reply);
        }));
        s.route(API + "school/editClasses", req -> s.withStudent(req, student -> {
            JsonObject c = s.find("classes", "code", req.get("code"));
            JsonObject old = s.find("classes", "id", req.get("classesId"));
            if (c == null) {
                return StubServer.fail(1, "邀请码不存在");
            }
            if (old == null || !old.getAsJsonArray("students").contains(student.get("id"))) {
                return StubServer.fail(1, "您不在该班级");
            }
            old.getAsJsonArray("students").remove(student.get("id"));
            if (!c.getAsJsonArray("students").contains(student.get("id"))) {
                c.getAsJsonArray("students").add(student.get("id"));
            }
            return StubServer.ok();
        }));
        s.route(API + "message/messageList", req -> s.withStudent(req, student -> {
            JsonArray all = new JsonArray();
            for (JsonObject m : mine(s, "messages", student)) {
                all.add(m);
            }
            return StubServer.ok(page(all, req));
        }));
        s.route(API + "message/updateMessageStatus", req -> s.withStudent(req, student -> {
            JsonObject m = message(s, student, req.get("messageId"));
            if (m == null) {
                return StubServer.fail(1, "消息不存在");
            }
            m.addProperty("status", true);
            return StubServer.ok();
        }));
        s.route(API + "message/delMessage", req -> s.withStudent(req, student -> {
            JsonObject m = message(s, student, req.get("messageId"));
            if (m == null) {
                return StubServer.fail(1, "消息不存在");
            }
            my(s).getAsJsonArray("messages").remove(m);
            return StubServer.ok();
        }));
        s.route(API + "collect/collectList", req -> s.withStudent(req, student -> {
            JsonArray all = new JsonArray();
            int subjectId = req.getInt("subjectId", 0);
            // the collection is HomeApi's (timuCollect / cancelCollect), newest first
            for (int i = HomeApi.collects(s).size() - 1; i >= 0; i--) {
                JsonObject c = HomeApi.collects(s).get(i).getAsJsonObject();
                if (!c.get("studentId").equals(student.get("id")) || subjectId != 0 && c.get("subjectId").getAsInt() != subjectId) {
                    continue;
                }
                JsonObject q = s.find("questions", "timuId", c.get("timuId").getAsString());
                JsonObject subject = s.find("subjects", "id", c.get("subjectId").getAsString());
                JsonObject row = new JsonObject();
                row.add("timuId", c.get("timuId"));
                row.add("subjectId", c.get("subjectId"));
                row.add("subjectName", subject == null ? JsonNull.INSTANCE : subject.get("name"));
                row.add("aliyunVideoCode", q == null ? JsonNull.INSTANCE : q.get("aliyunVideoCode"));
                row.add("picture", c.has("picture") ? c.get("picture") : JsonNull.INSTANCE);
                row.add("createTime", c.get("createTime"));
                all.add(row);
            }
            return StubServer.ok(page(all, req));
        }));
        s.route(API + "feedback/helpList", req -> s.withStudent(req, student -> StubServer.list(my(s).getAsJsonArray("help"))));
        s.route(API + "feedback/feedbackTypeList", req -> s.withStudent(req, student ->
                StubServer.list(my(s).getAsJsonArray("feedbackTypes"))));
        s.route(API + "feedback/addStudentHelp", req -> s.withStudent(req, student -> {
            JsonObject help = null;
            for (JsonElement e : my(s).getAsJsonArray("help")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(req.get("helpId"))) {
                    help = e.getAsJsonObject();
                }
            }
            if (help == null) {
                return StubServer.fail(1, "帮助不存在");
            }
            help.addProperty("solved", help.has("solved") ? help.get("solved").getAsInt() + 1 : 1);
            return StubServer.ok();
        }));
        s.route(API + "feedback/studentFeedback", req -> s.withStudent(req, student -> {
            boolean known = false;
            for (JsonElement e : my(s).getAsJsonArray("feedbackTypes")) {
                known |= e.getAsJsonObject().get("id").getAsString().equals(req.get("feedbackTypeId"));
            }
            if (!known || req.get("content").isEmpty()) {
                return StubServer.fail(1, "请选择问题分类并描述问题");
            }
            JsonObject feedback = new JsonObject();
            feedback.add("studentId", student.get("id"));
            for (String field : new String[]{"feedbackTypeId", "content", "mobile", "system", "device", "os_version", "app_version"}) {
                feedback.addProperty(field, req.get(field));
            }
            feedback.addProperty("pictures", req.get("picture").isEmpty() ? 0 : req.get("picture").split(",").length);
            feedback.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            my(s).getAsJsonArray("feedbacks").add(feedback);
            return StubServer.ok();
        }));
    }

    static JsonObject my(StubServer s) {
        return s.data.getAsJsonObject("my");
    }

    /** The student's entries of my[list], in stored order. */
    private static List<JsonObject> mine(StubServer s, String list, JsonObject student) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : my(s).getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static JsonObject message(StubServer s, JsonObject student, String id) {
        for (JsonObject m : mine(s, "messages", student)) {
            if (m.get("id").getAsString().equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The classes the student is in. */
    private static List<JsonObject> classesOf(StubServer s, JsonObject student) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("classes")) {
            if (e.getAsJsonObject().getAsJsonArray("students").contains(student.get("id"))) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static Reply myCenter(StubServer s, JsonObject student) {
        JsonObject school = s.find("schools", "id", student.get("schoolId").getAsString());
        JsonObject grade = s.find("grades", "id", student.get("gradeId").getAsString());
        List<JsonObject> classes = classesOf(s, student);
        String sex = student.get("sex").getAsString();
        JsonObject st = new JsonObject();
        st.add("id", student.get("id"));
        st.add("name", student.get("name"));
        st.add("realName", student.get("real_name"));
        st.add("sex", sex.equals("1") ? new JsonPrimitive(true) : sex.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(false));
        st.add("mobile", student.get("mobile"));
        st.add("headPic", student.get("head_pic"));
        st.addProperty("gradeId", grade == null ? 0 : grade.get("id").getAsInt());
        st.add("gradeName", grade == null ? JsonNull.INSTANCE : grade.get("name"));
        st.addProperty("schoolId", school == null ? 0 : school.get("id").getAsInt());
        st.add("schoolName", school == null ? JsonNull.INSTANCE : school.get("name"));
        st.add("schoolDegreeIds", school == null ? JsonNull.INSTANCE : school.get("schoolDegreeIds"));
        st.addProperty("classesId", classes.isEmpty() ? 0 : classes.get(0).get("id").getAsInt());
        st.add("classesName", classes.isEmpty() ? JsonNull.INSTANCE : classes.get(0).get("name"));
        JsonArray classList = new JsonArray();
        for (JsonObject c : classes) {
            JsonObject row = new JsonObject();
            row.addProperty("id", c.get("id").getAsString());
            row.add("name", c.get("name"));
            row.addProperty("type", c == classes.get(0) ? 1 : 0);
            classList.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("student", st);
        reply.add("classList", classList);
        reply.add("isPassword", student.get("hasPassword"));
        return StubServer.ok(reply);
    }

    /** A weekly practice or teacher paper not started yet. */
    private static boolean hasNewPaper(StubServer s, JsonObject student) {
        String id = student.get("id").getAsString();
        for (boolean practice : new boolean[]{true, false}) {
            for (JsonElement row : PaperApi.rows(s, id, practice)) {
                if (row.getAsJsonObject().get("status").getAsInt() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Kilometres-ish distance from the request's position; 0 without one. */
    private static double distance(Req req, JsonObject school) {
        if (req.get("latitude").isEmpty() || req.get("longitude").isEmpty()) {
            return 0;
        }
        double dLat = Double.parseDouble(req.get("latitude")) - school.get("lat").getAsDouble();
        double dLng = Double.parseDouble(req.get("longitude")) - school.get("lng").getAsDouble();
        return Math.sqrt(dLat * dLat + dLng * dLng) * 111;
    }

    /** {"list": the pageIndex-th page of rows}; past the end, an empty list. */
    private static JsonObject page(JsonArray rows, Req req) {
        JsonArray list = new JsonArray();
        int from = (Math.max(1, req.getInt("pageIndex", 1)) - 1) * PAGE;
        for (int i = from; i < rows.size() && i < from + PAGE; i++) {
            list.add(rows.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }
}
