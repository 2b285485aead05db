/*
 * Shows a paged list of files, fifteen per request, under the fragment's own toolbar with a drawer
 * icon: sent files when id1 is 1, received files for any other value. init sets up the toolbar and
 * footer and starts the first load. loadData posts one page with a timestamped URL kept in
 * HOST_DATA, and parseJson handles only the reply that matches it. Pages are appended to the
 * shared datas list shown by InboxListAdapter, and nextPage, which a footer tap loads, wraps to 0
 * after the last page. A refresh resets paging and clears the old rows before the new first page
 * is shown.
 */
package cn.brilelix.goa.filedp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;
import cn.brilelix.goa.model.FileInboxListItem;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 收文管理
 */
@EFragment
public class InboxListFragment extends RefreshBaseListFragment {

    @ViewById
    View nodata;
    @ViewById
    Toolbar toolbar;

    private List<FileInboxListItem.DataEntity> datas;
    private InboxListAdapter mAdapter;
    @FragmentArg
    int id1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A drawer section: the list under its own toolbar.
        return inflater.inflate(R.layout.fragment_filedp_list, container, false);
    }

    @AfterViews
    void init() {
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // id1 picks the title the same way it picks the request: 1 shows the sent title, anything
        // else the received one.
        actionBar.setTitle(id1 == 1 ? R.string.filedp_sent : R.string.filedp_received);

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
        // Ignores calls while a page is pending; parseJson for the matching reply, or onRefresh,
        // resets isLoading.
        if (isLoading) return;
        isLoading = true;
        setRefreshing(false);
        showProgressContainer();

        String actionType;
        // Any id1 other than 1, including the default 0, requests received files.
        if (id1 != 1) {
            actionType = "get_filedp";
        } else {
            actionType = "get_send_filedp";
        }
        CloudOALog.d("id1 = " + id1 + "actionType = " + actionType + "this ins = " + this);

        RequestParams params = new RequestParams();
        params.put("pageSize", "15");
        params.put("action", actionType);
        params.put("pageIndex", nextPage);
        // A fresh timestamp for each request lets parseJson drop replies to earlier requests.
        HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_sendfile_pop, menu);
    }

    @OptionsItem(R.id.action_send_file)
    void gotoSendFile() {
        Intent intent = new Intent(getActivity(), SendFileActivity_.class);
        // The send screen gets the same id1 this list was opened with.
        intent.putExtra("id1", id1);
        startActivity(intent);
    }

    @Override
    public void parseJson(int status, JSONObject response, String url) {
        try {
            if (HOST_DATA.equals(url)) {
                // A refresh drops the old list first, so the datas == null branch below rebuilds
                // the adapter when rows arrive.
                if (isRefreshing) clearData();
                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();

                // The page fields and rows sit under the response's data object; if that key is
                // missing, the exception is only printed and the list is left as it was.
                JSONObject jsonObject = response.getJSONObject("data");

                FileInboxListItem fileInboxListItem = gson.fromJson(jsonObject + "", FileInboxListItem.class);

                CloudOALog.v(fileInboxListItem.getPageIndex() + "/" + fileInboxListItem.getPageCount());
                // With three pages, nextPage is 1 after the first reply and wraps to 0 once the
                // third arrives, so the footer is shown only while pages remain.
                nextPage = nextPage + 1;
                if (nextPage >= fileInboxListItem.getPageCount()) nextPage = 0;
                CloudOALog.v("nextPage = " + nextPage);

                if (datas == null) {
                    datas = fileInboxListItem.getData();
                    if (datas != null && datas.size() > 0) {
                        nodata.setVisibility(View.GONE);

                        if (nextPage > 0) getListView().addFooterView(footer);

                        mAdapter = new InboxListAdapter(getActivity(), id1, datas);
                        setListAdapter(mAdapter);
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Once the last page is in, the footer is removed, so no further tap can load
                    // page 0 again.
                    if (nextPage == 0) getListView().removeFooterView(footer);
                    datas.addAll(fileInboxListItem.getData());
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
