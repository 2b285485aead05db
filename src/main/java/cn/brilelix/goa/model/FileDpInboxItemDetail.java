/*
 * Holds one file's title, sender, receivers, send date, HTML body and attachment list as parsed
 * from the reply.
 */
package cn.brilelix.goa.model;

import java.util.List;

/** One received or sent file: header fields, HTML text and attachments. */
public class FileDpInboxItemDetail {

    private String fileTitle;
    /**
     * The receivers arrive as a single string of names, not as a list.
     */
    private String recPersonNames;
    private String createPersonName;
    private String sendDate;
    private String detailInfo;
    /**
     * Attachments reuse AttachesEntity, which implements GeneralAttachesAdapter.Attach, so this
     * list can go to that adapter unchanged.
     */
    private List<AttachesEntity> attachs;

    public String getFileTitle() {
        return fileTitle;
    }

    public String getRecPersonNames() {
        return recPersonNames;
    }

    public String getCreatePersonName() {
        return createPersonName;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public List<AttachesEntity> getAttachs() {
        return attachs;
    }
}
