/*
 * Shows a paged list of documents, 15 per request, with pull-to-refresh and a footer that loads
 * the next page. loadData requests page nextPage unless a request is already running. parseJson
 * advances nextPage, then either builds the adapter for a first page or appends to the existing
 * rows. A refresh resets nextPage to 0 and sets isRefreshing, so the next response first drops the
 * old rows. Tapping a row opens DocumentDealActivity with the row's record, type and task ids and
 * its title.
 */
package cn.brilelix.goa.document;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;
import cn.brilelix.goa.model.DocumentDealListItem;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 公文办理: the documents waiting for the signed-in user, paged; a row opens the document in
 * DocumentDealActivity.
 */
public class DocumentListFragment extends RefreshBaseListFragment {

    /**
     * Null until a first page arrives and again after clearData. The adapter wraps this same list,
     * so appended pages show after notifyDataSetChanged.
     */
    private List<DocumentDealListItem.DataEntity> datas;
    private ArrayAdapter<DocumentDealListItem.DataEntity> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.document_deal);

        // The footer is inflated without a parent; tapping it loads the next page. It is attached
        // only while more pages remain.
        footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(v -> loadData());
        loadData();
    }

    private void clearData() {
        // Dropping the list makes parseJson treat the incoming page as a first page and build a
        // new adapter. The footer is removed and re-added only if more pages follow.
        isRefreshing = false;
        if (datas != null) {
            datas.clear();
            datas = null;
        }
        getListView().removeFooterView(footer);
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // Page 0 is the first page here; parseJson also uses 0 to mean no page follows.
        nextPage = 0;
        loadData();
    }

    public void loadData() {
        // This guard keeps requests from overlapping, for example when the footer is tapped twice.
        // parseJson clears the flag for the matching response.
        if (isLoading) return;
        isLoading = true;
        setRefreshing(false);
        showProgressContainer();

        RequestParams params = new RequestParams();
        params.put("pageSize", "15");
        params.put("action", "get_document_list");
        params.put("pageIndex", nextPage);
        // HOST_DATA is remembered so parseJson can match the response by its url.
        HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions past the rows are ignored; the footer sits at position datas.size().
        if (datas == null || position >= datas.size()) return;
        DocumentDealListItem.DataEntity item = datas.get(position);
        Intent intent = new Intent(getActivity(), DocumentDealActivity.class);
        // The extra keys are the argument names DocumentDealDetailFragment_ reads.
        intent.putExtra("id1", item.getRecordId());
        intent.putExtra("id2", item.getTypeId());
        intent.putExtra("id3", item.getTaskId());
        intent.putExtra("title", item.getTitle());
        startActivity(intent);
    }

    @Override
    public void parseJson(int status, JSONObject response, String url) {
        try {
            // Responses for any other url are ignored.
            if (HOST_DATA.equals(url)) {
                // On refresh the old rows stay visible until the new response arrives and only
                // then are dropped.
                if (isRefreshing) clearData();
                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();

                // The "data" object is turned back into a string by the concatenation, then
                // parsed.
                DocumentDealListItem page = gson.fromJson(response.getJSONObject("data") + "", DocumentDealListItem.class);
                // 0 means no further page, as in the other lists.
                nextPage = nextPage + 1;
                // With pageCount 3, nextPage goes 0→1, 1→2, then 2→3, which is reset to 0. With
                // pageCount 1 it is 0 at once, so no footer is added.
                if (nextPage >= page.getPageCount()) nextPage = 0;

                View nodata = getView().findViewById(R.id.nodata);
                // A first page, either initially or after a refresh.
                if (datas == null) {
                    datas = page.getData();
                    if (datas != null && datas.size() > 0) {
                        nodata.setVisibility(View.GONE);
                        if (nextPage > 0) getListView().addFooterView(footer);
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                    // The adapter wraps datas itself, so the addAll below changes its contents.
                    mAdapter = new Adapter(datas);
                    setListAdapter(mAdapter);
                } else {
                    // The last page has arrived, so the footer goes before the rows are appended.
                    if (nextPage == 0) getListView().removeFooterView(footer);
                    datas.addAll(page.getData());
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the list is left as it was. isLoading is already false
            // if the failure came after the url check.
            e.printStackTrace();
        }
    }

    /** Two lines per document: the title, then the step, the sender and the date. */
    private class Adapter extends ArrayAdapter<DocumentDealListItem.DataEntity> {
        Adapter(List<DocumentDealListItem.DataEntity> items) {
            // ArrayAdapter fills text1 itself; getView below overwrites it and fills text2.
            super(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass inflates or reuses the two-line row.
            View view = super.getView(position, convertView, parent);
            DocumentDealListItem.DataEntity item = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
            ((TextView) view.findViewById(android.R.id.text2)).setText(
                    item.getActivityName() + "  " + item.getSender() + "  " + item.getCreateTime());
            return view;
        }
    }
}
