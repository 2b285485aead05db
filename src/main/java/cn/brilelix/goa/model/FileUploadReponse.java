package cn.brilelix.goa.model;

import java.util.List;

/** The reply of /uploadAttachment: the stored files, sent back as they are with the file. */
public class FileUploadReponse {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String fileName;
        private String filePath;

        public String getFileName() {
            return fileName;
        }
    }
}
