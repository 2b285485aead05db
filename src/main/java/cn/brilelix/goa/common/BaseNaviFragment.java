/*
 * Base for drawer sections shown as tabs. setupViews installs the fragment's toolbar as the
 * activity's action bar, with a drawer icon as its home button. It then lets setupViewPager build
 * the pages and binds the tab strip to the pager. toolbar, tabs and viewpager must be set before
 * setupViews runs, and the host must be an AppCompatActivity.
 */
package cn.brilelix.goa.common;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import cn.brilelix.goa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer section with tabs: its own toolbar (the drawer icon opens the drawer) over a tab strip
 * and a view pager. Subclasses add their tabs in setupViewPager.
 */
public class BaseNaviFragment extends Fragment {

    public Toolbar toolbar;
    public TabLayout tabs;
    public ViewPager viewpager;
    protected Adapter adapter;

    protected void setupViews() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The tab strip takes its tabs from the pager's adapter at the moment it is bound, so the
        // pages must be in place before the next line.
        setupViewPager(viewpager);
        tabs.setupWithViewPager(viewpager);
    }

    protected void setupViewPager(ViewPager viewPager) {
        // Only creates an empty adapter on the child fragment manager, so the pages belong to this
        // fragment. Filling the adapter is left to subclasses.
        adapter = new Adapter(getChildFragmentManager());
    }

    public static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * fragments and titles stay index-aligned, so getPageTitle(i) names the page returned by
         * getItem(i).
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
