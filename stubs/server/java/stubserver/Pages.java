/*
 * Stand-in server: the six pages that the web tabs show (enterprise, projects and investment
 * statistics), built as plain HTML from the seeded enterprises and projects.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Pages {

    static void register(StubServer s) {
        s.route(StubServer.API + "/enterprise/enterpriseInfoView", r -> table("企业信息",
                s.table("ledger"), "organName", "industryType", "parkName"));
        s.route(StubServer.API + "/enterprise/toChart", r -> counts("企业统计", s.table("ledger"), "industryType"));
        s.route(StubServer.API + "/attract/keyProjectList", r -> {
            JsonArray key = new JsonArray();
            for (JsonElement e : s.table("projects")) {
                if (e.getAsJsonObject().get("key").getAsBoolean()) {
                    key.add(e);
                }
            }
            return table("重点项目", key, "name", "leader", "status");
        });
        s.route(StubServer.API + "/attract/nearProjectList", r -> {
            List<JsonElement> rows = new ArrayList<>();
            s.table("projects").forEach(rows::add);
            rows.sort((a, b) -> b.getAsJsonObject().get("date").getAsString()
                    .compareTo(a.getAsJsonObject().get("date").getAsString()));
            JsonArray recent = new JsonArray();
            rows.stream().limit(5).forEach(recent::add);
            return table("近期项目", recent, "name", "date", "status");
        });
        s.route(StubServer.API + "/attract/toStatusReportList", r -> counts("状态统计", s.table("projects"), "status"));
        s.route(StubServer.API + "/attract/toLedersChart", r -> counts("责任人统计", s.table("projects"), "leader"));
    }

    /** One row per item with the given fields as cells. */
    static String table(String title, JsonArray rows, String... fields) {
        StringBuilder html = new StringBuilder(head(title)).append("<table>");
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            html.append("<tr>");
            for (String f : fields) {
                html.append("<td>").append(escape(o.get(f).getAsString())).append("</td>");
            }
            html.append("</tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /** How many items have each value of field, as rows with a bar. */
    static String counts(String title, JsonArray rows, String field) {
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonElement e : rows) {
            counts.merge(e.getAsJsonObject().get(field).getAsString(), 1, Integer::sum);
        }
        StringBuilder html = new StringBuilder(head(title)).append("<table>");
        counts.forEach((k, n) -> html.append("<tr><td>").append(escape(k)).append("</td><td>")
                .append("<div style=\"background:#1565C0;width:").append(20 * n).append("px\">&nbsp;</div></td><td>")
                .append(n).append("</td></tr>"));
        return html.append("</table></body></html>").toString();
    }

    private static String head(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
