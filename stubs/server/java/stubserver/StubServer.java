/*
 * Stand-in for the office back end that the app talks to (not the real server): the JSON API
 * under Global.HOST, the web tab pages, the file server (Global.FILE_SERVER) and the desktop
 * servlets (Global.HOST_DESKTOP). State is kept in memory, seeded from stubs/server/data/*.json;
 * every answer is computed from that state and the request.
 * Answers are {"status":1,"data":...} or {"status":0,"desc":"..."}.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** Prefix of the JSON API and pages (Global.HOST). */
    public static final String API = "/goa";
    /** Prefix of the desktop servlets (Global.HOST_DESKTOP, with a trailing slash). */
    public static final String DESKTOP = "/desktop/";
    /** Prefix of the file server (Global.FILE_SERVER). */
    public static final String FILES = "/files";

    /** A request's answer: a JsonElement (sent as JSON), a String (HTML) or byte[] (a file). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        /** Uploaded files by field name: original file name and bytes. */
        public final Map<String, Upload> files = new HashMap<>();
        /** Every uploaded file in order, several under one field name included. */
        public final List<Upload> uploads = new ArrayList<>();
        /** The signed-in uid, from the session cookie that a successful login sets. */
        public String user;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int defaultValue) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? defaultValue : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> actions = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> tables = new ConcurrentHashMap<>();
    /** Files under FILES: the seeded ones are read from data/files, uploads are kept here. */
    final Map<String, byte[]> storedFiles = new ConcurrentHashMap<>();

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        route(API + "/login", this::login);
        Pages.register(this);
        Enterprise.register(this);
        Pollution.register(this);
        Investment.register(this);
        Safety.register(this);
        FileDp.register(this);
        Document.register(this);
        Revision.register(this);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("stand-in server on " + s.base());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Requests on API itself choose their handler by their "action" parameter. */
    public void action(String name, Route route) {
        actions.put(name, route);
    }

    /** The rows of data/NAME.json, loaded once and then changed in place. */
    public synchronized JsonArray table(String name) {
        return tables.computeIfAbsent(name, n -> {
            InputStream in = StubServer.class.getResourceAsStream("/data/" + n + ".json");
            if (in == null) {
                return new JsonArray();
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        });
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("data", data);
        return o;
    }

    public static JsonObject fail(String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("desc", desc);
        return o;
    }

    /** The first row whose field equals value (compared as text), or null. */
    public static JsonObject find(JsonArray rows, String field, String value) {
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Whether a request value is missing or only white space. */
    public static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The rows whose field contains keyword; all rows for an empty keyword. */
    public static JsonArray filter(JsonArray rows, String field, String keyword) {
        if (blank(keyword)) {
            return rows;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().contains(keyword.trim())) {
                out.add(o);
            }
        }
        return out;
    }

    /** One page of rows: pageIndex from 0, pageSize (default given), pageCount, data. */
    public static JsonObject page(JsonArray rows, Request r, int defaultSize) {
        int size = Math.max(1, r.intParam("pageSize", defaultSize));
        int index = Math.max(0, r.intParam("pageIndex", 0));
        int count = (rows.size() + size - 1) / size;
        JsonArray data = new JsonArray();
        for (int i = index * size; i < Math.min(rows.size(), (index + 1) * size); i++) {
            data.add(rows.get(i));
        }
        JsonObject p = new JsonObject();
        p.addProperty("pageIndex", index);
        p.addProperty("pageSize", size);
        p.addProperty("pageCount", count);
        p.addProperty("total", rows.size());
        p.add("data", data);
        return p;
    }

    /** The largest number in field, plus one. */
    public static int nextId(JsonArray rows, String field) {
        int max = 0;
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field)) {
                max = Math.max(max, o.get(field).getAsInt());
            }
        }
        return max + 1;
    }

    private Object login(Request r) {
        JsonObject user = find(table("users"), "account", String.valueOf(r.param("account")));
        if (user == null || !user.get("password").getAsString().equals(r.param("password"))) {
            return fail("账号或密码错误");
        }
        JsonObject person = new JsonObject();
        person.add("uid", user.get("uid"));
        person.add("personName", user.get("personName"));
        r.user = user.get("uid").getAsString();
        return ok(person);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        int code = 200;
        Request r = null;
        try {
            r = parse(ex);
            Route route = routes.get(r.path);
            if (route == null && (r.path.equals(API) || r.path.equals(API + "/"))) {
                route = actions.get(String.valueOf(r.param("action")));
            }
            if (route == null && r.path.startsWith(FILES + "/")) {
                route = this::file;
            }
            if (route == null) {
                code = 404;
                answer = fail("no such path: " + r.path);
            } else {
                answer = route.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = fail(String.valueOf(e));
        }
        if (answer == null) {
            code = 404;
            answer = fail("not found");
        }
        byte[] body;
        String type;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = "application/octet-stream";
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            body = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().add("Content-Type", type);
        if (r != null && r.path.equals(API + "/login") && r.user != null) {
            ex.getResponseHeaders().add("Set-Cookie", "uid=" + r.user + "; Path=/");
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object file(Request r) throws IOException {
        String name = r.path.substring(FILES.length() + 1);
        byte[] stored = storedFiles.get(name);
        if (stored != null) {
            return stored;
        }
        if (name.contains("..")) {
            return null;
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/data/files/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath());
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";")) {
            if (c.trim().startsWith("uid=")) {
                r.user = c.trim().substring(4);
            }
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = readAll(in);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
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
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                Upload upload = new Upload(new String(fileName.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8), bytes);
                r.files.put(name, upload);
                r.uploads.add(upload);
            } else {
                r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
