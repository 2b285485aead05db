/*
 * Stand-in server: safety supervision tasks (taskType 1 issued, 2 waiting for receipt) and their
 * replies, over data/tasks.json and data/taskReplies.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Safety {

    static void register(StubServer s) {
        // Without taskType (the search screen) the issued tasks are searched.
        s.route(StubServer.API + "/task/getPage", r -> {
            String type = String.valueOf(r.intParam("taskType", 1));
            JsonArray rows = new JsonArray();
            for (JsonElement e : StubServer.filter(s.table("tasks"), "taskTitle", r.param("taskTitle"))) {
                if (e.getAsJsonObject().get("taskType").getAsString().equals(type)) {
                    rows.add(e);
                }
            }
            return StubServer.ok(StubServer.page(rows, r, 15));
        });
        s.route(StubServer.API + "/task/getReplyDetail", r -> {
            JsonObject task = StubServer.find(s.table("tasks"), "id", String.valueOf(r.param("taskId")));
            if (task == null) {
                return StubServer.fail("任务不存在");
            }
            JsonArray replies = new JsonArray();
            for (JsonElement e : s.table("taskReplies")) {
                if (e.getAsJsonObject().get("taskId").getAsString().equals(task.get("id").getAsString())) {
                    replies.add(e);
                }
            }
            JsonObject data = new JsonObject();
            data.add("taskName", task.get("taskTitle"));
            data.add("date", task.get("endDate"));
            data.add("page", StubServer.page(replies, r, 15));
            return StubServer.ok(data);
        });
    }
}
