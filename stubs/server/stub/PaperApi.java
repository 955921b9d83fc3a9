package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.StubServer.Reply;
import stub.StubServer.Req;

/**
 * Stand-in endpoints for weekly practices and teacher papers: the lists, the questions with the
 * student's saved answers, saving (in progress) and submitting (finished, scored against the
 * stored answers) the answer sheet, the reports, the photo upload and the question pages the
 * take (template3) and review (template4) screens show.
 * State in data.papers: the papers, and the answer sheets keyed "practice/student/practiceId" or
 * "exam/student/studentExampaperId". A practice's id is also its studentPracticeId.
 */
public class PaperApi {
    static final String API = LoginApi.API;
    private static final int PAGE = 10;
    /** Uploaded photos by file name, served back for the thumbnails. */
    static final Map<String, byte[]> uploads = new HashMap<>();

    static void register(StubServer s) {
        uploads.clear();
        s.route(API + "practice/myPractice", req -> {
            String student = studentId(s, req);
            if (student == null) {
                return StubServer.notLoggedIn();
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("practiseCount", notStarted(rows(s, student, true)));
            reply.addProperty("exampaperCount", notStarted(rows(s, student, false)));
            return StubServer.ok(reply);
        });
        s.route(API + "practice/practiceList", req -> page(s, req, true));
        s.route(API + "exampaper/exampaperList", req -> page(s, req, false));
        s.route(API + "practice/getPracticeTimuAndAnswer", req -> questions(s, req, true, req.getInt("studentPracticeId", 0)));
        s.route(API + "exampaper/getExampaperTimuIdsAndAnswer", req -> questions(s, req, false, req.getInt("studentExampaperId", 0)));
        s.route(API + "practice/savePractice", req -> store(s, req, true, req.getInt("studentPracticeId", 0), false));
        s.route(API + "practice/submitPractice", req -> store(s, req, true, req.getInt("studentPracticeId", 0), true));
        s.route(API + "exampaper/saveExampaper", req -> store(s, req, false, req.getInt("studentExampaperId", 0), false));
        s.route(API + "exampaper/submitExampaper", req -> store(s, req, false, req.getInt("studentExampaperId", 0), true));
        s.route(API + "practice/practiceReport", req -> report(s, req, true, req.getInt("practiceId", 0)));
        s.route(API + "exampaper/exampaperDetail", req -> report(s, req, false, req.getInt("studentExampaperId", 0)));
        s.route(API + "exampaper/exampaperStatus", req -> {
            String student = studentId(s, req);
            if (student == null) {
                return StubServer.notLoggedIn();
            }
            boolean practice = req.get("type").equals("1");
            int id = req.getInt("paraId", 0);
            if (paper(s, practice, student, id) == null) {
                return StubServer.fail(1, "试卷不存在");
            }
            JsonObject sheet = sheet(s, practice, student, id);
            JsonObject reply = new JsonObject();
            reply.addProperty("is_finish", sheet != null && sheet.get("status").getAsInt() == 2);
            return StubServer.ok(reply);
        });
        s.route(API + "upload", req -> {
            if (req.files.isEmpty()) {
                return StubServer.fail(1, "请选择图片");
            }
            JsonArray picture = new JsonArray();
            for (byte[] file : req.files.values()) {
                String name = (uploads.size() + 1) + ".jpg";
                uploads.put(name, file);
                String url = "https://api.lesson.example" + API + "upload/" + name;
                JsonObject p = new JsonObject();
                p.addProperty("original_url", url);
                p.addProperty("tailor_url", url);
                picture.add(p);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("picture", picture.toString());
            return StubServer.ok(reply);
        });
        s.routePrefix(API + "upload/", req -> {
            byte[] file = uploads.get(req.path.substring(req.path.lastIndexOf('/') + 1));
            return file == null ? StubServer.notFound() : new Reply(200, "image/jpeg", file);
        });
        s.routePrefix("/version5/template3/", req -> questionPage(s, req, true));
        s.routePrefix("/version5/template4/", req -> questionPage(s, req, false));
    }

    private static String studentId(StubServer s, Req req) {
        JsonObject student = s.student(req);
        return student == null ? null : student.get("id").getAsString();
    }

    /** The student's list rows: id, name, status 0/1/2 (exam rows: studentExampaperId, score). */
    static JsonArray rows(StubServer s, String student, boolean practice) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : papers(s).getAsJsonArray(practice ? "practices" : "exampapers")) {
            JsonObject paper = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            int id = paper.get("id").getAsInt();
            if (practice) {
                if (!paper.getAsJsonArray("students").contains(new JsonPrimitive(student))) {
                    continue;
                }
            } else {
                JsonElement studentExampaperId = paper.getAsJsonObject("students").get(student);
                if (studentExampaperId == null) {
                    continue;
                }
                row.add("studentExampaperId", studentExampaperId);
            }
            JsonObject sheet = sheet(s, practice, student, practice ? id : row.get("studentExampaperId").getAsInt());
            row.addProperty("id", id);
            row.add("name", paper.get("name"));
            row.addProperty("status", sheet == null ? 0 : sheet.get("status").getAsInt());
            if (sheet != null && sheet.has("score")) {
                row.add("score", sheet.get("score"));
            }
            rows.add(row);
        }
        return rows;
    }

    private static int notStarted(JsonArray rows) {
        int count = 0;
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get("status").getAsInt() == 0) {
                count++;
            }
        }
        return count;
    }

    private static Reply page(StubServer s, Req req, boolean practice) {
        String student = studentId(s, req);
        if (student == null) {
            return StubServer.notLoggedIn();
        }
        JsonArray rows = rows(s, student, practice);
        JsonArray list = new JsonArray();
        int from = (Math.max(1, req.getInt("pageIndex", 1)) - 1) * PAGE;
        for (int i = from; i < rows.size() && i < from + PAGE; i++) {
            list.add(rows.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return StubServer.ok(reply);
    }

    private static JsonObject papers(StubServer s) {
        return s.data.getAsJsonObject("papers");
    }

    /** The practice (by id) or teacher paper (by studentExampaperId) of this student, or null. */
    static JsonObject paper(StubServer s, boolean practice, String student, int id) {
        for (JsonElement e : papers(s).getAsJsonArray(practice ? "practices" : "exampapers")) {
            JsonObject paper = e.getAsJsonObject();
            if (practice ? paper.get("id").getAsInt() == id && paper.getAsJsonArray("students").contains(new JsonPrimitive(student))
                    : new JsonPrimitive(id).equals(paper.getAsJsonObject("students").get(student))) {
                return paper;
            }
        }
        return null;
    }

    private static String key(boolean practice, String student, int id) {
        return (practice ? "practice/" : "exam/") + student + "/" + id;
    }

    /** The student's answer sheet of that paper (status 1 saved, 2 submitted), or null if not started. */
    static JsonObject sheet(StubServer s, boolean practice, String student, int id) {
        return papers(s).getAsJsonObject("sheets").getAsJsonObject(key(practice, student, id));
    }

    private static JsonObject answer(JsonObject sheet, String timuId) {
        if (sheet != null) {
            for (JsonElement e : sheet.getAsJsonArray("answers")) {
                if (e.getAsJsonObject().get("timuId").getAsString().equals(timuId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Marked against the stored answer; a short answer's stored "0" matches the self-mark "0" (right). */
    private static String isRight(JsonObject question, JsonObject answer) {
        return answer == null ? null : String.valueOf(answer.get("answer").getAsString().equals(question.get("answer").getAsString()));
    }

    private static String num(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** The paper's sections and questions with the student's saved answers, for taking it. */
    private static Reply questions(StubServer s, Req req, boolean practice, int id) {
        String student = studentId(s, req);
        if (student == null) {
            return StubServer.notLoggedIn();
        }
        JsonObject paper = paper(s, practice, student, id);
        if (paper == null) {
            return StubServer.fail(1, "试卷不存在");
        }
        JsonObject sheet = sheet(s, practice, student, id);
        JsonArray items = new JsonArray();
        int sort = 0;
        for (JsonElement i : paper.getAsJsonArray("items")) {
            JsonArray timuInfos = new JsonArray();
            for (JsonElement t : i.getAsJsonObject().getAsJsonArray("timus")) {
                String timuId = t.getAsJsonObject().get("timuId").getAsString();
                JsonObject question = s.find("questions", "timuId", timuId);
                JsonObject answer = answer(sheet, timuId);
                JsonObject info = new JsonObject();
                sort++;
                info.addProperty("id", String.valueOf(sort));
                info.addProperty("timuId", timuId);
                info.add("mainKnowledgeId", question.get("knowledgeId"));
                info.add("difficultLevel", question.get("difficultLevel"));
                info.addProperty("sort", String.valueOf(sort));
                info.add("isShortAnswer", question.get("isShortAnswer"));
                if (t.getAsJsonObject().has("score")) {
                    info.add("score", t.getAsJsonObject().get("score"));
                }
                if (answer != null) {
                    info.addProperty(practice ? "studentPracticeAnswerId" : "studentExampaperAnswerId", String.valueOf(sort));
                    info.add("userAnswer", answer.get("answer"));
                    info.addProperty("isRight", isRight(question, answer));
                    info.add("picture", answer.get("picture"));
                }
                timuInfos.add(info);
            }
            JsonObject item = new JsonObject();
            item.add("id", i.getAsJsonObject().get("id"));
            item.add("name", i.getAsJsonObject().get("name"));
            item.add("timuInfos", timuInfos);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("examperId", paper.get("id"));
        body.add(practice ? "practiceName" : "examperName", paper.get("name"));
        body.add("items", items);
        JsonObject reply = new JsonObject();
        reply.add(practice ? "practice" : "examper", body);
        return StubServer.ok(reply);
    }

    /** Save (status 1) or submit (status 2, scored) the answered questions of answerJson. */
    private static Reply store(StubServer s, Req req, boolean practice, int id, boolean submit) {
        String student = studentId(s, req);
        if (student == null) {
            return StubServer.notLoggedIn();
        }
        JsonObject paper = paper(s, practice, student, id);
        if (paper == null) {
            return StubServer.fail(1, "试卷不存在");
        }
        JsonObject sheet = sheet(s, practice, student, id);
        if (sheet != null && sheet.get("status").getAsInt() == 2) {
            return StubServer.fail(1, "试卷已提交");
        }
        Map<String, JsonObject> sent = new HashMap<>();
        for (JsonElement e : JsonParser.parseString(req.get("answerJson")).getAsJsonArray()) {
            sent.put(e.getAsJsonObject().get("timuId").getAsString(), e.getAsJsonObject());
        }
        JsonArray answers = new JsonArray();
        double score = 0;
        for (JsonElement i : paper.getAsJsonArray("items")) {
            for (JsonElement t : i.getAsJsonObject().getAsJsonArray("timus")) {
                String timuId = t.getAsJsonObject().get("timuId").getAsString();
                JsonObject a = sent.get(timuId);
                if (a == null || !a.has("answer")) {
                    continue;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("timuId", timuId);
                answer.add("answer", a.get("answer"));
                answer.addProperty("picture", a.has("picture") ? a.get("picture").getAsString() : "");
                answers.add(answer);
                if ("true".equals(isRight(s.find("questions", "timuId", timuId), answer)) && t.getAsJsonObject().has("score")) {
                    score += t.getAsJsonObject().get("score").getAsDouble();
                }
            }
        }
        sheet = new JsonObject();
        sheet.addProperty("status", submit ? 2 : 1);
        if (submit && !practice) {
            sheet.addProperty("score", num(score));
        }
        sheet.add("answers", answers);
        papers(s).getAsJsonObject("sheets").add(key(practice, student, id), sheet);
        return StubServer.ok();
    }

    /**
     * The report of a submitted paper: each question with the student's answer, and the knowledge
     * points (lossRate = wrong or unanswered / questions): blind spots (all lost), weak points
     * (some lost) and difficult points (average level 2.5 or more). An exam adds the score, the
     * class rank, the share of the class with a lower score and the class average.
     */
    private static Reply report(StubServer s, Req req, boolean practice, int id) {
        String student = studentId(s, req);
        if (student == null) {
            return StubServer.notLoggedIn();
        }
        JsonObject paper = paper(s, practice, student, id);
        JsonObject sheet = sheet(s, practice, student, id);
        if (paper == null || sheet == null || sheet.get("status").getAsInt() != 2) {
            return StubServer.fail(1, "试卷尚未提交");
        }
        Map<String, double[]> points = new LinkedHashMap<>(); // knowledgeId → questions, lost, level sum
        Map<String, String> pointNames = new HashMap<>();
        JsonArray items = new JsonArray();
        for (JsonElement i : paper.getAsJsonArray("items")) {
            JsonArray list = new JsonArray();
            for (JsonElement t : i.getAsJsonObject().getAsJsonArray("timus")) {
                String timuId = t.getAsJsonObject().get("timuId").getAsString();
                JsonObject question = s.find("questions", "timuId", timuId);
                JsonObject answer = answer(sheet, timuId);
                String isRight = isRight(question, answer);
                JsonObject timu = new JsonObject();
                timu.addProperty("timuId", timuId);
                timu.add("answer", answer == null ? JsonNull.INSTANCE : answer.get("answer"));
                timu.addProperty("isRight", isRight);
                // AnalysisCycle reads "false" as collected (it then offers cancel) and null as not
                timu.addProperty("isCollect", HomeApi.collected(s, student, timuId) ? "false" : null);
                timu.add("picture", answer == null ? JsonNull.INSTANCE : answer.get("picture"));
                timu.add("aliyunVideoCode", question.get("aliyunVideoCode"));
                if (t.getAsJsonObject().has("score")) {
                    timu.add("score", t.getAsJsonObject().get("score"));
                }
                list.add(timu);
                String point = question.get("knowledgeId").getAsString();
                pointNames.put(point, question.get("knowledge").getAsString());
                double[] p = points.computeIfAbsent(point, k -> new double[3]);
                p[0]++;
                p[1] += "true".equals(isRight) ? 0 : 1;
                p[2] += question.get("difficultLevel").getAsDouble();
            }
            JsonObject item = new JsonObject();
            item.add("id", i.getAsJsonObject().get("id"));
            item.add("name", i.getAsJsonObject().get("name"));
            item.add("itemTimuList", list);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        JsonArray weakness = new JsonArray(), blackspot = new JsonArray(), difficulty = new JsonArray();
        for (Map.Entry<String, double[]> e : points.entrySet()) {
            double[] p = e.getValue();
            JsonObject point = new JsonObject();
            point.addProperty("main_knowledge_id", Integer.parseInt(e.getKey().replaceAll("\\D", "")));
            point.addProperty("knowledge_name", pointNames.get(e.getKey()));
            point.addProperty("lossRate", p[1] / p[0]);
            point.addProperty("difficulty", p[2] / p[0]);
            if (p[1] == p[0]) {
                blackspot.add(point);
            } else if (p[1] > 0) {
                weakness.add(point);
            }
            if (p[2] / p[0] >= 2.5) {
                difficulty.add(point);
            }
        }
        body.add("weakness", weakness);
        body.add("blackspot", blackspot);
        body.add("difficulty", difficulty);
        if (practice) {
            body.add("timuList", items);
            return StubServer.ok(body);
        }
        double score = sheet.get("score").getAsDouble(), total = 0;
        int rank = 1, lower = 0, finished = 0;
        JsonObject classmates = paper.getAsJsonObject("students");
        for (Map.Entry<String, JsonElement> e : classmates.entrySet()) {
            JsonObject other = sheet(s, false, e.getKey(), e.getValue().getAsInt());
            if (other != null && other.get("status").getAsInt() == 2) {
                double o = other.get("score").getAsDouble();
                finished++;
                total += o;
                rank += o > score ? 1 : 0;
                lower += o < score ? 1 : 0;
            }
        }
        body.addProperty("count", rank);
        body.addProperty("percentage", (double) lower / classmates.size());
        body.addProperty("score", sheet.get("score").getAsString());
        body.addProperty("averageScore", num(total / finished));
        body.add("itemList", items);
        JsonObject reply = new JsonObject();
        reply.add("exampaperId", paper.get("id"));
        reply.add("map", body);
        return StubServer.ok(reply);
    }

    /**
     * A question's page. template3 (taking it): choices, or right / wrong self-marking for a short
     * answer, each sending {timuId, userAnswer, inputAnswer} through the bridge's sendData, and
     * the echo functions that mark a saved answer. template4 (review): the answer given (query
     * answer, -1 none) and the right one.
     */
    private static Reply questionPage(StubServer s, Req req, boolean take) {
        String timuId = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".html", "");
        JsonObject q = s.find("questions", "timuId", timuId);
        if (q == null) {
            return StubServer.notFound();
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><p>")
                .append(q.get("content").getAsString().replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        boolean shortAnswer = q.get("isShortAnswer").getAsInt() == 1;
        if (take) {
            String[] choices = shortAnswer ? new String[]{"0", "-1"} : new String[]{"A", "B", "C", "D"};
            for (String c : choices) {
                html.append("<button id=\"c").append(c).append("\" onclick=\"send('").append(c).append("')\">")
                        .append(c.equals("0") ? "我做对了" : c.equals("-1") ? "我做错了" : c).append("</button>");
            }
            html.append("<script>function send(a){AndroidBridge.callHandler('sendData',JSON.stringify({timuId:'")
                    .append(timuId).append("',userAnswer:a,inputAnswer:'").append(q.get("answer").getAsString())
                    .append("'}),'');}function mark(a){var b=document.getElementById('c'+a);if(b)b.style.background='#2196F3';}")
                    .append("function localTemplate3DxEcho(a){mark(a);}function localTemplate3JdEcho(a){mark(a);}</script>");
        } else {
            html.append("<p>你的答案：<span id=\"answer\"></span></p><p>正确答案：")
                    .append(shortAnswer ? "见解析" : q.get("answer").getAsString()).append("</p>")
                    .append("<script>function show(a){document.getElementById('answer').innerText=")
                    .append("a=='-1'||a==''?'未作答或错误':a=='0'?'正确':a;}")
                    .append("function localTemplate4DxShow(a){show(a);}function localTemplate4JdShow(a,s){show(a);}</script>");
        }
        return StubServer.html(html.append("</body></html>").toString());
    }
}
