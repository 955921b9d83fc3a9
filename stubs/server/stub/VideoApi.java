/*
 * register empties the static auths map and binds four routes on the given server, all reading
 * data.video. getVideoPlayAuth, for a logged-in device, mints a random authInfo, key id, secret
 * and token, Base64-encodes them with the region before adding the requested video id, and keeps
 * that object under its authInfo. The route on "/" answers only when AuthInfo, VideoId,
 * AccessKeyId and SecurityToken all match one such entry, then switches on Action. GetPlayInfo
 * builds each stream's URL from path(), and the /vod-media/ prefix route serves a file only when
 * the request path equals path() for one of that video's streams.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stub.StubServer.Reply;
import stub.StubServer.Req;

/**
 * Stand-in endpoints for videos, from data.video: the app server's play auth and watch log, and
 * the video service (GET /?Action=GetPlayInfo|GetVideoInfo|GetVideoConfig on the vod host, the
 * media files under /vod-media/). A play auth is Base64 of the JSON
 * {"authInfo","accessKeyId","accessKeySecret","securityToken","region"} (as AuthPlayInfo reads it);
 * the service takes only the authInfo, key id and token it issued, for that one video.
 * (userLearning goes to the statistics host: LoginApi.)
 */
public class VideoApi {
    static final String MEDIA = "/vod-media/";

    /** authInfo → the play auth's fields and its video id. */
    static final Map<String, JsonObject> auths = new HashMap<>();

    static void register(StubServer s) {
        auths.clear();
        JsonObject video = s.data.getAsJsonObject("video");
        s.route(LoginApi.API + "timu/getVideoPlayAuth", req -> {
            if (s.student(req) == null) {
                return StubServer.notLoggedIn();
            }
            JsonObject auth = new JsonObject();
            auth.addProperty("authInfo", UUID.randomUUID().toString());
            auth.addProperty("accessKeyId", "STS." + UUID.randomUUID());
            auth.addProperty("accessKeySecret", UUID.randomUUID().toString());
            auth.addProperty("securityToken", UUID.randomUUID().toString());
            auth.addProperty("region", video.get("region").getAsString());
            String playAuth = Base64.getEncoder().encodeToString(auth.toString().getBytes(StandardCharsets.UTF_8));
            auth.addProperty("videoId", req.get("videoId"));
            auths.put(auth.get("authInfo").getAsString(), auth);
            JsonObject reply = new JsonObject();
            reply.addProperty("playAuth", playAuth);
            return StubServer.ok(reply);
        });
        s.route(LoginApi.API + "search/viedeoLog", req -> {
            JsonObject student = s.student(req);
            if (student == null) {
                return StubServer.notLoggedIn();
            }
            JsonObject log = new JsonObject();
            log.add("studentId", student.get("id"));
            for (String field : new String[]{"videoLog", "timuId", "searchId", "source", "time"}) {
                log.addProperty(field, req.get(field));
            }
            video.getAsJsonArray("logs").add(log);
            return StubServer.ok();
        });
        s.route("/", req -> service(video, req));
        s.routePrefix(MEDIA, req -> {
            // /vod-media/{vid}/{definition}[-enc].{format}
            String[] parts = req.path.substring(MEDIA.length()).split("/");
            JsonObject v = find(video, parts[0]);
            for (JsonElement e : v == null ? new JsonArray() : v.getAsJsonArray("streams")) {
                JsonObject stream = e.getAsJsonObject();
                if (req.path.equals(path(v, stream))) {
                    return new Reply(200, "application/octet-stream", bytes(v, stream));
                }
            }
            return StubServer.notFound();
        });
    }

    private static Reply service(JsonObject video, Req req) {
        JsonObject auth = auths.get(req.get("AuthInfo"));
        if (auth == null || !auth.get("videoId").getAsString().equals(req.get("VideoId"))
                || !auth.get("accessKeyId").getAsString().equals(req.get("AccessKeyId"))
                || !auth.get("securityToken").getAsString().equals(req.get("SecurityToken"))) {
            return error(403, "Forbidden.IllegalAuth", "播放凭证无效");
        }
        JsonObject v = find(video, req.get("VideoId"));
        if (v == null) {
            return error(404, "InvalidVideo.NotFound", "视频不存在");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("RequestId", UUID.randomUUID().toString());
        switch (req.get("Action")) {
            case "GetPlayInfo":
                JsonArray infos = new JsonArray();
                for (JsonElement e : v.getAsJsonArray("streams")) {
                    JsonObject info = e.getAsJsonObject().deepCopy();
                    info.addProperty("url", "https://media.example" + path(v, info));
                    if (info.get("encryption").getAsBoolean()) {
                        info.addProperty("rand", UUID.randomUUID().toString());
                        info.addProperty("plainText", UUID.randomUUID().toString());
                    }
                    infos.add(info);
                }
                reply.add("playInfos", infos);
                break;
            case "GetVideoInfo":
                reply.add("videoId", v.get("videoId"));
                reply.add("title", v.get("title"));
                reply.addProperty("postUrl", "https://media.example" + MEDIA + v.get("videoId").getAsString() + "/cover.jpg");
                break;
            case "GetVideoConfig":
                reply.add("downloadMode", v.get("downloadMode"));
                break;
            default:
                return error(400, "InvalidAction", "不支持的操作");
        }
        return StubServer.json(reply);
    }

    private static JsonObject find(JsonObject video, String videoId) {
        for (JsonElement e : video.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("videoId").getAsString().equals(videoId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String path(JsonObject v, JsonObject stream) {
        return MEDIA + v.get("videoId").getAsString() + "/" + stream.get("definition").getAsString()
                + (stream.get("encryption").getAsBoolean() ? "-enc." : ".") + stream.get("format").getAsString();
    }

    /** The stream's file: its name repeated up to its size. */
    private static byte[] bytes(JsonObject v, JsonObject stream) {
        byte[] line = (path(v, stream) + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[stream.get("size").getAsInt()];
        for (int i = 0; i < body.length; i++) {
            body[i] = line[i % line.length];
        }
        return body;
    }

    private static Reply error(int code, String name, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("RequestId", UUID.randomUUID().toString());
        body.addProperty("Code", name);
        body.addProperty("Message", message);
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
