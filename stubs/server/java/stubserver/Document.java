/*
 * Stand-in server: document handling over data/documents.json (each document with its form
 * fields, its small workflow of steps, its open tasks and its history), data/documentButtons.json
 * (the menu buttons, codes as the app expects them) and data/documentNumbers.json (document
 * numbers in use). The actions on Global.HOST, /getGovFilePath, /document/process/..., the
 * desktop paths (read message, cross-unit log, next document numbers) and the office servlet.
 * Every action checks the task against the signed-in user and changes the document.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class Document {

    static void register(StubServer s) {
        s.action("get_document_list", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.table("documents")) {
                JsonObject d = e.getAsJsonObject();
                for (JsonElement t : d.getAsJsonArray("tasks")) {
                    JsonObject task = t.getAsJsonObject();
                    if (task.get("uid").getAsString().equals(r.user)) {
                        JsonObject row = new JsonObject();
                        for (String k : new String[]{"recordId", "typeId", "title", "sender", "createTime"}) {
                            row.add(k, d.get(k));
                        }
                        row.add("taskId", task.get("taskId"));
                        row.addProperty("activityName", step(d, task).get("name").getAsString());
                        rows.add(row);
                    }
                }
            }
            return StubServer.ok(StubServer.page(rows, r, 15));
        });
        s.action("get_document_show", r -> {
            JsonObject d = doc(s, r.param("recordId"));
            JsonObject task = d == null ? null : StubServer.find(d.getAsJsonArray("tasks"), "taskId", r.param("taskId"));
            if (task == null || !task.get("uid").getAsString().equals(r.user)) {
                return StubServer.fail("公文不存在或已办理");
            }
            return StubServer.ok(show(s, d, task));
        });
        s.action("get_document_histLog", r -> {
            JsonObject d = doc(s, r.param("recordId"));
            return d == null ? StubServer.fail("公文不存在") : StubServer.ok(d.get("history"));
        });
        s.action("get_document_attach", r -> {
            JsonObject d = StubServer.find(s.table("documents"), "caseId", String.valueOf(r.param("caseId")));
            return d == null ? StubServer.fail("公文不存在")
                    : StubServer.ok(d.has("attachments") ? d.get("attachments") : new JsonArray());
        });
        s.route(StubServer.API + "/getGovFilePath", r -> {
            JsonObject d = StubServer.find(s.table("documents"), "mainBodyId", String.valueOf(r.param("recordId")));
            return StubServer.ok(new com.google.gson.JsonPrimitive(d == null ? "" : d.get("mainBody").getAsString()));
        });
        s.route(StubServer.DESKTOP + "officeserverservlet", r -> {
            JsonObject d = StubServer.find(s.table("documents"), "mainBodyId", String.valueOf(r.param("recordId")));
            if (d == null) {
                return null;
            }
            try (InputStream in = Document.class.getResourceAsStream("/data/files/" + d.get("mainBody").getAsString())) {
                return in == null ? null : in.readAllBytes();
            }
        });
        desktop(s, "/messageCall/readMessage", r -> taskAction(s, r, r.param("resourceId"), (d, task, user) -> {
            task.addProperty("messageRead", true);
            return StubServer.ok(JsonNull.INSTANCE);
        }));
        desktop(s, "/document/cascadeReceive/getCasecadeReceiveLog", r -> {
            JsonObject d = doc(s, r.param("receiveDocumentId"));
            if (d == null || !d.has("cascadeLog")) {
                return StubServer.fail("无跨单位流程记录");
            }
            JsonArray units = d.getAsJsonArray("cascadeLog").deepCopy();
            JsonObject own = new JsonObject();
            own.addProperty("unitName", "本单位");
            own.add("logs", d.get("history"));
            units.add(own);
            return StubServer.ok(units);
        });
        desktop(s, "/document/sendDocument/getMaxDocNum", r -> StubServer.ok(new com.google.gson.JsonPrimitive(
                nextNumber(s, "send", r.param("organGenerationWordId"), r.param("docYear")))));
        desktop(s, "/document/receiveDocument/getMaxDocNo", r -> StubServer.ok(new com.google.gson.JsonPrimitive(
                nextNumber(s, "recv", r.param("docTypeId"), r.param("recYear")))));

        String p = StubServer.API + "/document/process/";
        s.route(p + "taskSign", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            task.addProperty("needSign", 0);
            return StubServer.ok(JsonNull.INSTANCE);
        }));
        s.route(p + "claimTask", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            if (!"claim".equals(task.get("kind").getAsString())) {
                return StubServer.fail("任务已领取");
            }
            task.addProperty("kind", "deal");
            // The others offered the same task lose it.
            JsonArray tasks = d.getAsJsonArray("tasks");
            for (int i = tasks.size() - 1; i >= 0; i--) {
                JsonObject t = tasks.get(i).getAsJsonObject();
                if (t != task && t.has("group") && t.get("group").equals(task.get("group"))) {
                    tasks.remove(i);
                }
            }
            return StubServer.ok(JsonNull.INSTANCE);
        }));
        s.route(p + "updateReadTask", r -> taskAction(s, r, r.param("taskId"), (d, task, user) ->
                close(d, task, user, "阅件", "")));
        s.route(p + "taskFinish", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            saveForm(s, d, task, r, user);
            return close(d, task, user, "办毕", r.param("opinion"));
        }));
        s.route(p + "processComplete", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            saveForm(s, d, task, r, user);
            close(d, task, user, "办结", r.param("opinion"));
            d.add("tasks", new JsonArray());
            d.addProperty("status", "completed");
            return StubServer.ok(JsonNull.INSTANCE);
        }));
        s.route(p + "getActivity", r -> {
            JsonObject data = new JsonObject();
            JsonObject step = anyStep(s, r.param("activityId"));
            data.addProperty("canAutoToOwner", step != null && step.has("canAutoToOwner") ? step.get("canAutoToOwner").getAsInt() : 0);
            return StubServer.ok(data);
        });
        s.route(p + "processAutoToOwner", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            if (!d.has("owner")) {
                return StubServer.fail("拟稿人不存在");
            }
            saveForm(s, d, task, r, user);
            close(d, task, user, step(d, task).get("name").getAsString(), r.param("opinion"));
            addTask(d, d.get("owner").getAsString(), d.get("ownerStep").getAsString(), r);
            return StubServer.ok(JsonNull.INSTANCE);
        }));
        s.route(p + "getDefaultHandler4NextActivity", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            JsonObject step = step(d, task);
            JsonObject data = new JsonObject();
            // A step may name its default receiver without a default next step.
            if (step.has("defaultReceiver")) {
                JsonObject person = StubServer.find(s.table("users"), "uid", step.get("defaultReceiver").getAsString());
                JsonObject receiver = new JsonObject();
                receiver.add("id", person.get("uid"));
                receiver.add("name", person.get("personName"));
                receiver.add("personName", person.get("personName"));
                JsonArray receivers = new JsonArray();
                receivers.add(receiver);
                data.add("receiver", receivers);
            }
            if (step.has("defaultNext")) {
                JsonObject next = stepById(d, step.get("defaultNext").getAsString());
                data.add("nextActivity", next);
                data.add("elementId", next.get("elementId"));
                data.add("nextActivityName", next.get("name"));
                data.addProperty("participation", next.has("participation") ? next.get("participation").getAsString() : "inDepUser");
                data.addProperty("canPeriodicAgent", false);
            }
            return StubServer.ok(data);
        }));
        s.route(p + "getNextActivities", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            JsonArray steps = new JsonArray();
            JsonObject step = step(d, task);
            if (step.has("next")) {
                for (JsonElement id : step.getAsJsonArray("next")) {
                    steps.add(stepById(d, id.getAsString()));
                }
            }
            return StubServer.ok(steps);
        }));
        s.route(p + "processRun", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            JsonObject next = stepById(d, String.valueOf(r.param("elementId")));
            JsonArray receivers = receivers(r);
            if (next == null || !step(d, task).has("next") && !step(d, task).has("defaultNext")) {
                return StubServer.fail("下一步骤不存在");
            }
            if (receivers.size() == 0) {
                return StubServer.fail("请选择办理人");
            }
            saveForm(s, d, task, r, user);
            close(d, task, user, step(d, task).get("name").getAsString(), r.param("opinion"));
            for (JsonElement e : receivers) {
                JsonObject t = addTask(d, e.getAsJsonObject().get("id").getAsString(), next.get("elementId").getAsString(), r);
                t.addProperty("transactType", String.valueOf(r.param("transactType")));
            }
            return StubServer.ok(JsonNull.INSTANCE);
        }));
        s.route(p + "getFallbackOptions", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            JsonObject step = step(d, task);
            JsonObject data = new JsonObject();
            if (step.has("fallbackSet")) {
                data.add("fallbackSet", step.get("fallbackSet"));
                JsonArray options = new JsonArray();
                for (JsonElement h : d.getAsJsonArray("history")) {
                    if (h.getAsJsonObject().has("activityInstId") && h.getAsJsonObject().has("uid")) {
                        // beforeStep offers only the last step done.
                        if ("beforeStep".equals(step.get("fallbackSet").getAsString())) {
                            options = new JsonArray();
                        }
                        options.add(h);
                    }
                }
                data.add("fallbackOptions", options);
            }
            return StubServer.ok(data);
        }));
        s.route(p + "fallBack", r -> taskAction(s, r, r.param("taskId"), (d, task, user) -> {
            String reason = String.valueOf(r.param("backReason")).trim();
            if (reason.isEmpty() || reason.length() > 100 || "null".equals(reason)) {
                return StubServer.fail("退回原因须为1至100字");
            }
            JsonObject back = StubServer.find(d.getAsJsonArray("history"), "activityInstId", String.valueOf(r.param("actinstId")));
            if (back == null || !back.has("uid")) {
                return StubServer.fail("退回步骤不存在");
            }
            close(d, task, user, step(d, task).get("name").getAsString(), "退回：" + reason);
            addTask(d, back.get("uid").getAsString(), back.get("elementId").getAsString(), r);
            return StubServer.ok(JsonNull.INSTANCE);
        }));
    }

    interface TaskRoute {
        Object handle(JsonObject doc, JsonObject task, JsonObject user) throws Exception;
    }

    /** Runs route on the signed-in user's open task taskId; refuses anyone else's. */
    private static Object taskAction(StubServer s, StubServer.Request r, String taskId, TaskRoute route) throws Exception {
        synchronized (s) {
            JsonObject user = StubServer.find(s.table("users"), "uid", String.valueOf(r.user));
            for (JsonElement e : s.table("documents")) {
                JsonObject d = e.getAsJsonObject();
                JsonObject task = StubServer.find(d.getAsJsonArray("tasks"), "taskId", String.valueOf(taskId));
                if (task != null) {
                    if (user == null || !task.get("uid").getAsString().equals(r.user)) {
                        return StubServer.fail("无权办理此任务");
                    }
                    return route.handle(d, task, user);
                }
            }
            return StubServer.fail("任务不存在或已办理");
        }
    }

    /** HOST_DESKTOP ends with a slash and the app adds paths starting with one. */
    private static void desktop(StubServer s, String path, StubServer.Route route) {
        s.route(StubServer.DESKTOP + path, route);
        s.route(StubServer.DESKTOP + path.substring(1), route);
    }

    private static JsonObject doc(StubServer s, String recordId) {
        return StubServer.find(s.table("documents"), "recordId", String.valueOf(recordId));
    }

    private static JsonObject stepById(JsonObject d, String elementId) {
        return StubServer.find(d.getAsJsonArray("steps"), "elementId", elementId);
    }

    private static JsonObject step(JsonObject d, JsonObject task) {
        return stepById(d, task.get("elementId").getAsString());
    }

    /** getActivity names only the step: the first step of that id that says canAutoToOwner. */
    private static JsonObject anyStep(StubServer s, String elementId) {
        for (JsonElement e : s.table("documents")) {
            JsonObject step = stepById(e.getAsJsonObject(), String.valueOf(elementId));
            if (step != null && step.has("canAutoToOwner")) {
                return step;
            }
        }
        return null;
    }

    private static final String[] READ_BUTTONS = {"view_text", "attachments", "history"};

    /** The document as the task's holder sees it: buttons, fields (writable ones by step), hidden values. */
    private static JsonObject show(StubServer s, JsonObject d, JsonObject task) {
        String kind = task.get("kind").getAsString();
        JsonObject step = step(d, task);
        JsonArray keys = new JsonArray();
        if (kind.equals("deal")) {
            keys = step.has("buttons") ? step.getAsJsonArray("buttons") : keys;
        } else {
            keys.add(kind.equals("cohandle") ? "finish" : kind);
            for (String k : READ_BUTTONS) {
                keys.add(k);
            }
        }
        JsonArray buttons = new JsonArray();
        for (JsonElement k : keys) {
            JsonObject b = StubServer.find(s.table("documentButtons"), "key", k.getAsString());
            JsonObject button = new JsonObject();
            button.add("code", b.get("code"));
            button.add("name", b.get("name"));
            buttons.add(button);
        }
        JsonArray fields = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("fields")) {
            JsonObject f = e.getAsJsonObject();
            boolean writable = kind.equals("deal") && step.has("write") && step.getAsJsonArray("write").contains(f.get("name"));
            JsonObject field = new JsonObject();
            field.add("label", f.get("label"));
            field.addProperty("fieldRightType", writable ? f.get("right").getAsString() : "onlyRead");
            JsonObject read = new JsonObject();
            read.add("dataType", f.get("dataType"));
            read.add("data", f.get("dataType").getAsString().equals("comment") ? comments(s, f.getAsJsonArray("data")) : f.get("data"));
            field.add("readElement", read);
            if (writable) {
                field.add("editElement", f.get("edit"));
                if (f.has("hidden")) {
                    field.add("hiddenElements", f.get("hidden"));
                }
            }
            fields.add(field);
        }
        JsonArray hidden = new JsonArray();
        hidden(hidden, "recordId", d.get("recordId").getAsString());
        hidden(hidden, "taskId", task.get("taskId").getAsString());
        hidden(hidden, "procInstId", d.get("procInstId").getAsString());
        hidden(hidden, "activityId", task.get("elementId").getAsString());
        hidden(hidden, "moduleCode", d.get("moduleCode").getAsString());
        hidden(hidden, "caseId", d.get("caseId").getAsString());
        hidden(hidden, "caseType", d.get("caseType").getAsString());
        hidden(hidden, "needSign", task.has("needSign") ? task.get("needSign").getAsString() : "0");
        hidden(hidden, "autoToOwner", step.has("autoToOwner") ? step.get("autoToOwner").getAsString() : "0");
        if (d.has("mainBodyId")) {
            hidden(hidden, "mainBodyId", d.get("mainBodyId").getAsString());
        }
        JsonObject data = new JsonObject();
        data.add("buttonList", buttons);
        data.add("fieldList", fields);
        data.add("hiddenList", hidden);
        return data;
    }

    private static void hidden(JsonArray hidden, String name, String value) {
        JsonObject h = new JsonObject();
        h.addProperty("id", name);
        h.addProperty("name", name);
        h.addProperty("data", value);
        hidden.add(h);
    }

    /** Comments with their signature image as a full file-server address. */
    private static JsonArray comments(StubServer s, JsonArray stored) {
        JsonArray out = stored.deepCopy();
        for (JsonElement e : out) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("signatureImgUri")) {
                c.addProperty("signatureImgUri", s.base() + StubServer.FILES + "/" + c.get("signatureImgUri").getAsString());
            }
        }
        return out;
    }

    /** Keeps the values of the step's writable fields that the request carries. */
    private static void saveForm(StubServer s, JsonObject d, JsonObject task, StubServer.Request r, JsonObject user) {
        JsonObject step = step(d, task);
        if (!step.has("write")) {
            return;
        }
        for (JsonElement e : d.getAsJsonArray("fields")) {
            JsonObject f = e.getAsJsonObject();
            if (!step.getAsJsonArray("write").contains(f.get("name"))) {
                continue;
            }
            switch (f.get("name").getAsString()) {
                case "opinion": {
                    String content = r.param("opinion");
                    String sign = r.param("webSignFieldId");
                    if (StubServer.blank(content) && StubServer.blank(sign)) {
                        break;
                    }
                    JsonObject c = new JsonObject();
                    c.addProperty("content", StubServer.blank(content) ? "" : content);
                    c.add("personName", user.get("personName"));
                    c.addProperty("useSignatureImg", false);
                    if (!StubServer.blank(sign)) {
                        c.addProperty("webSignFieldId", sign);
                    }
                    f.getAsJsonArray("data").add(c);
                    break;
                }
                case "docNumber":
                    if (!StubServer.blank(r.param("sendDocNum"))) {
                        f.addProperty("data", r.param("sendDocNum"));
                        useNumber(s, "send", r.param("organGenerationWordId"), r.param("docYear"), r.param("docNum"));
                    }
                    break;
                case "recvNumber":
                    if (!StubServer.blank(r.param("docNo"))) {
                        f.addProperty("data", r.param("recYear") + "-" + r.param("docNo"));
                        useNumber(s, "recv", r.param("docTypeId"), r.param("recYear"), r.param("docNo"));
                    }
                    break;
                case "urgency":
                    for (JsonElement o : f.getAsJsonObject("edit").getAsJsonArray("data")) {
                        JsonObject option = o.getAsJsonObject();
                        boolean chosen = option.get("value").getAsString().replace(".0", "").equals(r.param("urgency"));
                        option.addProperty("isChecked", chosen);
                        if (chosen) {
                            f.add("data", option.get("text"));
                        }
                    }
                    break;
                default:
                    if (r.param(f.get("name").getAsString()) != null) {
                        f.addProperty("data", r.param(f.get("name").getAsString()));
                    }
            }
        }
    }

    private static int nextNumber(StubServer s, String kind, String word, String year) {
        int max = 0;
        for (JsonElement e : s.table("documentNumbers")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("kind").getAsString().equals(kind) && n.get("word").getAsString().equals(String.valueOf(word))
                    && n.get("year").getAsString().equals(String.valueOf(year))) {
                max = Math.max(max, n.get("num").getAsInt());
            }
        }
        return max + 1;
    }

    private static void useNumber(StubServer s, String kind, String word, String year, String num) {
        JsonObject n = new JsonObject();
        n.addProperty("kind", kind);
        n.addProperty("word", String.valueOf(word));
        n.addProperty("year", String.valueOf(year));
        try {
            n.addProperty("num", Integer.parseInt(String.valueOf(num).trim()));
        } catch (NumberFormatException e) {
            return;
        }
        s.table("documentNumbers").add(n);
    }

    /** The chosen handlers: receivers, recRoles or recOrgans, each a JSON array of {id, name}. */
    private static JsonArray receivers(StubServer.Request r) {
        for (String k : new String[]{"receivers", "recRoles", "recOrgans"}) {
            if (!StubServer.blank(r.param(k))) {
                return JsonParser.parseString(r.param(k)).getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    /** Ends the task and writes its step into the history. */
    private static JsonObject close(JsonObject d, JsonObject task, JsonObject user, String activityName, String opinion) {
        d.getAsJsonArray("tasks").remove(task);
        JsonObject h = new JsonObject();
        h.addProperty("activityInstId", "ai" + d.get("recordId").getAsString() + (d.getAsJsonArray("history").size() + 1));
        h.add("elementId", task.get("elementId"));
        h.addProperty("activityName", activityName);
        h.add("uid", user.get("uid"));
        h.add("personName", user.get("personName"));
        h.addProperty("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        h.addProperty("opinion", StubServer.blank(opinion) ? "" : opinion);
        d.getAsJsonArray("history").add(h);
        return StubServer.ok(JsonNull.INSTANCE);
    }

    private static JsonObject addTask(JsonObject d, String uid, String elementId, StubServer.Request r) {
        int id = 0;
        for (JsonElement e : d.getAsJsonArray("tasks")) {
            id = Math.max(id, e.getAsJsonObject().get("taskId").getAsInt());
        }
        JsonObject t = new JsonObject();
        t.addProperty("taskId", Math.max(id, d.get("recordId").getAsInt() * 100 + d.getAsJsonArray("history").size()) + 1);
        t.addProperty("uid", uid);
        t.addProperty("elementId", elementId);
        t.addProperty("kind", "deal");
        t.addProperty("needSign", 1);
        if (!StubServer.blank(r.param("date"))) {
            t.addProperty("limitDate", r.param("date"));
        }
        t.addProperty("smsRemind", "1".equals(r.param("smsRemind")));
        d.getAsJsonArray("tasks").add(t);
        return t;
    }
}
