/*
 * Stand-in server: the revision servlet (Global.HOST_DESKTOP + "webRevisionServlet"). Each request
 * posts OPTION and the DocumentParams fields as form fields; the answer is plain text, "error:..."
 * on failure. State: documents (data/revisionDocs.json), field signatures by record and field
 * (signerName), signatures by id (data/revisionSignaturesEx.json), stamps with passwords
 * (data/revisionStamps.json, images under data/files) and the history of saves. Only a known user
 * (fieldName, a personName of data/users.json) may load a signature by id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

class Revision {

    static void register(StubServer s) {
        s.route(StubServer.DESKTOP + "webRevisionServlet", r -> {
            synchronized (s) {
                return answer(s, r);
            }
        });
    }

    private static String answer(StubServer s, StubServer.Request r) throws Exception {
        String record = String.valueOf(r.param("recordId"));
        switch (String.valueOf(r.param("OPTION"))) {
            case "DOCLIST": {
                StringBuilder out = new StringBuilder();
                for (JsonElement e : s.table("revisionDocs")) {
                    JsonObject d = e.getAsJsonObject();
                    out.append(d.get("docId").getAsString()).append("\r\n").append(d.get("fileName").getAsString())
                            .append("\r\n").append(d.get("created").getAsString()).append("\r\n")
                            .append(d.get("updated").getAsString()).append("\r\n");
                }
                return out.toString();
            }
            case "SAVEDOC": {
                if (empty(r.param("docId"))) {
                    return "error:no docId";
                }
                JsonObject d = StubServer.find(s.table("revisionDocs"), "docId", r.param("docId"));
                if (d == null) {
                    d = new JsonObject();
                    d.addProperty("docId", r.param("docId"));
                    d.addProperty("created", now());
                    s.table("revisionDocs").add(d);
                }
                d.addProperty("fileName", String.valueOf(r.param("fileName")));
                d.addProperty("updated", now());
                return "ok";
            }
            case "SIGNATUREINFO": {
                StringBuilder out = new StringBuilder();
                for (JsonElement e : s.table("revisionSignatures")) {
                    JsonObject sig = e.getAsJsonObject();
                    if (sig.get("recordId").getAsString().equals(record)) {
                        out.append(sig.get("signerName").getAsString()).append("\r\n")
                                .append(sig.get("position").getAsString()).append("\r\n");
                    }
                }
                return out.toString();
            }
            case "LOADSIGNATURE": {
                JsonObject sig = fieldSignature(s, record, r.param("signerName"));
                return sig == null ? "error:no signature for " + r.param("signerName") : sig.get("data").getAsString();
            }
            case "SAVESIGNATURE": {
                if (empty(r.param("signerName")) || empty(r.param("signatureData"))) {
                    return "error:signerName and signatureData are needed";
                }
                JsonObject sig = fieldSignature(s, record, r.param("signerName"));
                if (sig == null) {
                    sig = new JsonObject();
                    sig.addProperty("recordId", record);
                    sig.addProperty("signerName", r.param("signerName"));
                    sig.addProperty("position", String.valueOf(s.table("revisionSignatures").size() + 1));
                    s.table("revisionSignatures").add(sig);
                }
                sig.addProperty("data", r.param("signatureData"));
                sig.addProperty("user", String.valueOf(r.param("fieldName")));
                return "ok";
            }
            case "SAVEHISTORY": {
                JsonObject h = new JsonObject();
                h.addProperty("recordId", record);
                h.addProperty("signerName", String.valueOf(r.param("signerName")));
                h.addProperty("fieldName", String.valueOf(r.param("fieldName")));
                h.addProperty("signType", String.valueOf(r.param("signType")));
                h.addProperty("time", now());
                s.table("revisionHistory").add(h);
                return "ok";
            }
            case "SIGNATRUELIST": {
                StringBuilder out = new StringBuilder();
                for (JsonElement e : s.table("revisionStamps")) {
                    out.append(e.getAsJsonObject().get("name").getAsString()).append("\r\n");
                }
                return out.toString();
            }
            case "SIGNATRUEIMAGE": {
                JsonObject stamp = StubServer.find(s.table("revisionStamps"), "name", String.valueOf(r.param("signType")));
                if (stamp == null || !stamp.get("password").getAsString().equals(r.param("userId"))) {
                    return "error:印章或密码错误";
                }
                try (InputStream in = Revision.class.getResourceAsStream("/data/files/" + stamp.get("file").getAsString())) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        bytes.write(buf, 0, n);
                    }
                    return Base64.getEncoder().encodeToString(bytes.toByteArray());
                }
            }
            case "GETSIGNATURELIST": {
                StringBuilder out = new StringBuilder();
                for (JsonElement e : s.table("revisionSignaturesEx")) {
                    JsonObject sig = e.getAsJsonObject();
                    if (sig.get("recordId").getAsString().equals(record)) {
                        out.append(sig.get("id").getAsString()).append(",");
                    }
                }
                return out.toString();
            }
            case "LOADSIGNATUREBYID": {
                JsonObject sig = StubServer.find(s.table("revisionSignaturesEx"), "id", String.valueOf(r.param("signatureId")));
                if (sig == null) {
                    return "error:签批 " + r.param("signatureId") + " 不存在";
                }
                if (StubServer.find(s.table("users"), "personName", String.valueOf(r.param("fieldName"))) == null) {
                    return "error:" + r.param("fieldName") + " 无权查看签批";
                }
                return sig.get("value").getAsString() + "," + sig.get("position").getAsString() + ","
                        + sig.get("instructions").getAsString() + "," + sig.get("name").getAsString() + ","
                        + sig.get("time").getAsString();
            }
            case "SAVESIGNATUREEX": {
                if (empty(r.param("signatureData"))) {
                    return "error:signatureData is needed";
                }
                JsonArray rows = s.table("revisionSignaturesEx");
                JsonObject sig = new JsonObject();
                sig.addProperty("id", String.valueOf(StubServer.nextId(rows, "id")));
                sig.addProperty("recordId", record);
                sig.addProperty("value", r.param("signatureData"));
                sig.addProperty("position", String.valueOf(r.param("pageNumber")));
                sig.addProperty("instructions", "");
                sig.addProperty("name", String.valueOf(r.param("fieldName")));
                sig.addProperty("time", now());
                sig.addProperty("signType", String.valueOf(r.param("outputPath")));
                rows.add(sig);
                return "ok";
            }
            default:
                return "error:unknown OPTION " + r.param("OPTION");
        }
    }

    private static JsonObject fieldSignature(StubServer s, String record, String signerName) {
        for (JsonElement e : s.table("revisionSignatures")) {
            JsonObject sig = e.getAsJsonObject();
            if (sig.get("recordId").getAsString().equals(record) && sig.get("signerName").getAsString().equals(signerName)) {
                return sig;
            }
        }
        return null;
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
