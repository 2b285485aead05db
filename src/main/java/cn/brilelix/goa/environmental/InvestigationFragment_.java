/*
 * Subclass that hooks InvestigationFragment into the lifecycle. onCreate registers it for
 * view-change callbacks. onCreateView keeps the content view and inflates include_list_viewpager
 * itself when the parent returns none. onViewCreated then triggers binding of toolbar, tabs and
 * viewpager, after which setupViews and init run. onDestroyView clears those references. The
 * builder only wraps arguments, since this fragment reads none of its own.
 */
package cn.brilelix.goa.environmental;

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

public final class InvestigationFragment_
        extends InvestigationFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier only around init_ makes the registration attach to this instance's
        // notifier. The prior notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Fallback inflation. Passing container with attach set to false gives the view layout
        // params from the parent without adding it to the parent.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.include_list_viewpager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        tabs = null;
        viewpager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tabs = (TabLayout) hasViews.internalFindViewById(R.id.tabs);
        viewpager = (ViewPager) hasViews.internalFindViewById(R.id.viewpager);
        // The three views are assigned first, so setupViews and init find them already set.
        setupViews();
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, InvestigationFragment> {

        @Override
        public InvestigationFragment build() {
            InvestigationFragment_ fragment_ = new InvestigationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
