package cn.brilelix.goa.model;

import cn.brilelix.goa.common.adpters.GeneralAttachesAdapter;

import java.util.List;

/** A list of attachments: file name and its path on the file server. */
public class DocumentAttachItem {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity implements GeneralAttachesAdapter.Attach {
        private String fileName;
        private String filePath;

        @Override
        public String getFileName() {
            return fileName;
        }

        @Override
        public String getFilePath() {
            return filePath;
        }
    }
}
