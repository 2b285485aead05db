package cn.brilelix.goa.model;

import java.util.List;

/** The cross-unit history of a received document: per unit, its handled steps. */
public class DocumentDealHistory {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String unitName;
        private List<DocumentHistory.DataEntity> logs;

        public String getUnitName() {
            return unitName;
        }

        public List<DocumentHistory.DataEntity> getLogs() {
            return logs;
        }
    }
}
