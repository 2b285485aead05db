/*
 * Represents one page of ledger entries from a JSON reply: a status, then a wrapper holding the
 * page position and the entries.
 */
package cn.brilelix.goa.model;

import java.util.List;

/** /ledger/getPage reply: one page of the company ledger. */
public class CompanyInfos {

    private int status;
    private DataBeanX data;

    public int getStatus() {
        return status;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private int pageIndex;
        private int pageCount;
        private List<DataBean> data;

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageCount() {
            return pageCount;
        }

        public List<DataBean> getData() {
            return data;
        }

        /**
         * Each entry holds only two values, the numeric infoId and the organisation name.
         */
        public static class DataBean {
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
