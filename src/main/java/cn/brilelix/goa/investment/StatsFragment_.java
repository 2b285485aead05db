/*
 * Wires StatsFragment's views on top of the AndroidAnnotations view API. onCreate installs this
 * fragment's own OnViewChangedNotifier while the base onCreate runs and registers the fragment
 * with it. onCreateView keeps the content view, falling back to include_list_viewpager.
 * onViewCreated then fires the notifier, whose onViewChanged looks up toolbar, tabs and viewpager
 * and calls setupViews and then init. onDestroyView drops those references, and instances come
 * from builder(), which hands over the builder's arguments.
 */
package cn.brilelix.goa.investment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.goa.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Call this class via it's builder (StatsFragment_.builder()) to create
 * instances of {@link cn.brilelix.goa.investment.StatsFragment}
 * 
 */
public final class StatsFragment_ extends StatsFragment implements HasViews,
		OnViewChangedListener {

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceNotifier returns the notifier it displaces, so registrations made in init_ and
		// the base onCreate land on onViewChangedNotifier_. Restoring the previous one afterwards
		// leaves other fragments' registrations untouched.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Yields null before onCreateView and after onDestroyView, when contentView_ is null. The
		// cast is unchecked, so a wrong view type only fails where the caller assigns it.
		return (T) (contentView_ == null ? null : contentView_
				.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		// If the base class returns no view, this falls back to include_list_viewpager, the layout
		// named on StatsFragment.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.include_list_viewpager,
					container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping these references after the base call lets the old view hierarchy be collected;
		// the next onViewChanged finds the views again.
		contentView_ = null;
		this.toolbar = null;
		this.tabs = null;
		this.viewpager = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the base onViewCreated, so by the time listeners are told, contentView_ is
		// already stored and internalFindViewById can search it.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static StatsFragment_.FragmentBuilder_ builder() {
		return new StatsFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Any of these is null if the layout lacks that id. setupViews and then init run only
		// after all three lookups, so both can use these fields.
		toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
		tabs = (TabLayout) hasViews.internalFindViewById(R.id.tabs);
		viewpager = (ViewPager) hasViews.internalFindViewById(R.id.viewpager);
		setupViews();
		init();
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, StatsFragment> {

		@Override
		public StatsFragment build() {
			// Builds the subclass rather than a plain StatsFragment so the view wiring above
			// happens; args holds whatever was put on the builder.
			StatsFragment_ fragment_ = new StatsFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
