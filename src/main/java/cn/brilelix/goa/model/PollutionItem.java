/*
 * Holds one page of pollution investigation records from a JSON reply. data wraps the paging
 * numbers and the rows, and each row is an id plus the enterprise name, address, director and
 * status text shown in the list.
 */
package cn.brilelix.goa.model;

import java.util.List;

/** /pollution/getPage reply: one page of pollution investigation records. */
public class PollutionItem {

    /**
     * status has no getter, so callers reach only data.
     */
    private int status;
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        /**
         * The paging numbers sit beside the rows inside DataBeanX, one level below the reply
         * itself.
         */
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

        public static class DataBean {
            private int id;
            private String organName;
            private String address;
            private String director;
            private String statusValue;

            public int getId() {
                return id;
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

            public String getStatusValue() {
                return statusValue;
            }
        }
    }
}
