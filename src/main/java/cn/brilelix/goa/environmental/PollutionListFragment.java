/*
 * Shows a paged list of pollution records, five per request, fetched from the pollution getPage
 * endpoint. init builds the footer and starts the first load. Each loadData posts one page and
 * keeps its timestamped URL in HOST_DATA, and parseJson handles only the reply whose url equals
 * it. Replies grow the shared datas list, which PollutionListAdapter shows, and nextPage tracks
 * which page a footer tap loads next. A pull refresh resets paging and makes parseJson drop the
 * old rows before it takes the new first page.
 */
package cn.brilelix.goa.environmental;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;
import cn.brilelix.goa.model.PollutionItem;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.ToastUtils;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 污染源信息列表
 */
@EFragment
public class PollutionListFragment extends RefreshBaseListFragment {

    @ViewById
    View nodata;

    private List<PollutionItem.DataBeanX.DataBean> datas;
    private PollutionListAdapter listAdapter;

    @FragmentArg
    int typeId;
    /**
     * Static and shared by all instances. Each construction puts the same three status keys again,
     * so the map stays at three entries.
     */
    public static Map<String, String> sStatusMap = new HashMap<>();

    public PollutionListFragment() {
        sStatusMap.put("unRun", "未进行");
        sStatusMap.put("running", "进行中");
        sStatusMap.put("finished", "已完成");
    }

    @AfterViews
    void init() {
        setHasOptionsMenu(true);

        // The footer is built once here but joins the list only when parseJson sees that more
        // pages remain; tapping it loads the next page.
        footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(view -> loadData());
        loadData();
    }

    private void clearData() {
        isRefreshing = false;
        if (datas != null) {
            datas.clear();
            // The adapter shown holds this list, and an empty reply sets no new one.
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
            datas = null;
        }
        // Removing a footer that is not attached has no effect; the next first-page reply decides
        // again whether to show it.
        getListView().removeFooterView(footer);
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        nextPage = 0;
        // Goes out even while a page is loading; that page's reply no longer matches HOST_DATA.
        isLoading = false;
        loadData();
    }

    public void loadData() {
        // Ignores the call while a request is pending. parseJson resets isLoading for a response
        // whose url matches HOST_DATA, and onRefresh resets it to start over.
        if (isLoading) return;
        isLoading = true;
        setRefreshing(false);
        showProgressContainer();

        RequestParams params = new RequestParams();
        params.put("pageSize", "5");
        // nextPage is the zero-based page index sent to the server; parseJson advances it after
        // each reply.
        params.put("pageIndex", nextPage);

        // The timestamp gives each request a distinct URL, so a reply to an earlier request no
        // longer equals HOST_DATA and is ignored.
        HOST_DATA = Global.HOST + "/pollution/getPage?etc=" + Util.getTimestamp();
        postRequest(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_create_pollution, menu);
    }

    @OptionsItem(R.id.action_send_file)
    void gotoSendFile() {
        Intent intent = new Intent(getActivity(), PollutionInvestigationActivity_.class);
        // Opens the investigation screen with id1 and typeId both -1 rather than the ids of an
        // existing record.
        intent.putExtra("id1", -1);
        intent.putExtra("typeId", -1);
        startActivity(intent);
    }

    @Override
    public void parseJson(int status, JSONObject response, String url) {
        try {
            if (HOST_DATA.equals(url)) {
                if (isRefreshing) clearData();
                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();

                PollutionItem pollutionItem = gson.fromJson(response + "", PollutionItem.class);

                CloudOALog.v(pollutionItem.getData().getPageIndex()+"/"+pollutionItem.getData().getPageCount());
                // With pageCount 3, replies move nextPage 0 to 1 to 2, and the third makes it 3,
                // which wraps to 0. So nextPage is 0 exactly when the last page has arrived, and
                // with pageCount 1 the first reply already leaves it at 0.
                nextPage = nextPage + 1;
                if (nextPage >= pollutionItem.getData().getPageCount()) nextPage = 0;
                CloudOALog.v("nextPage = " + nextPage);

                if (datas == null) {
                    datas = pollutionItem.getData().getData();
                    if (datas != null && datas.size() > 0) {
                        nodata.setVisibility(View.GONE);

                        // The footer appears only when a later page exists; the else branch
                        // removes it once nextPage wraps to 0.
                        if (nextPage > 0) getListView().addFooterView(footer);
                        listAdapter = new PollutionListAdapter(getActivity(), typeId, datas);
                        setListAdapter(listAdapter);
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (nextPage == 0) getListView().removeFooterView(footer);
                    datas.addAll(pollutionItem.getData().getData());
                    listAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any parse or lookup failure, the server's desc field goes to the toast, or null
            // if the response has no desc.
            ToastUtils.showShort(response.optString("desc", null));
        }
    }
}
