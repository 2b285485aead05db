/*
 * Holds the reply to a request for a task's replies. It has a status and a data object with the
 * task name, the reply deadline and a PageBean. The PageBean holds pageIndex, pageCount and one
 * page of replies, each giving the replying organ and person, the text and the reply date.
 */
package cn.brilelix.goa.model;

import java.util.List;

/** /task/getReplyDetail reply: a task's title and reply deadline, and one page of its replies. */
public class ReplyDetail {

    private int status;
    private DataBeanX data;

    /**
     * Unlike PollutionItem and PollutionDetail, status has a getter here, so callers can check it
     * before reading data.
     */
    public int getStatus() {
        return status;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private String taskName;
        /** The reply deadline. */
        private String date;
        /**
         * The paging lives one level deeper than in PollutionItem: data.page holds pageIndex,
         * pageCount and the rows.
         */
        private PageBean page;

        public String getTaskName() {
            return taskName;
        }

        public String getDate() {
            return date;
        }

        public PageBean getPage() {
            return page;
        }

        public static class PageBean {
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
                private String organName;
                private String personName;
                private String content;
                /**
                 * This is the date of the reply itself, separate from the task's deadline in
                 * DataBeanX.date. Both are kept as strings, so nothing here parses dates.
                 */
                private String replyDate;

                public String getOrganName() {
                    return organName;
                }

                public String getPersonName() {
                    return personName;
                }

                public String getContent() {
                    return content;
                }

                public String getReplyDate() {
                    return replyDate;
                }
            }
        }
    }
}
