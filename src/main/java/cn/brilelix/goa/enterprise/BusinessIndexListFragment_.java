/*
 * Subclass that wires up the annotated members of BusinessIndexListFragment: it reads the id1
 * argument, binds the toolbar and then calls init. onCreate swaps in this instance's notifier
 * around super.onCreate, so the registration done in init_ targets it; onViewCreated then fires
 * it, which runs onViewChanged. onDestroyView drops the saved view and toolbar, and the nested
 * builder creates instances with their arguments.
 */
package cn.brilelix.goa.enterprise;

import android.os.Bundle;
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
 * Call this class via it's builder (BusinessIndexListFragment_.builder()) to
 * create instances of {@link cn.brilelix.goa.enterprise.BusinessIndexListFragment}
 * 
 */
public final class BusinessIndexListFragment_ extends
		BusinessIndexListFragment implements HasViews, OnViewChangedListener {

	/**
	 * Argument key read by injectFragmentArguments_; the builder writes the same key as a literal.
	 */
	public static final String ID1_ARG = "id1";

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceNotifier returns the notifier it replaced, which is put back once creation is
		// done.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Gives null before onCreateView or after onDestroyView, when no view is saved.
		return (T) (contentView_ == null ? null : contentView_
				.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass inflates its own layout here, so there is no fallback inflate.
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// Clears the bound toolbar so it is found again from the next view.
		this.toolbar = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static BusinessIndexListFragment_.FragmentBuilder_ builder() {
		return new BusinessIndexListFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
		// init uses the toolbar, so it must be bound first.
		init();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_ != null) {
			// When the key is absent id1 keeps its default of 0.
			if (args_.containsKey(ID1_ARG)) {
				id1 = args_.getInt(ID1_ARG);
			}
		}
	}

	public static class FragmentBuilder_
			extends
			FragmentBuilder<BusinessIndexListFragment_.FragmentBuilder_, BusinessIndexListFragment> {

		@Override
		public BusinessIndexListFragment build() {
			BusinessIndexListFragment_ fragment_ = new BusinessIndexListFragment_();
			// args holds whatever the builder's setters put in, including id1.
			fragment_.setArguments(args);
			return fragment_;
		}

		public BusinessIndexListFragment_.FragmentBuilder_ id1(int id1) {
			args.putInt("id1", id1);
			return this;
		}
	}
}
