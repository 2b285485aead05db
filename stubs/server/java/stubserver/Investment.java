/*
 * Stand-in server: the merchants' customer resources (type 1 leads, type 2 contacts), over
 * data/customerResources.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

class Investment {

    static void register(StubServer s) {
        s.route(StubServer.API + "/customerResource/getPage", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.table("customerResources")) {
                if (e.getAsJsonObject().get("resourceType").getAsString().equals(r.param("resourceType"))) {
                    rows.add(e);
                }
            }
            return StubServer.ok(StubServer.page(rows, r, 15));
        });
    }
}
