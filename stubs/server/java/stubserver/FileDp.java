/*
 * Stand-in server: file dispatch (sent files, their receivers with replies, uploads) and the
 * organisation tree the selector reads, over data/filedpSent.json, data/filedpReceived.json,
 * data/people.json and data/organs.json. The signed-in user comes from the login's session cookie.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

class FileDp {

    static void register(StubServer s) {
        JsonArray sent = s.table("filedpSent");
        JsonArray received = s.table("filedpReceived");

        s.action("get_filedp", r -> signedIn(r, () -> {
            JsonArray rows = new JsonArray();
            for (int i = received.size() - 1; i >= 0; i--) {
                JsonObject rec = received.get(i).getAsJsonObject();
                if (rec.get("receiverId").getAsString().equals(r.user)) {
                    JsonObject row = row(s, StubServer.find(sent, "sendId", rec.get("sendId").getAsString()));
                    row.add("recFileId", rec.get("recFileId"));
                    rows.add(row);
                }
            }
            return StubServer.ok(StubServer.page(rows, r, 15));
        }));
        s.action("get_send_filedp", r -> signedIn(r, () -> {
            JsonArray rows = new JsonArray();
            for (int i = sent.size() - 1; i >= 0; i--) {
                JsonObject file = sent.get(i).getAsJsonObject();
                if (file.get("createPersonId").getAsString().equals(r.user)) {
                    rows.add(row(s, file));
                }
            }
            return StubServer.ok(StubServer.page(rows, r, 15));
        }));
        s.action("get_filedp_show", r -> signedIn(r, () -> {
            JsonObject rec = mine(received, r.param("recFileId"), r.user);
            return rec == null ? StubServer.fail("文件不存在")
                    : StubServer.ok(detail(s, StubServer.find(sent, "sendId", rec.get("sendId").getAsString())));
        }));
        s.action("get_send_filedp_show", r -> signedIn(r, () -> {
            JsonObject file = StubServer.find(sent, "sendId", String.valueOf(r.param("sendId")));
            return file == null || !file.get("createPersonId").getAsString().equals(r.user)
                    ? StubServer.fail("文件不存在") : StubServer.ok(detail(s, file));
        }));
        s.action("recReply", r -> signedIn(r, () -> {
            JsonObject rec = mine(received, r.param("recFileId"), r.user);
            String content = r.param("replyContent") == null ? "" : r.param("replyContent").trim();
            if (rec == null) {
                return StubServer.fail("文件不存在");
            }
            if (content.isEmpty() || content.length() > 400) {
                return StubServer.fail("回复内容应为1到400字");
            }
            rec.addProperty("replyContent", content);
            return StubServer.ok(rec);
        }));
        s.action("forwardFile", r -> signedIn(r, () -> {
            JsonObject file = StubServer.find(sent, "sendId", String.valueOf(r.param("sendId")));
            if (file == null || !file.get("createPersonId").getAsString().equals(r.user)
                    && receiverOf(received, file, r.user) == null) {
                return StubServer.fail("文件不存在");
            }
            JsonArray people = people(s, r.param("receivers"));
            if (people == null || people.size() == 0) {
                return StubServer.fail("请选择转发人员");
            }
            for (JsonElement p : people) {
                if (receiverOf(received, file, p.getAsJsonObject().get("id").getAsString()) == null) {
                    addReceiver(received, file, p.getAsJsonObject());
                }
            }
            return StubServer.ok(detail(s, file));
        }));
        s.action("send_file", r -> signedIn(r, () -> {
            String title = r.param("fileTitle") == null ? "" : r.param("fileTitle").trim();
            JsonArray people = people(s, r.param("receiversStr"));
            if (title.isEmpty()) {
                return StubServer.fail("请填写标题");
            }
            if (people == null || people.size() == 0) {
                return StubServer.fail("请选择接收人");
            }
            JsonObject me = StubServer.find(s.table("people"), "id", r.user);
            JsonObject file = new JsonObject();
            file.addProperty("sendId", StubServer.nextId(sent, "sendId"));
            file.addProperty("fileTitle", title);
            file.addProperty("detailInfo", r.param("detailInfo") == null ? "" : r.param("detailInfo"));
            file.addProperty("createPersonId", r.user);
            file.add("createPersonName", me.get("name"));
            file.addProperty("sendDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            JsonArray attachs = new JsonArray();
            if (r.param("attachmentsStr") != null && !r.param("attachmentsStr").isEmpty()) {
                attachs = JsonParser.parseString(r.param("attachmentsStr")).getAsJsonArray();
            }
            file.add("attachs", attachs);
            sent.add(file);
            for (JsonElement p : people) {
                addReceiver(received, file, p.getAsJsonObject());
            }
            return StubServer.ok(detail(s, file));
        }));
        s.route(StubServer.API + "/uploadAttachment", r -> signedIn(r, () -> {
            if (r.uploads.isEmpty()) {
                return StubServer.fail("没有上传的文件");
            }
            JsonArray stored = new JsonArray();
            for (StubServer.Upload u : r.uploads) {
                String path = "filedp/up" + (s.storedFiles.size() + 1) + "-" + u.fileName.replaceAll("[^\\w.-]", "_");
                s.storedFiles.put(path, u.bytes);
                JsonObject o = new JsonObject();
                o.addProperty("fileName", u.fileName);
                o.addProperty("filePath", path);
                stored.add(o);
            }
            return StubServer.ok(stored);
        }));
        s.action("get_contacts", r -> signedIn(r, () -> {
            JsonObject me = StubServer.find(s.table("people"), "id", r.user);
            boolean own = r.intParam("scope", 1) == 0 && !"true".equals(r.param("crossDept"));
            boolean external = !"false".equals(r.param("isContainsExternal"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.table("organs")) {
                JsonObject organ = e.getAsJsonObject();
                String organId = organ.get("organId").getAsString();
                if (own && !organId.equals(me.get("organId").getAsString())
                        || !external && organ.get("external").getAsBoolean()) {
                    continue;
                }
                if ("true".equals(r.param("isOrgan"))) {
                    rows.add(entry(organId, organ.get("organName"), organ));
                } else {
                    for (JsonElement p : s.table("people")) {
                        if (p.getAsJsonObject().get("organId").getAsString().equals(organId)) {
                            rows.add(entry(p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject().get("name"), organ));
                        }
                    }
                }
            }
            return StubServer.ok(rows);
        }));
    }

    interface Answer {
        Object get() throws Exception;
    }

    private static Object signedIn(StubServer.Request r, Answer answer) throws Exception {
        return r.user == null ? StubServer.fail("请先登录") : answer.get();
    }

    /** The received entry recFileId if it is the user's, else null. */
    private static JsonObject mine(JsonArray received, String recFileId, String user) {
        JsonObject rec = StubServer.find(received, "recFileId", String.valueOf(recFileId));
        return rec != null && rec.get("receiverId").getAsString().equals(user) ? rec : null;
    }

    private static JsonObject receiverOf(JsonArray received, JsonObject file, String user) {
        for (JsonElement e : received) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("sendId").equals(file.get("sendId")) && rec.get("receiverId").getAsString().equals(user)) {
                return rec;
            }
        }
        return null;
    }

    private static void addReceiver(JsonArray received, JsonObject file, JsonObject person) {
        JsonObject rec = new JsonObject();
        rec.addProperty("recFileId", StubServer.nextId(received, "recFileId"));
        rec.add("sendId", file.get("sendId"));
        rec.add("receiverId", person.get("id"));
        rec.add("receiverName", person.get("name"));
        received.add(rec);
    }

    /** The known people among a JSON array of chosen receivers ({"id":..}), or null if one is unknown. */
    private static JsonArray people(StubServer s, String receivers) {
        JsonArray out = new JsonArray();
        if (receivers == null || receivers.trim().isEmpty()) {
            return out;
        }
        for (JsonElement e : JsonParser.parseString(receivers).getAsJsonArray()) {
            JsonObject p = StubServer.find(s.table("people"), "id", e.getAsJsonObject().get("id").getAsString());
            if (p == null) {
                return null;
            }
            out.add(p);
        }
        return out;
    }

    /** The receivers' names, each with its reply if there is one. */
    private static String recPersonNames(StubServer s, JsonObject file) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : s.table("filedpReceived")) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("sendId").equals(file.get("sendId"))) {
                sb.append(sb.length() > 0 ? ", " : "").append(rec.get("receiverName").getAsString());
                if (rec.has("replyContent") && !rec.get("replyContent").isJsonNull()) {
                    sb.append("（回复：").append(rec.get("replyContent").getAsString()).append("）");
                }
            }
        }
        return sb.toString();
    }

    private static JsonObject row(StubServer s, JsonObject file) {
        JsonObject row = new JsonObject();
        row.addProperty("recFileId", 0);
        for (String f : new String[]{"sendId", "fileTitle", "createPersonName", "sendDate"}) {
            row.add(f, file.get(f));
        }
        row.addProperty("recPersonNames", recPersonNames(s, file));
        return row;
    }

    private static JsonObject detail(StubServer s, JsonObject file) {
        JsonObject d = row(s, file);
        d.add("detailInfo", file.get("detailInfo"));
        d.add("attachs", file.get("attachs"));
        return d;
    }

    private static JsonObject entry(String id, JsonElement name, JsonObject organ) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("name", name);
        o.add("organId", organ.get("organId"));
        o.add("organName", organ.get("organName"));
        return o;
    }
}
