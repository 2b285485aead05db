/*
 * Stand-in server: pollution investigation records over data/pollution.json, the enterprises
 * they are made for (data/pollutionEnterprises.json), their files (data/pollutionFiles.json,
 * uploads kept in storedFiles so FILES serves them) and the save that checks and stores a record.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class Pollution {

    static final Map<String, String> STATUS = new LinkedHashMap<>();

    static {
        STATUS.put("unRun", "未进行");
        STATUS.put("running", "进行中");
        STATUS.put("finished", "已完成");
    }

    static void register(StubServer s) {
        s.route(StubServer.API + "/pollution/getPage", r -> {
            JsonArray rows = new JsonArray();
            JsonArray records = s.table("pollution");
            for (int i = records.size() - 1; i >= 0; i--) {
                JsonObject rec = records.get(i).getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "infoId", "address", "director", "status"}) {
                    row.add(f, rec.get(f));
                }
                row.addProperty("organName", organName(s, rec));
                row.addProperty("statusValue", STATUS.get(rec.get("status").getAsString()));
                rows.add(row);
            }
            return StubServer.ok(StubServer.page(rows, r, 5));
        });
        s.route(StubServer.API + "/pollution/getPollutionInvestigate", r -> {
            JsonObject rec = StubServer.find(s.table("pollution"), "id", String.valueOf(r.param("id")));
            if (rec == null) {
                return StubServer.fail("排查记录不存在");
            }
            JsonObject data = rec.deepCopy();
            data.remove("fileIds");
            data.remove("resultfileIds");
            data.addProperty("organName", organName(s, rec));
            data.addProperty("statusValue", STATUS.get(rec.get("status").getAsString()));
            data.add("organNameOptions", organs(s));
            data.add("fileList", files(s, rec.get("fileIds").getAsString()));
            data.add("resultFileList", files(s, rec.get("resultfileIds").getAsString()));
            return StubServer.ok(data);
        });
        s.route(StubServer.API + "/pollution/getEnterprisrInfoList", r -> StubServer.ok(organs(s)));
        s.route(StubServer.API + "/fileUpload/uploadFile", r -> {
            if (r.uploads.isEmpty()) {
                return StubServer.fail("没有上传文件");
            }
            JsonArray stored = new JsonArray();
            JsonArray files = s.table("pollutionFiles");
            for (StubServer.Upload u : r.uploads) {
                int fileId = StubServer.nextId(files, "fileId");
                String path = "pollution/" + fileId + "/" + u.fileName;
                s.storedFiles.put(path, u.bytes);
                JsonObject file = new JsonObject();
                file.addProperty("fileId", fileId);
                file.addProperty("fileName", u.fileName);
                file.addProperty("filePath", path);
                files.add(file);
                stored.add(file);
            }
            return StubServer.ok(stored);
        });
        s.route(StubServer.API + "/pollution/save", r -> save(s, r));
    }

    private static Object save(StubServer s, StubServer.Request r) {
        JsonArray records = s.table("pollution");
        String id = r.param("id");
        JsonObject rec = null;
        if (id != null && !id.isEmpty()) {
            rec = StubServer.find(records, "id", id);
            if (rec == null) {
                return StubServer.fail("排查记录不存在");
            }
        }
        JsonObject organ = StubServer.find(s.table("pollutionEnterprises"), "infoId", String.valueOf(r.param("infoId")));
        if (organ == null) {
            return StubServer.fail("请选择企业");
        }
        String status = r.param("status");
        if (status != null && !STATUS.containsKey(status)) {
            return StubServer.fail("排查状态无效");
        }
        for (String field : new String[]{"fileIds", "resultfileIds"}) {
            String ids = r.param(field);
            if (ids != null && files(s, ids).size() != (ids.isEmpty() ? 0 : ids.split(",").length)) {
                return StubServer.fail("文件不存在");
            }
        }
        if (rec != null && (blank(r, "address") || blank(r, "director"))) {
            return StubServer.fail("请填写企业地址和责任人");
        }
        boolean isNew = rec == null;
        if (isNew) {
            // A new record starts from the enterprise's own details.
            rec = new JsonObject();
            rec.addProperty("id", StubServer.nextId(records, "id"));
            for (String f : new String[]{"address", "director", "phone", "position", "industryType", "mainProducts"}) {
                rec.add(f, organ.get(f));
            }
            rec.addProperty("status", "unRun");
            rec.addProperty("resultfileIds", "");
            records.add(rec);
        }
        rec.add("infoId", organ.get("infoId"));
        for (String f : new String[]{"address", "director", "phone", "position", "mainProducts", "fileIds", "resultfileIds", "status"}) {
            // The new-record form sends its hidden fields empty: those keep the enterprise's.
            if (r.param(f) != null && !(isNew && r.param(f).isEmpty())) {
                rec.addProperty(f, r.param(f));
            }
        }
        JsonObject saved = new JsonObject();
        saved.add("id", rec.get("id"));
        return StubServer.ok(saved);
    }

    private static boolean blank(StubServer.Request r, String field) {
        return StubServer.blank(r.param(field));
    }

    private static String organName(StubServer s, JsonObject rec) {
        JsonObject organ = StubServer.find(s.table("pollutionEnterprises"), "infoId", rec.get("infoId").getAsString());
        return organ == null ? "" : organ.get("organName").getAsString();
    }

    private static JsonArray organs(StubServer s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("pollutionEnterprises")) {
            JsonObject o = new JsonObject();
            o.add("infoId", e.getAsJsonObject().get("infoId"));
            o.add("organName", e.getAsJsonObject().get("organName"));
            out.add(o);
        }
        return out;
    }

    /** The stored files named by a comma-joined id list. */
    private static JsonArray files(StubServer s, String ids) {
        JsonArray out = new JsonArray();
        for (String fileId : ids.split(",")) {
            JsonObject file = StubServer.find(s.table("pollutionFiles"), "fileId", fileId.trim());
            if (file != null) {
                out.add(file);
            }
        }
        return out;
    }
}
