package cn.brilelix.goa.enterprise;

import java.util.List;

/** /businessIndex/getEO data: the year and one row per index with its two half-year values. */
public class BusinessIndexDetail {

    private String year;
    private List<DataListBean> dataList;

    public String getYear() {
        return year;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public static class DataListBean {
        private String name;
        private String up;
        private String down;

        public String getName() {
            return name;
        }

        public String getUp() {
            return up;
        }

        public String getDown() {
            return down;
        }
    }
}
