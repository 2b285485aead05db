/*
 * Shows a paged, searchable list of business-index entries fetched from the server, and opens a
 * detail screen for a tapped entry. init runs after views are bound: it sets up the toolbar, a
 * "load more" footer, the search box and the adapter, then starts the first load. loadData sends
 * the page index and optional name filter, and parseJson merges the reply into dataBeans, advances
 * nextPage and shows the footer only while pages remain. Search, refresh and the footer all share
 * keyWord, nextPage and the isLoading flag, which keeps requests from overlapping.
 */
package cn.brilelix.goa.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;
import cn.brilelix.goa.utils.CloudOALog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class BusinessIndexListFragment extends RefreshBaseListFragment {


    BaseAdapter mBaseAdapter;

    @ViewById
    public Toolbar toolbar;

    /**
     * The same list object is handed to the adapter, so changing it and calling
     * notifyDataSetChanged refreshes the rows.
     */
    List<BusinessIndexListItems.DataBean> dataBeans = new ArrayList<BusinessIndexListItems.DataBean>();
    private LinearLayout footer;
    /**
     * Empty means no organName filter is sent.
     */
    private String keyWord = "";
    @FragmentArg
    int id1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_company_infos, null);
    }

    @AfterViews
    void init() {
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.businessindex);
        footer = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.common_list_footer, null);
        // Each footer click asks for the page that nextPage holds after the last reply.
        footer.setOnClickListener(v -> {

            loadData();
        });

        SearchView searchView = (SearchView) getView().findViewById(
                R.id.search_view);
        searchView.setSubmitButtonEnabled(true);
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Resetting to page 0 makes parseJson clear the old results before adding
                        // the search hits.
                        keyWord = s;
                        nextPage = 0;
                        loadData();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // Returning false keeps default handling, so typing alone never starts a
                        // search.
                        return false;
                    }
                });
        initProgressContainer();
        isNeedRefreshAfterPause = false;
        // Adapter is set before the first load so the reply has somewhere to show.
        mBaseAdapter = new BusinessIndexListAdapter(this, dataBeans);
        setListAdapter(mBaseAdapter);
        loadData();
    }


    private void loadData() {
        // While a request is in flight the call is dropped, but any keyWord or nextPage already
        // set stays for the next call.
        if (!isLoading) {
            Global.hideSoftInput(getContext());
            isLoading = true;
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("pageIndex", nextPage);
            if (!TextUtils.isEmpty(keyWord)) {
                params.put("organName", keyWord);
            }
            // The address is also passed as the request tag, so parseJson can match the reply by
            // comparing its url with HOST_DATA.
            HOST_DATA = Global.HOST + "/businessIndex/getPage";
            networkImpl.loadData(HOST_DATA, params, HOST_DATA);
        }

    }

    @Override
    public void parseJson(int requestCode, JSONObject response, final String url) {
        try {
            // Loading state is cleared before parsing, so a reply with another status or a parse
            // error still allows the next load.
            isLoading = false;
            setRefreshing(false);
            dismissProgressContainer();
            if (url.equals(HOST_DATA)
                    && response.getInt("status") == 1) {
                // Page 0 means a new search or refresh, so earlier rows are dropped.
                if (nextPage == 0) {
                    dataBeans.clear();
                }

                BusinessIndexListItems items = gson.fromJson(
                        response.optString("data"),
                        BusinessIndexListItems.class);
                CloudOALog.v(items.getPageIndex() + "/" + items.getPageCount());
                // With pageCount 3, loading page 0 sets nextPage to 1, page 1 sets 2, and page 2
                // sets 3, which wraps to 0; so 0 also means no pages remain.
                nextPage++;
                if (nextPage >= items.getPageCount()) {
                    nextPage = 0;
                }

                CloudOALog.v("nextPage = " + nextPage);
                dataBeans.addAll(items.getData());
                mBaseAdapter.notifyDataSetChanged();
                // Removing first keeps the footer from being added twice across replies.
                getListView().removeFooterView(footer);
                if (nextPage != 0) {
                    getListView().addFooterView(footer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh also clears the keyword, going back to the unfiltered first page.
        nextPage = 0;
        keyWord = "";
        loadData();
    }

    @Override
    public void onItemSelected(int position) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), BusinessIndexDetailActivity.class);
        // The position indexes dataBeans directly, and the entry's id goes to the detail screen
        // under "id".
        intent.putExtra("id", dataBeans.get(position).getId());
        startActivity(intent);
    }

}
