/*
 * Shows one task's replies as a paged list under a header with the task title and reply deadline;
 * the task is the id1 argument. init builds the header and a tappable footer, empties the list,
 * resets nextPage and asks for the first page. loadData posts taskId, pageIndex and a page size of
 * 15, and parseJson handles the reply: it appends the page, refreshes the header and keeps the
 * footer only while pages remain. isLoading stops a second request from starting before the first
 * reply arrives, and nextPage going back to 0 marks the last page as loaded.
 */
package cn.brilelix.goa.securitysupervision;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.BaseListFragment;
import cn.brilelix.goa.model.ReplyDetail;
import cn.brilelix.goa.utils.CloudOALog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONObject;

@EFragment
public class ReplyDetailFragment extends BaseListFragment {
    /**
     * Sent as taskId; it is filled from the fragment arguments before init runs.
     */
    @FragmentArg
    int id1;

    private LinearLayout header;
    private LinearLayout footer;
    BaseAdapter mBaseAdapter;

    /**
     * Holds the rows of every loaded page; the adapter is given this same list, so new pages are
     * appended to it rather than replacing it.
     */
    List<ReplyDetail.DataBeanX.PageBean.DataBean> dataBeans=new ArrayList<ReplyDetail.DataBeanX.PageBean.DataBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout parameters are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_base_list_reply_detail,null);
    }

    @AfterViews
    void init(){
        setHasOptionsMenu(true);
        header = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_securitysupervision_reply_detail_header, null);
        footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        // The header is added before setListAdapter below; on older Android releases, adding a
        // header after the adapter is set throws.
        getListView().addHeaderView(header);
        initProgressContainer();

        // A view made again (back from the back stack) starts over from the first page.
        dataBeans.clear();
        nextPage = 0;
        mBaseAdapter = new ReplyDetailAdapter(getActivity(),dataBeans);
        setListAdapter(mBaseAdapter);
        loadData();
    }


    private void refreshHeader(ReplyDetail.DataBeanX data){
        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText("任务标题："+data.getTaskName());
        TextView date = (TextView) header.findViewById(R.id.date);
        date.setText("限时回复："+data.getDate());

    }

    private void loadData(){
        CloudOALog.d("id = "+id1);
        // A footer tap while a page is still pending is ignored.
        if (isLoading){
            return;
        }
        isLoading=true;
        showProgressContainer();
        RequestParams params = new RequestParams();
        params.put("taskId",id1);
        params.put("pageIndex",nextPage);
        params.put("pageSize",15);
        // HOST_DATA is also passed as the request tag, and parseJson compares requestUrl with it
        // to recognise this reply.
        HOST_DATA = Global.HOST +"/task/getReplyDetail";
        CloudOALog.d("HOST_DATA = "+HOST_DATA);

        networkImpl.loadData(HOST_DATA,params,HOST_DATA);

    }


    @Override
    public void parseJson(int code, JSONObject response, String requestUrl) {
        try {
            // Cleared before any check, so a reply with another URL, a bad status or a parse error
            // still lets the next load start.
            isLoading=false;
            dismissProgressContainer();
            if (requestUrl.equals(HOST_DATA)){
                // Any status other than 1 leaves the rows and the footer as they were.
                if (response.getInt("status")==1){

                    ReplyDetail  replyDetail= gson.fromJson(""+response,ReplyDetail.class);
                    ReplyDetail.DataBeanX.PageBean pageBean = replyDetail.getData().getPage();

                    CloudOALog.v(pageBean.getPageIndex()+"/"+pageBean.getPageCount());
                    // With pageCount 3, the replies move nextPage 0→1, 1→2, then 2→3, which wraps
                    // to 0, so the footer is not added back after the last page.
                    nextPage++;
                    if (nextPage>=pageBean.getPageCount()){
                        nextPage =0;
                    }
                    CloudOALog.v("nextPage = "+nextPage);
                    refreshHeader(replyDetail.getData());
                    dataBeans.addAll(pageBean.getData());
                    mBaseAdapter.notifyDataSetChanged();
                    // The footer is removed and then added again, so it appears once and stays
                    // below the newly added rows.
                    getListView().removeFooterView(footer);
                    if (nextPage!=0){
                        getListView().addFooterView(footer);
                    }

                }
            }
        } catch (Exception e) {
            // A parse failure is only printed; the rows already shown stay unchanged.
            e.printStackTrace();
        }

    }
}
