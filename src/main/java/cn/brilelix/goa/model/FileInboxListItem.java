/*
 * Holds one page of the received or sent file list as read from a JSON reply. pageIndex and
 * pageCount describe the paging, and data holds the rows.
 */
package cn.brilelix.goa.model;

import java.util.List;

/** One page of received or sent files (the "data" object of the list reply). */
public class FileInboxListItem {

    /**
     * These are plain ints, so a reply that leaves them out reads as 0 rather than failing.
     */
    private int pageIndex;
    private int pageCount;
    private List<DataEntity> data;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /** A row: recFileId is 0 in the sent list. */
    public static class DataEntity {
        private int recFileId;
        private int sendId;
        private String fileTitle;
        private String createPersonName;
        /**
         * All receivers come as one string rather than a list, so no splitting happens here.
         */
        private String recPersonNames;
        private String sendDate;

        public int getRecFileId() {
            return recFileId;
        }

        public int getSendId() {
            return sendId;
        }

        public String getFileTitle() {
            return fileTitle;
        }

        public String getCreatePersonName() {
            return createPersonName;
        }

        public String getRecPersonNames() {
            return recPersonNames;
        }

        public String getSendDate() {
            return sendDate;
        }
    }
}
