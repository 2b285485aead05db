/*
 * Models one page of tasks from a JSON reply: a status code, then a wrapper holding the page
 * position and the task rows.
 */
package cn.brilelix.goa.model;

import java.util.List;

/** /task/getPage reply: one page of safety supervision tasks. */
public class AnQuanItem {

    private int status;
    private DataBeanX data;

    public int getStatus() {
        return status;
    }

    public DataBeanX getData() {
        return data;
    }

    /**
     * Holds the page index, the total page count and the rows of this page.
     */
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
         * A single task row. Its fields have only getters and are filled by reflection when the
         * reply is parsed.
         */
        public static class DataBean {
            private int id;
            /**
             * A string identifier kept apart from the numeric id.
             */
            private String executionId;
            private String taskTitle;
            /** The reply deadline. */
            private String endDate;

            public int getId() {
                return id;
            }

            public String getExecutionId() {
                return executionId;
            }

            public String getTaskTitle() {
                return taskTitle;
            }

            public String getEndDate() {
                return endDate;
            }
        }
    }
}
