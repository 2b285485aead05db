/*
 * Holds the handled steps of a document, each with its step name, handler, end time and opinion,
 * all kept as strings.
 */
package cn.brilelix.goa.model;

import java.util.List;

/** The process history of a document (get_document_histLog): one row per handled step. */
public class DocumentHistory {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Also serves as the per-unit log row in DocumentDealHistory, so any change here affects both
     * replies.
     */
    public static class DataEntity {
        private String activityName;
        private String personName;
        private String endTime;
        private String opinion;

        public String getActivityName() {
            return activityName;
        }

        public String getPersonName() {
            return personName;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getOpinion() {
            return opinion;
        }
    }
}
