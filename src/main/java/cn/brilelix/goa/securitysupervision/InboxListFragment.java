package cn.brilelix.goa.securitysupervision;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;
import cn.brilelix.goa.model.AnQuanItem;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * One tab of safety supervision: a paged list of tasks, 15 per page. tabTitleRes picks the task
 * set (security_tasks_issued: taskType 1, any other: taskType 2). A task opens
 * InboxFileDetailActivity with its replies.
 */
@EFragment
public class InboxListFragment extends RefreshBaseListFragment {

    @ViewById
    View nodata;

    private List<AnQuanItem.DataBeanX.DataBean> datas;
    private InboxListAdapter mAdapter;
    @FragmentArg
    int tabTitleRes;

    @AfterViews
    void init() {
        footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(view -> loadData());
        loadData();
    }

    private void clearData() {
        isRefreshing = false;
        if (datas != null) {
            datas.clear();
            // The adapter shows this list until a reply with rows sets a new one.
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            datas = null;
        }
        getListView().removeFooterView(footer);
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        nextPage = 0;
        // A pending page is given up: its reply no longer matches HOST_DATA and is dropped.
        isLoading = false;
        loadData();
    }

    public void loadData() {
        if (isLoading) return;
        isLoading = true;
        setRefreshing(false);
        showProgressContainer();

        RequestParams params = new RequestParams();
        params.put("pageSize", "15");
        params.put("pageIndex", nextPage);
        params.put("taskType", tabTitleRes == R.string.security_tasks_issued ? 1 : 2);
        HOST_DATA = Global.HOST + "/task/getPage?etc=" + Util.getTimestamp();
        postRequest(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void parseJson(int status, JSONObject response, String url) {
        try {
            if (HOST_DATA.equals(url)) {
                if (isRefreshing) clearData();
                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();

                AnQuanItem anQuanItem = gson.fromJson(response + "", AnQuanItem.class);
                CloudOALog.v(anQuanItem.getData().getPageIndex() + "/" + anQuanItem.getData().getPageCount());
                // Wraps to 0 past the last page; 0 then means no more pages.
                nextPage = nextPage + 1;
                if (nextPage >= anQuanItem.getData().getPageCount()) nextPage = 0;

                if (datas == null) {
                    datas = anQuanItem.getData().getData();
                    if (datas != null && datas.size() > 0) {
                        nodata.setVisibility(View.GONE);
                        if (nextPage > 0) getListView().addFooterView(footer);
                        mAdapter = new InboxListAdapter(this, tabTitleRes, datas);
                        setListAdapter(mAdapter);
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (nextPage == 0) getListView().removeFooterView(footer);
                    datas.addAll(anQuanItem.getData().getData());
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(int position) {
        Intent intent = new Intent(getActivity(), InboxFileDetailActivity.class);
        intent.putExtra("id1", datas.get(position).getId());
        intent.putExtra("tabTitleRes", tabTitleRes);
        intent.putExtra("executionId", datas.get(position).getExecutionId());
        startActivity(intent);
    }
}
