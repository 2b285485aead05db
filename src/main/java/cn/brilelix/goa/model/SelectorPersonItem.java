package cn.brilelix.goa.model;

import java.util.List;

/** The people (or organs) the selector offers, from the organisation tree. */
public class SelectorPersonItem {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    /** A person (id = uid) or an organ (id = organId), with the organ it belongs to. */
    public static class DataEntity {
        private String id;
        private String name;
        private String organId;
        private String organName;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOrganName() {
            return organName;
        }

        public DocumentUser toDocumentUser() {
            return new DocumentUser(id, name, organId);
        }
    }
}
