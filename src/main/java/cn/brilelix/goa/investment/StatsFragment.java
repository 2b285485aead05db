/*
 * Tabbed statistics screen titled with the investment string. It fills the inherited pager adapter
 * with two WebviewFragment_ tabs, each given a "url" argument under Global.HOST: one for the
 * status report list and one for the leaders chart. Tab labels follow the order the tabs are
 * added.
 */
package cn.brilelix.goa.investment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseNaviFragment;
import cn.brilelix.goa.utils.CloudOALog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.include_list_viewpager)
public class StatsFragment extends BaseNaviFragment {
    @AfterViews
    void init() {
        getActivity().setTitle(getString(R.string.investment));
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        CloudOALog.d("viewPager = " + viewPager);
        super.setupViewPager(viewPager);
        Fragment statusListFragment = new WebviewFragment_();
        // Each tab gets its own Bundle so the two url arguments are kept separate.
        Bundle statusArgs = new Bundle();
        statusArgs.putString("url", Global.HOST + "/attract/toStatusReportList");
        statusListFragment.setArguments(statusArgs);
        Fragment leadersFragment = new WebviewFragment_();
        Bundle leadersArgs = new Bundle();
        leadersArgs.putString("url", Global.HOST + "/attract/toLedersChart");
        leadersFragment.setArguments(leadersArgs);
        adapter.addFragment(statusListFragment, "状态统计");
        adapter.addFragment(leadersFragment, "责任人统计");
        // The adapter is attached only after both tabs are added.
        viewPager.setAdapter(adapter);
    }
}
