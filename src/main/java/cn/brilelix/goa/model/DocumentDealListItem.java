/*
 * Holds the page count and the rows of one page of pending documents, with no status field or
 * wrapper object around them.
 */
package cn.brilelix.goa.model;

import java.util.List;

/** One page of the documents waiting for the signed-in user (get_document_list). */
public class DocumentDealListItem {

    private int pageCount;
    private List<DataEntity> data;

    public int getPageCount() {
        return pageCount;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * A row has three numeric ids (record, type, task) followed by display strings for the title,
     * current step, sender and creation time. The creation time stays a string and is not parsed
     * here.
     */
    public static class DataEntity {
        private int recordId;
        private int typeId;
        private int taskId;
        private String title;
        private String activityName;
        private String sender;
        private String createTime;

        public int getRecordId() {
            return recordId;
        }

        public int getTypeId() {
            return typeId;
        }

        public int getTaskId() {
            return taskId;
        }

        public String getTitle() {
            return title;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getSender() {
            return sender;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
