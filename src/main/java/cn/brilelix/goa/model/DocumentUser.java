package cn.brilelix.goa.model;

import com.google.gson.Gson;

/** A chosen receiver as the server takes it: a person (id = uid) or an organ (id = organId). */
public class DocumentUser {

    private String id;
    private String name;
    private String organId;

    public DocumentUser(String id, String name, String organId) {
        this.id = id;
        this.name = name;
        this.organId = organId;
    }

    /** The JSON object, e.g. {"id":"u2","name":"李四","organId":"o1"}. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
