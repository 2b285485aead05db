/*
 * Stand-in server: the company ledger and the business index, over data/ledger.json and
 * data/businessIndex.json.
 */
package stubserver;

import com.google.gson.JsonObject;

class Enterprise {

    static void register(StubServer s) {
        s.route(StubServer.API + "/ledger/getPage", r -> StubServer.ok(StubServer.page(
                StubServer.filter(s.table("ledger"), "organName", r.param("organName")), r, 15)));
        s.route(StubServer.API + "/ledger/getBasicInfoDetial", r -> {
            JsonObject info = StubServer.find(s.table("ledger"), "infoId", String.valueOf(r.param("id")));
            if (info == null) {
                return StubServer.fail("企业不存在");
            }
            JsonObject data = new JsonObject();
            data.add("BasicInfoEO", info);
            return StubServer.ok(data);
        });
        s.route(StubServer.API + "/businessIndex/getPage", r -> StubServer.ok(StubServer.page(
                StubServer.filter(s.table("businessIndex"), "organName", r.param("organName")), r, 15)));
        s.route(StubServer.API + "/businessIndex/getEO", r -> {
            JsonObject index = StubServer.find(s.table("businessIndex"), "id", String.valueOf(r.param("id")));
            return index == null ? StubServer.fail("生意指数不存在") : StubServer.ok(index);
        });
    }
}
