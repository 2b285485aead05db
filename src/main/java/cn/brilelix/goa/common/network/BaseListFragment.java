package cn.brilelix.goa.common.network;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.goa.R;
import cn.brilelix.goa.common.ListCallback;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * A list screen that talks to the server: requests go through networkImpl and each reply comes
 * back in parseJson. nextPage is the page to ask for next (0 also means no more pages).
 */
public class BaseListFragment extends ListFragment implements NetworkImpl.Callback, ListCallback {

    protected String HOST_DATA;
    protected NetworkImpl networkImpl;
    protected Gson gson = new Gson();
    protected int nextPage = 0;
    protected boolean isLoading = false;
    protected boolean isRefreshing = false;
    protected LinearLayout footer;
    private View progressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkImpl = new NetworkImpl(getContext(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressContainer = view.findViewById(R.id.progress_container);
    }

    public void postRequest(String url, RequestParams params, String tag) {
        networkImpl.postRequest(url, params, tag);
    }

    @Override
    public void parseJson(int code, JSONObject json, String tag) {
    }

    @Override
    public void onItemSelected(int position) {
    }

    /** Downloads the file and opens it in a viewer. */
    public void downloadFile(String url) {
        networkImpl.downloadFile(url);
    }

    protected void initProgressContainer() {
        progressContainer = getView().findViewById(R.id.progress_container);
    }

    protected void showProgressContainer() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissProgressContainer() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }
}
