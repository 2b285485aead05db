package cn.brilelix.goa.securitysupervision;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseNaviFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

/**
 * Two tabs, each an InboxListFragment_. They differ only in the tabTitleRes argument.
 */
@EFragment(R.layout.include_list_viewpager)
@OptionsMenu(R.menu.menu_ss_fragment_search)
public class SSFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle(getString(R.string.aqjd));
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        super.setupViewPager(viewPager);
        Fragment inboxListFragment1 = new InboxListFragment_();
        Bundle bundle1 = new Bundle();
        // tabTitleRes tells the list which task set to show, and the same string resource labels
        // the tab.
        bundle1.putInt("tabTitleRes", R.string.security_tasks_issued);
        inboxListFragment1.setArguments(bundle1);
        adapter.addFragment(inboxListFragment1, getString(R.string.security_tasks_issued));
        Fragment inboxListFragment2 = new InboxListFragment_();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("tabTitleRes", R.string.security_tasks_waiting_for_receipt);
        inboxListFragment2.setArguments(bundle2);
        adapter.addFragment(inboxListFragment2, getString(R.string.security_tasks_waiting_for_receipt));
        // The adapter is attached only after both tabs have been added.
        viewPager.setAdapter(adapter);
    }

    @OptionsItem(R.id.action_search)
    void search() {
        // Opens the keyword search screen for security tasks.
        Intent intent = new Intent(getContext(), SecurityTaskSearchActivity.class);
        getActivity().startActivity(intent);
    }

}
