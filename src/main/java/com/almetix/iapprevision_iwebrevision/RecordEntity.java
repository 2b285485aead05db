package com.almetix.iapprevision_iwebrevision;

/**
 * One row of the document list: id, user name, sign time and usage time.
 */
public class RecordEntity {
    private String idNo;
    private String userName;
    private String signTime;
    private String usageTime;

    public RecordEntity(String idNo, String userName, String signTime, String usageTime) {
        this.idNo = idNo;
        this.userName = userName;
        this.signTime = signTime;
        this.usageTime = usageTime;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getUsageTime() {
        return usageTime;
    }
}
