/*
 * Registers login and account routes on the StubServer; each login finds a student in the data by
 * login name, mobile or id and maps the request's deviceId to that student's id in the server's
 * sessions. Check codes are random six-digit strings stored per mobile by getCheckCode and kept
 * after a match, so the same code keeps working until a new one replaces it. Third-party tokens
 * are random UUIDs mapped to student ids; their check code is the hex of the token's hashCode, so
 * autoLogin accepts the pair that thirdAccount returned. register clears both maps, so codes and
 * tokens from an earlier registration stop matching. Requests under the statistic prefix are added
 * to the data's reports array, tagged with the rest of the path as their kind.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import stub.StubServer.Req;

/**
 * Stand-in endpoints for logging in and the account's mobile and password, from the stored
 * students; also the statistics host, which keeps the reports in the data's "reports".
 */
public class LoginApi {
    static final String API = "/lesprint/api/";
    static final String STATISTIC = "/oauth/openapi/statistic/log/terminal/";

    /** mobile → the last check code sent to it (what the SMS would say). */
    public static final Map<String, String> checkCodes = new HashMap<>();
    /** third-party token → student id. */
    static final Map<String, String> thirdTokens = new HashMap<>();
    private static final Random random = new Random();

    static void register(StubServer s) {
        checkCodes.clear();
        thirdTokens.clear();
        s.route(API + "student/passwordLogin", req -> {
            JsonObject student = s.find("students", "loginName", req.get("loginName"));
            if (student == null || !student.get("password").getAsString().equals(req.get("password"))) {
                return StubServer.fail(1, "账号或密码错误");
            }
            return login(s, req, student);
        });
        s.route(API + "student/autoLogin", req -> {
            if (!req.get("token").isEmpty()) {
                // the third-party form: a token from thirdAccount and its check code
                String id = thirdTokens.get(req.get("token"));
                if (id == null || !req.get("checkCode").equals(checkCodeOf(req.get("token")))) {
                    return StubServer.fail(8, "登录已过期");
                }
                s.sessions.put(req.get("deviceId"), id);
                return StubServer.ok();
            }
            JsonObject student = s.find("students", "loginName", req.get("loginName"));
            if (student == null || !student.get("password").getAsString().equals(req.get("password"))) {
                return StubServer.fail(8, "登录已过期");
            }
            return login(s, req, student);
        });
        s.route(API + "student/mobileLogin", req -> {
            if (!codeMatches(req.get("mobile"), req.get("code"))) {
                return StubServer.fail(1, "验证码错误");
            }
            JsonObject student = s.find("students", "mobile", req.get("mobile"));
            if (student == null) {
                return StubServer.fail(1, "该手机号未注册");
            }
            return login(s, req, student);
        });
        s.route(API + "poverty/login", req -> {
            JsonElement id = s.data.getAsJsonObject("povertyCodes").get(req.get("code"));
            if (id == null) {
                return StubServer.fail(1, "授权失败");
            }
            return login(s, req, s.find("students", "id", id.getAsString()));
        });
        s.route(API + "student/getCheckCode", req -> {
            String mobile = req.get("mobile");
            boolean known = s.find("students", "mobile", mobile) != null;
            if (req.get("codeType").equals("2") && !known) {
                return StubServer.fail(1, "该手机号未注册");
            }
            checkCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            return StubServer.ok();
        });
        s.route(API + "student/verifyCodeCheck", req ->
                codeMatches(req.get("mobile"), req.get("code")) ? StubServer.ok() : StubServer.fail(1, "验证码错误"));
        s.route(API + "student/verifyClassCode", req -> {
            JsonObject student = s.find("students", "loginName", req.get("account"));
            for (JsonElement e : s.data.getAsJsonArray("classes")) {
                JsonObject c = e.getAsJsonObject();
                if (student != null && c.get("code").getAsString().equals(req.get("classCode"))
                        && c.getAsJsonArray("students").contains(student.get("id"))) {
                    return StubServer.ok();
                }
            }
            return StubServer.fail(1, "账号与班级码不匹配");
        });
        s.route(API + "student/bindMobile", req -> {
            JsonObject student = s.student(req);
            if (student == null) {
                return StubServer.notLoggedIn();
            }
            if (!codeMatches(req.get("mobile"), req.get("code"))) {
                return StubServer.fail(1, "验证码错误");
            }
            student.addProperty("mobile", req.get("mobile"));
            student.addProperty("isBind", false);
            return StubServer.ok();
        });
        s.route(API + "student/setPassword", req -> {
            JsonObject student = s.student(req);
            if (student == null) {
                return StubServer.notLoggedIn();
            }
            if (!req.get("newPassword").equals(req.get("confirmPassword"))) {
                return StubServer.fail(1, "两次密码不一致");
            }
            student.addProperty("password", req.get("newPassword"));
            student.addProperty("hasPassword", true);
            student.addProperty("isSkip", false);
            return StubServer.ok();
        });
        s.route(API + "student/resetPassword", req -> {
            JsonObject student = s.find("students", "loginName", req.get("account"));
            if (student == null) {
                student = s.find("students", "mobile", req.get("account"));
            }
            if (student == null) {
                return StubServer.fail(1, "账号不存在");
            }
            if (!req.get("password").equals(req.get("repeatPassword"))) {
                return StubServer.fail(1, "两次密码不一致");
            }
            student.addProperty("password", req.get("password"));
            student.addProperty("hasPassword", true);
            student.addProperty("isSkip", false);
            return StubServer.ok();
        });
        s.route(API + "hjy/thirdAccount", req -> {
            JsonElement id = s.data.getAsJsonObject("oauthCodes").get(req.get("code"));
            if (id == null) {
                return StubServer.fail(1, "授权失败");
            }
            String token = UUID.randomUUID().toString();
            thirdTokens.put(token, id.getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("token", token);
            reply.addProperty("code", checkCodeOf(token));
            reply.addProperty("isFirstLogin", VipApi.grantTrial(s, id.getAsString()));
            return StubServer.ok(reply);
        });
        s.route(API + "cmcc/thirdAccount", req -> {
            JsonElement id = s.data.getAsJsonObject("hxyTokens").get(req.get("token"));
            if (id == null) {
                return StubServer.fail(8, "登录已过期");
            }
            s.sessions.put(req.get("deviceId"), id.getAsString());
            return StubServer.ok();
        });
        s.routePrefix(STATISTIC, req -> {
            // each report as sent, with its kind (userVisit, userClick, userLearning)
            JsonObject report = new Gson().toJsonTree(req.params).getAsJsonObject();
            report.addProperty("kind", req.path.substring(STATISTIC.length()));
            s.data.getAsJsonArray("reports").add(report);
            return StubServer.ok();
        });
    }

    /** Starts the device's session and answers the Login fields. */
    static StubServer.Reply login(StubServer s, Req req, JsonObject student) {
        s.sessions.put(req.get("deviceId"), student.get("id").getAsString());
        JsonObject reply = new JsonObject();
        reply.addProperty("token", student.get("id").getAsString());
        reply.addProperty("real_name", student.get("real_name").getAsString());
        reply.addProperty("mobile", student.get("mobile").getAsString());
        reply.addProperty("head_pic", student.get("head_pic").getAsString());
        reply.addProperty("isBind", student.get("isBind").getAsBoolean());
        reply.addProperty("isSkip", student.get("isSkip").getAsBoolean());
        return StubServer.ok(reply);
    }

    private static boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(checkCodes.get(mobile));
    }

    /** The check code that goes with a third-party token. */
    private static String checkCodeOf(String token) {
        return Integer.toHexString(token.hashCode());
    }
}
