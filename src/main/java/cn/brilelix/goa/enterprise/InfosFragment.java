/*
 * Enterprise section screen: sets the activity title and fills the inherited view pager with two
 * web pages, one for enterprise info and one for enterprise statistics. Each page is a
 * WebviewFragment_ given its page address under the "url" argument. setupViewPager runs the
 * superclass setup, adds both pages to the inherited adapter with their tab titles, then attaches
 * the adapter to the pager.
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
public class InfosFragment extends BaseNaviFragment {

	@AfterViews
	void init() {
		getActivity().setTitle(getString(R.string.enterprise));
	}

	@Override
	protected void setupViewPager(ViewPager viewPager) {
		CloudOALog.d("viewPager = " + viewPager);
		super.setupViewPager(viewPager);
		Fragment enterpriseInfoFragment = new WebviewFragment_();
		Bundle infoArgs = new Bundle();
		infoArgs.putString("url",
				Global.HOST + "/enterprise/enterpriseInfoView");
		enterpriseInfoFragment.setArguments(infoArgs);

		Fragment enterpriseChartFragment = new WebviewFragment_();
		Bundle chartArgs = new Bundle();
		chartArgs.putString("url",
				Global.HOST + "/enterprise/toChart");
		enterpriseChartFragment.setArguments(chartArgs);

		// Pages are shown in the order they are added, so info comes first and statistics second.
		adapter.addFragment(enterpriseInfoFragment, "企业信息");
		adapter.addFragment(enterpriseChartFragment, "企业统计");
		viewPager.setAdapter(adapter);
	}

}
