package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Stand-in for the app's back end (and the statistics and question-page hosts), which can't be
 * had here: a small HTTP server on 127.0.0.1 answering the endpoints the app calls, in the
 * envelope ResponseHandler reads ({"status":0,"result":"...", payload fields beside them}).
 * Its state lives in memory, seeded from stubs/data.json; each area's endpoints are in their own
 * class (LoginApi, ...) and compute their answers from that state and the request.
 * The session is keyed by the deviceId every request carries.
 */
public class StubServer {

    /** One endpoint: gets the request, answers a Reply. */
    public interface Endpoint {
        Reply handle(Req req) throws Exception;
    }

    /** An endpoint that needs a logged-in student. */
    public interface StudentEndpoint {
        Reply handle(JsonObject student) throws Exception;
    }

    /** A request as the endpoints see it: path, form or query fields, uploaded files. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** An answer: status code, content type and body. */
    public static class Reply {
        public final int code;
        public final String type;
        public final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    public JsonObject data;
    /** deviceId → the logged-in student's id. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Endpoint> prefixRoutes = new LinkedHashMap<>();
    private final HttpServer server;

    public StubServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Back to the seeded state: the data file as it is, no sessions. */
    public synchronized void reset() throws IOException {
        data = loadData();
        sessions.clear();
        routes.clear();
        prefixRoutes.clear();
        LoginApi.register(this);
        VideoApi.register(this);
        MyApi.register(this);
        HomeApi.register(this);
        CorrectionApi.register(this);
        PaperApi.register(this);
        VipApi.register(this);
    }

    private static JsonObject loadData() throws IOException {
        File file = new File("stubs/data.json");
        try (Reader reader = new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers requests for that exact path. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** Answers requests whose path starts with that prefix. */
    public void routePrefix(String prefix, Endpoint endpoint) {
        prefixRoutes.put(prefix, endpoint);
    }

    /** Rewrites every request that isn't for this machine to this server, same path and query. */
    public Interceptor interceptor() {
        return chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (!url.host().equals("127.0.0.1")) {
                url = url.newBuilder().scheme("http").host("127.0.0.1").port(port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        };
    }

    // ---- envelope ----

    public static Reply ok(JsonObject payload) {
        JsonObject body = payload == null ? new JsonObject() : payload.deepCopy();
        body.addProperty("status", 0);
        body.addProperty("result", "成功");
        return json(body);
    }

    public static Reply ok() {
        return ok(null);
    }

    public static Reply fail(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("result", message);
        return json(body);
    }

    /** Status 8: not logged in. */
    public static Reply notLoggedIn() {
        return fail(8, "未登录");
    }

    public static Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- state helpers ----

    /** The student logged in on the request's device, or null. */
    public JsonObject student(Req req) {
        String id = sessions.get(req.get("deviceId"));
        return id == null ? null : find("students", "id", id);
    }

    /** Runs the endpoint for the request's student; not logged in (status 8) when there is none. */
    public Reply withStudent(Req req, StudentEndpoint endpoint) throws Exception {
        JsonObject student = student(req);
        return student == null ? notLoggedIn() : endpoint.handle(student);
    }

    /** The first object of data[list] whose field equals value, or null. */
    public JsonObject find(String list, String field, String value) {
        return find(data.getAsJsonArray(list), field, value);
    }

    /** The first object of the list whose field equals value, or null. */
    public static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Success with the rows as "list". */
    public static Reply list(JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return ok(reply);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = parse(exchange);
            Endpoint endpoint = routes.get(req.path);
            if (endpoint == null) {
                for (Map.Entry<String, Endpoint> e : prefixRoutes.entrySet()) {
                    if (req.path.startsWith(e.getKey())) {
                        endpoint = e.getValue();
                        break;
                    }
                }
            }
            synchronized (this) {
                reply = endpoint == null ? notFound() : endpoint.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange.getRequestURI().getPath());
        parseQuery(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\"")) {
                req.files.put(name, bytes);
            } else {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
