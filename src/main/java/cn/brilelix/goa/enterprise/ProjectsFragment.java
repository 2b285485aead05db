/*
 * Projects section screen: sets the activity title and fills the inherited view pager with two web
 * pages, one listing key projects and one listing recent projects. Each page is a WebviewFragment_
 * given its page address under the "url" argument. setupViewPager runs the superclass setup, adds
 * both pages to the inherited adapter with their tab titles, then attaches the adapter to the
 * pager.
 */
package cn.brilelix.goa.enterprise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseNaviFragment;
import cn.brilelix.goa.investment.WebviewFragment_;
import cn.brilelix.goa.utils.CloudOALog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.include_list_viewpager)
public class ProjectsFragment extends BaseNaviFragment {

	@AfterViews
	void init() {
		getActivity().setTitle(getString(R.string.projects));
	}

	@Override
	protected void setupViewPager(ViewPager viewPager) {
		CloudOALog.d("viewPager = " + viewPager);
		super.setupViewPager(viewPager);
		Fragment keyProjectsFragment = new WebviewFragment_();
		Bundle keyArgs = new Bundle();
		keyArgs.putString("url", Global.HOST
				+ "/attract/keyProjectList");
		keyProjectsFragment.setArguments(keyArgs);

		Fragment recentProjectsFragment = new WebviewFragment_();
		Bundle recentArgs = new Bundle();
		recentArgs.putString("url", Global.HOST
				+ "/attract/nearProjectList");
		recentProjectsFragment.setArguments(recentArgs);

		// Adding order sets tab order, so key projects come first and recent projects second.
		adapter.addFragment(keyProjectsFragment, "重点项目");
		adapter.addFragment(recentProjectsFragment, "近期项目");
		viewPager.setAdapter(adapter);
	}

}
