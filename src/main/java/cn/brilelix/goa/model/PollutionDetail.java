/*
 * Holds the reply for one pollution investigation record. DataBean carries the enterprise's
 * details, the record's state as status with its display text statusValue, and the enterprise
 * choices in organNameOptions. It also holds two file lists whose items reuse
 * PollutionInvestigateItem.DataBean, each a fileId and fileName. OrganNameOptionsBean, an infoId
 * with its enterprise name, is also the row type of the Enterprises reply.
 */
package cn.brilelix.goa.model;

import java.util.List;

/** /pollution/getPollutionInvestigate reply: one record, its files and the enterprise names. */
public class PollutionDetail {

    /**
     * The reply status has no getter, so callers can reach only the record in data.
     */
    private int status;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private int infoId;
        private String organName;
        private String address;
        private String director;
        private String phone;
        private String position;
        private String industryType;
        private String mainProducts;
        /**
         * The record's status is a String, unlike the int reply status above. It is the only field
         * with a setter, so the state can be changed on a loaded record.
         */
        private String status;
        private String statusValue;
        private List<OrganNameOptionsBean> organNameOptions;
        /**
         * fileList and resultFileList share one item type, so the same code can show either list.
         */
        private List<PollutionInvestigateItem.DataBean> fileList;
        private List<PollutionInvestigateItem.DataBean> resultFileList;

        public int getId() {
            return id;
        }

        public int getInfoId() {
            return infoId;
        }

        public String getOrganName() {
            return organName;
        }

        public String getAddress() {
            return address;
        }

        public String getDirector() {
            return director;
        }

        public String getPhone() {
            return phone;
        }

        public String getPosition() {
            return position;
        }

        public String getIndustryType() {
            return industryType;
        }

        public String getMainProducts() {
            return mainProducts;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusValue() {
            return statusValue;
        }

        public List<OrganNameOptionsBean> getOrganNameOptions() {
            return organNameOptions;
        }

        public List<PollutionInvestigateItem.DataBean> getFileList() {
            return fileList;
        }

        public List<PollutionInvestigateItem.DataBean> getResultFileList() {
            return resultFileList;
        }

        public static class OrganNameOptionsBean {
            private int infoId;
            private String organName;

            public int getInfoId() {
                return infoId;
            }

            public String getOrganName() {
                return organName;
            }
        }
    }
}
