/*
 * Builds the security-supervision screen: it sets the activity title, fills the view pager with
 * two InboxListFragment_ tabs, and opens SecurityTaskSearchActivity from the search menu item.
 * Each tab learns its title resource through the "tabTitleRes" argument.
 */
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

@EFragment(R.layout.include_list_viewpager)
@OptionsMenu(R.menu.menu_ss_fragment_search)
public class SSFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle(getString(R.string.aqjd));
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        // The base setup runs first; adapter below is the base class's pager adapter.
        super.setupViewPager(viewPager);
        // Both tabs use the same fragment class; only the tabTitleRes argument tells them apart.
        Fragment issuedFragment = new InboxListFragment_();
        Bundle issuedArgs = new Bundle();
        issuedArgs.putInt("tabTitleRes", R.string.security_tasks_issued);
        issuedFragment.setArguments(issuedArgs);
        adapter.addFragment(issuedFragment, getString(R.string.security_tasks_issued));
        Fragment waitingFragment = new InboxListFragment_();
        Bundle waitingArgs = new Bundle();
        waitingArgs.putInt("tabTitleRes", R.string.security_tasks_waiting_for_receipt);
        waitingFragment.setArguments(waitingArgs);
        adapter.addFragment(waitingFragment, getString(R.string.security_tasks_waiting_for_receipt));
        // The adapter is attached only after both tabs are added, so the pager starts with two
        // pages.
        viewPager.setAdapter(adapter);
    }

    @OptionsItem(R.id.action_search)
    void search() {
        Intent intent = new Intent(getContext(), SecurityTaskSearchActivity.class);
        getActivity().startActivity(intent);
    }

}
