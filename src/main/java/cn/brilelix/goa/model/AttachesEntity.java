package cn.brilelix.goa.model;

import cn.brilelix.goa.common.adpters.GeneralAttachesAdapter;

/** An attachment of a file: its name and its path on the file server. */
public class AttachesEntity implements GeneralAttachesAdapter.Attach {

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
