/*
 * Holds one page of business indexes parsed from the server's data: the page's index, the page
 * count, and entries each carrying an id and an organ name. It has getters only, so the JSON
 * parser fills the fields.
 */
package cn.brilelix.goa.enterprise;

import java.util.List;

/** /businessIndex/getPage data: one page of business indexes. */
public class BusinessIndexListItems {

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

        public int getId() {
            return id;
        }

        public String getOrganName() {
            return organName;
        }
    }
}
