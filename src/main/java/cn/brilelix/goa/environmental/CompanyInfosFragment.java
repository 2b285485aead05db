/*
 * Shows a paged, keyword-searchable list of company records fetched from the server's ledger page
 * endpoint. init sets up the toolbar, a search box and a load-more footer, binds
 * CompanyInfosListAdapter to dataBeans and requests the first page. loadData, parseJson and
 * onRefresh share nextPage, isLoading, keyWord and HOST_DATA. Each request posts the keyword and
 * page number, and each matching reply either replaces the rows (page 0) or appends them, then
 * advances nextPage. Tapping a row opens CompanyInfoDetailActivity with that row's infoId.
 */
package cn.brilelix.goa.environmental;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;
import cn.brilelix.goa.enterprise.CompanyInfosListAdapter;
import cn.brilelix.goa.model.CompanyInfos;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class CompanyInfosFragment extends RefreshBaseListFragment {
    /**
     * Rows shown by the list. The same instance is passed to the adapter in init, and parseJson
     * clears or extends it before calling notifyDataSetChanged.
     */
    List<CompanyInfos.DataBeanX.DataBean> dataBeans = new ArrayList<>();
    /**
     * Sent as organName on every request. A submitted search sets it, and onRefresh resets it to
     * empty.
     */
    private String keyWord = "";
    BaseAdapter mBaseAdapter;
    @ViewById
    public Toolbar toolbar;
    @FragmentArg
    int id1;
    /**
     * Load-more row, appended below the list only while more pages remain. Clicking it requests
     * nextPage.
     */
    private LinearLayout footer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_company_infos, null);
    }

    @AfterViews
    void init() {
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The support action bar is only available after setSupportActionBar, so it is read after
        // that call.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.companyInfo);

        //render footer
        footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(v -> {
            loadData();
        });
        // getView() works here because init runs after the layout from onCreateView has been
        // created, and the search box lives in that layout.
        SearchView searchView = (SearchView) getView().findViewById(R.id.search_view);
        searchView.setSubmitButtonEnabled(true);//设置显示提交按钮
        // These two calls keep the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                keyWord = s;
                // A new search restarts at page 0, which makes parseJson clear the old rows
                // instead of appending. It goes out even while a page is loading; that page's
                // reply is then dropped.
                nextPage = 0;
                isLoading = false;
                //提交按钮后需要做的事
                loadData();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                //当文字改变的监听
                return false;
            }
        });

        initProgressContainer();
        isNeedRefreshAfterPause = false;

        // The adapter exists before the first loadData, so the first reply has an adapter to
        // notify.
        mBaseAdapter = new CompanyInfosListAdapter(this, dataBeans);
        setListAdapter(mBaseAdapter);
        loadData();
    }

    private void loadData() {
        // Only one request runs at a time; parseJson clears the flag when the response arrives,
        // and a new search or a refresh clears it to start over.
        if (!isLoading) {
            // Hiding the keyboard here covers both a search submit and a footer tap.
            Global.hideSoftInput(getContext());
            isLoading = true;
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("organName", keyWord);
            params.put("pageIndex", nextPage);
            // Each request asks for a fixed page of 15 rows.
            params.put("pageSize", 15);
            // The URL, with a fresh timestamp per request, doubles as the request tag, so parseJson
            // handles only the reply to the latest request by comparing url with it.
            HOST_DATA = Global.HOST + "/ledger/getPage?etc=" + Util.getTimestamp();
            CloudOALog.d("HOST_DATA = " + HOST_DATA);
            networkImpl.loadData(HOST_DATA, params, HOST_DATA);
        }
    }

    @Override
    public void parseJson(int code, JSONObject response, String url) {
        try {
            isLoading = false;
            setRefreshing(false);
            dismissProgressContainer();

            // isLoading and the progress indicator are reset above for every reply. Rows change
            // only for the reply whose url matches the latest HOST_DATA and whose status is 1.
            if (url.equals(HOST_DATA)) {
                if (response.getInt("status") == 1) {
                    // nextPage still holds the page just requested, so 0 means a fresh list and
                    // any other value means append.
                    if (nextPage == 0) {
                        dataBeans.clear();
                    }
                    CompanyInfos companyInfos = gson.fromJson(response + "", CompanyInfos.class);
                    CompanyInfos.DataBeanX data = companyInfos.getData();
                    CloudOALog.v(data.getPageIndex() + "/" + data.getPageCount());
                    // With pageCount 3, nextPage becomes 1 after page 0 and 2 after page 1. After
                    // page 2 it reaches 3 and wraps to 0, which marks the end. A pageCount of 0 or
                    // 1 also ends at 0 after the first page.
                    nextPage++;
                    if (nextPage >= data.getPageCount()) {
                        nextPage = 0;
                    }
                    CloudOALog.v("nextPage = " + nextPage);
                    dataBeans.addAll(data.getData());
                    mBaseAdapter.notifyDataSetChanged();
                    // The footer is removed first so it is never added twice, then re-added only
                    // when nextPage is not 0.
                    getListView().removeFooterView(footer);
                    if (nextPage != 0)
                        getListView().addFooterView(footer);
                }
            }
        } catch (Exception e) {
            // Any parsing error is only printed. isLoading was already cleared above, so later
            // requests can still go out.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh reloads the first page without any keyword, even while a page is loading.
        nextPage = 0;
        keyWord = "";
        isLoading = false;
        loadData();
    }

    @Override
    public void onItemSelected(int position) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CompanyInfoDetailActivity.class);
        // position is used directly as an index into dataBeans, which holds the rows in display
        // order.
        intent.putExtra("infoId", dataBeans.get(position).getInfoId());
        startActivity(intent);
    }

}
