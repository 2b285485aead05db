/*
 * Tabbed screen that sets the activity title and fills the inherited view-pager adapter with two
 * PollutionListFragment_ pages. The two pages are told apart only by their typeId argument, 0 or
 * 1.
 */
package cn.brilelix.goa.environmental;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseNaviFragment;
import cn.brilelix.goa.utils.CloudOALog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.include_list_viewpager)
public class InvestigationFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle(getString(R.string.hbjd));
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        CloudOALog.d("viewPager = " + viewPager);
        super.setupViewPager(viewPager);
        Fragment fragment = new PollutionListFragment_();
        // Each tab gets its own Bundle because setArguments keeps the Bundle passed in. Reusing
        // one Bundle would leave both tabs with typeId 1.
        Bundle bundle = new Bundle();
        bundle.putInt("typeId", 0);
        fragment.setArguments(bundle);

        adapter.addFragment(fragment, "排查管理");
        fragment = new PollutionListFragment_();
        bundle = new Bundle();
        bundle.putInt("typeId", 1);
        fragment.setArguments(bundle);
        adapter.addFragment(fragment, "排查结果");
        viewPager.setAdapter(adapter);
    }
}
