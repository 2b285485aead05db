/*
 * Paged list of customer resources of one type, fetched 15 per page. isLoading keeps one request
 * in flight, and nextPage holds the next index, going back to 0 after the last page. A footer row
 * acts as the load-more button and is shown only while more pages remain. A refresh sets
 * isRefreshing so the next matching reply clears old rows first. The first reply creates
 * MerchantListAdapter over the returned list, and later replies append to that same list. The
 * send-file menu item opens PollutionInvestigationActivity_.
 */
package cn.brilelix.goa.investment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;
import cn.brilelix.goa.environmental.PollutionInvestigationActivity_;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.ToastUtils;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class MerchantsListFragment extends RefreshBaseListFragment {
    /**
     * Null until the first reply and after clearData. It is the same list object the adapter
     * shows.
     */
    private List<Merchants.DataBeanX.DataBean> datas;
    private MerchantListAdapter listAdapter;
    /**
     * Filled from the "type" argument by MerchantsListFragment_. It is sent as resourceType and
     * passed to the adapter.
     */
    @FragmentArg
    int type;
    @ViewById
    View nodata;
    @AfterViews
    void init(){
        setHasOptionsMenu(true);
        // Inflated without a parent; tapping it fetches the next page. parseJson adds it only when
        // more pages remain.
        footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadData();
    }

    private void clearData() {
        isRefreshing = false;
        if(datas != null){
            datas.clear();
            // The adapter shown holds this list, and an empty reply sets no new one.
            if(listAdapter != null) listAdapter.notifyDataSetChanged();
            // With datas null, the next reply takes the first-page branch and builds a new
            // adapter.
            datas = null;
        }
        // The footer is removed here and added back by parseJson when the new first page has more
        // pages after it.
        getListView().removeFooterView(footer);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 0. Old rows stay on screen until the response arrives and
        // clearData runs. It goes out even while a page is loading; that page's reply is dropped.
        isRefreshing = true;
        nextPage = 0;
        isLoading = false;
        loadData();
    }

    public void loadData() {
        // While a request is in flight, further calls are ignored. isLoading is reset when a
        // matching response is parsed, or by a refresh.
        if (!isLoading) {
            isLoading = true;
            setRefreshing(false);
            showProgressContainer();
            RequestParams params = new RequestParams();
            // Page size is fixed at 15. The page index is the current nextPage.
            params.put("pageSize", "15");
            params.put("resourceType", type);
            params.put("pageIndex",nextPage);
            // A new timestamp makes a new URL on every request. parseJson accepts only the reply
            // whose URL matches the latest one, so replies to older requests are dropped.
            HOST_DATA = Global.HOST + "/customerResource/getPage?etc=" + Util.getTimestamp();
            postRequest(HOST_DATA, params, HOST_DATA);
        }
    }

    @Override
    public void parseJson(int code, JSONObject json, String url) {
        try {
            if (HOST_DATA.equals(url)) {
                if(isRefreshing){
                    // Old rows are cleared before this reply's rows are added.
                    clearData();
                }
                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();
                Merchants merchants = gson.fromJson(json+"",Merchants.class);
                CloudOALog.v(merchants.getData().getPageIndex()+"/"+merchants.getData().getPageCount());
                // With pageCount 3, replies for pages 0, 1 and 2 set nextPage to 1, 2, then 3,
                // which wraps to 0. A nextPage of 0 means no more pages, and the footer is left
                // off or removed.
                if(++nextPage >= merchants.getData().getPageCount()){
                    nextPage = 0;
                }
                CloudOALog.v("nextPage = " + nextPage);
                // A null list means this reply is the first page, either on first load or after a
                // refresh.
                if(datas == null){
                    datas = merchants.getData().getData();
                    if(datas != null && datas.size() > 0) {
                        nodata.setVisibility(View.GONE);
                        // The footer is added only when another page follows. With pageCount 1,
                        // nextPage wraps to 0 and no footer appears.
                        if(nextPage > 0) {
                            getListView().addFooterView(footer);
                        }
                        listAdapter = new MerchantListAdapter(getActivity(), type, datas);
                        setListAdapter(listAdapter);
                    }else{
                        nodata.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(nextPage == 0){
                        getListView().removeFooterView(footer);
                    }
                    // The rows are appended to the list the adapter holds, and the adapter is then
                    // told to redraw.
                    datas.addAll(merchants.getData().getData());
                    listAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any parsing failure the toast shows the server's desc, or null when the reply has
            // none.
            ToastUtils.showShort(json.optString("desc", null));
        }
    }

    @OptionsItem(R.id.action_send_file)
    void gotoSendFile(){
        // Opens the form with id1 and type both set to -1.
        Intent intent = new Intent(getActivity(), PollutionInvestigationActivity_.class);
        intent.putExtra("id1", -1);
        intent.putExtra("type", -1);
        startActivity(intent);
    }

    /**
     * Adds no items of its own; gotoSendFile runs only when an item with id action_send_file is
     * selected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
