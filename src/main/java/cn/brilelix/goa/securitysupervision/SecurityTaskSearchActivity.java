/*
 * Searches security tasks by title and lists the results page by page. Submitting a query resets
 * nextPage and sets isRefreshing, then loadData posts the page size, page index and taskTitle.
 * parseJson clears the old rows on the first reply of a new search, appends the page, switches the
 * no-data view and shows a load-more footer while pages remain. Tapping a row opens
 * InboxFileDetailActivity for that task. HOST_DATA, nextPage and isRefreshing are inherited from
 * BaseActivity.
 */
package cn.brilelix.goa.securitysupervision;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseActivity;
import cn.brilelix.goa.common.ListCallback;
import cn.brilelix.goa.model.AnQuanItem;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SecurityTaskSearchActivity
		extends BaseActivity
		implements ListCallback {


	String keyWord;

	ListView listView;
	public LinearLayout footer;
	View nodata;

	private List<AnQuanItem.DataBeanX.DataBean> datas = new ArrayList<AnQuanItem.DataBeanX.DataBean>();

	BaseAdapter mAdapter;
	String API = "/getListPages";
	/**
	 * Set by loadData and cleared by the matching reply; it blocks only footer taps, not a new
	 * search.
	 */
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ss_search);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SearchView searchView = (SearchView) findViewById(R.id.search_view);
		searchView.setSubmitButtonEnabled(true);
		searchView.setIconifiedByDefault(false); // 设置搜索图标是否显示在搜索框内
		searchView.setIconified(false);
		searchView.requestFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				keyWord = s;
				// isRefreshing tells parseJson to drop the previous search's rows before adding
				// the new ones.
				nextPage = 0;
				isRefreshing = true;
				loadData();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				return false;
			}
		});

		nodata = findViewById(R.id.nodata);
		listView = (ListView) findViewById(R.id.list);
		// The adapter always gets the security_tasks_issued title, the same one passed to the
		// detail screen.
		mAdapter = new InboxListAdapter(this, R.string.security_tasks_issued, datas);
		listView.setAdapter(mAdapter);

		footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_list_footer, null);
		footer.setOnClickListener(clickedView -> loadMore());
	}

	public void loadData() {
		// The timestamp makes each request URL different, so HOST_DATA identifies only the latest
		// request.
		HOST_DATA = Global.HOST + "/task/getPage?etc=" + Util.getTimestamp();
		RequestParams params = new RequestParams();
		params.put("pageSize", "15");
		params.put("pageIndex", nextPage);
		params.put("taskTitle", keyWord);
		postRequest(HOST_DATA, params, HOST_DATA);
		isLoading = true;
	}

	void loadMore() {
		// A tap while a page is pending is dropped; parseJson clears isLoading.
		if (isLoading) return;
		loadData();
	}

	@Override
	public void parseJson(int code, JSONObject response, String requestUrl) {
		try {
			// A reply to an earlier request (a page asked for before a new search) is dropped.
			if (!HOST_DATA.equals(requestUrl)) return;
			isLoading = false;
			dismissProgressContainer();

			AnQuanItem anQuanItem = gson.fromJson("" + response, AnQuanItem.class);
			CloudOALog.v(anQuanItem.getData().getPageIndex() + "/" + anQuanItem.getData().getPageCount());
			// Clearing waits for a reply with data, so earlier results stay visible until new
			// rows arrive, and a failed reply leaves them as they were.
			if (isRefreshing) {
				datas.clear();
				isRefreshing = false;
			}
			CloudOALog.d("checkLogin = " + response.optBoolean("checkLogin"));
			// With pageCount 2, the first reply sets nextPage to 1 and shows the footer; the
			// second wraps it to 0, sets isRefreshing and leaves the footer off.
			nextPage++;
			if (nextPage >= anQuanItem.getData().getPageCount()) {
				nextPage = 0;
				isRefreshing = true;
			}
			CloudOALog.v("nextPage = " + nextPage);

			datas.addAll(anQuanItem.getData().getData());
			listView.removeFooterView(footer);

			// The no-data view is shown only when no rows remain after the append.
			if (datas.size() <= 0) {
				nodata.setVisibility(View.VISIBLE);
			} else {
				nodata.setVisibility(View.GONE);
			}

			mAdapter.notifyDataSetChanged();
			// The footer is added back only while a later page remains, so nextPage 0 means no
			// more pages.
			if (nextPage > 0) {
				listView.addFooterView(footer);
			}
		} catch (Exception e) {
			// A parse failure is only printed; isLoading may already be cleared while the rows
			// stay unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(int position) {
		Intent intent = new Intent(this, InboxFileDetailActivity.class);
		// position indexes datas directly. The detail screen receives the id1, tabTitleRes and
		// executionId extras.
		intent.putExtra("id1", datas.get(position).getId());
		intent.putExtra("tabTitleRes", R.string.security_tasks_issued);
		intent.putExtra("executionId", datas.get(position).getExecutionId());
		startActivity(intent);
	}


}
