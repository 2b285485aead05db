/*
 * Holds one page of customer-resource records parsed from a JSON reply: a status at the top, then
 * DataBeanX with the page position and the list of contacts.
 */
package cn.brilelix.goa.investment;

import java.util.List;

/** /customerResource/getPage reply: one page of customer resources of one type. */
public class Merchants {

    /**
     * Status code of the reply, which this class does not interpret.
     */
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
        /**
         * No defaulting is done here, so a reply without this key leaves the list null.
         */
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
         * One contact with its organisation and the source the information came from. Its fields
         * have only getters and are filled by reflection when the reply is parsed.
         */
        public static class DataBean {
            private int contactId;
            private String contactName;
            /** "1" for a man, anything else for a woman. */
            private String contactCall;
            private String contactPhone;
            private String organName;
            private String infoSourceName;

            public int getContactId() {
                return contactId;
            }

            public String getContactName() {
                return contactName;
            }

            public String getContactCall() {
                return contactCall;
            }

            public String getContactPhone() {
                return contactPhone;
            }

            public String getOrganName() {
                return organName;
            }

            public String getInfoSourceName() {
                return infoSourceName;
            }
        }
    }
}
