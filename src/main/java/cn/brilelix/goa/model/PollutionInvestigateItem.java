package cn.brilelix.goa.model;

import java.util.List;

/** /fileUpload/uploadFile reply: the stored files; its DataBean is also a record's file. */
public class PollutionInvestigateItem {

    private int status;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int fileId;
        private String fileName;

        public int getFileId() {
            return fileId;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
