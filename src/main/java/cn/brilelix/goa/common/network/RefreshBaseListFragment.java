package cn.brilelix.goa.common.network;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.goa.R;

/**
 * A server list with pull to refresh. Its default view is fragment_base_list (list, no-data view,
 * progress container); after the screen comes back from the background it refreshes unless
 * isNeedRefreshAfterPause is cleared.
 */
public class RefreshBaseListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected boolean isNeedRefreshAfterPause = true;
    private boolean paused = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /** Hooks up the pull-to-refresh view again (onViewCreated already does it). */
    protected void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused && isNeedRefreshAfterPause) {
            onRefresh();
        }
        paused = false;
    }
}
