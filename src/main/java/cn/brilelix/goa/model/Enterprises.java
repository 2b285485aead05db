package cn.brilelix.goa.model;

import java.util.List;

/** /pollution/getEnterprisrInfoList reply: the enterprises a new record can be made for. */
public class Enterprises {

    private int status;
    private List<PollutionDetail.DataBean.OrganNameOptionsBean> data;

    public List<PollutionDetail.DataBean.OrganNameOptionsBean> getData() {
        return data;
    }
}
