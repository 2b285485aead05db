/*
 * Tabbed navigation screen titled with the merchants string. It fills the inherited pager adapter
 * with two MerchantsListFragment_ tabs, whose type argument is 1 and 2, labelled in that order.
 */
package cn.brilelix.goa.investment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseNaviFragment;
import cn.brilelix.goa.utils.CloudOALog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.include_list_viewpager)
public class MerchantsFragment extends BaseNaviFragment {

    @AfterViews
    void init(){
        getActivity().setTitle(getString(R.string.merchants));
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        CloudOALog.d("viewPager = " + viewPager);
        super.setupViewPager(viewPager);
        Fragment clueFragment = new MerchantsListFragment_();
        Bundle clueArgs = new Bundle();
        // Type 1 makes the list request resourceType 1 and show the information source line. Type
        // 2 requests the other resource type and hides that line.
        clueArgs.putInt("type", 1);
        clueFragment.setArguments(clueArgs);
        Fragment contactFragment = new MerchantsListFragment_();
        Bundle contactArgs = new Bundle();
        contactArgs.putInt("type", 2);
        contactFragment.setArguments(contactArgs);
        adapter.addFragment(clueFragment, "线索资源");
        adapter.addFragment(contactFragment, "联系人");
        // The adapter is attached only after both tabs are added.
        viewPager.setAdapter(adapter);
    }
}
