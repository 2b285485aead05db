/*
 * Concrete subclass that wires views into MerchantsFragment across the fragment lifecycle. In
 * onCreate it registers itself as view-change listener. onCreateView supplies the
 * include_list_viewpager layout when the base returns no view. After onViewCreated, onViewChanged
 * looks up toolbar, tabs and viewpager, then calls setupViews and init in that order. builder()
 * creates instances carrying any arguments placed in the builder.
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

public final class MerchantsFragment_
    extends MerchantsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration done in init_ attaches to it. The
        // previous one is restored once onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the layout when the base class creates no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.include_list_viewpager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are cleared after super so no references to destroyed views are kept
        // until the next onCreateView.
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
        // The notifier fires after super's onViewCreated, once the content view is in place, and
        // leads to onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MerchantsFragment_ .FragmentBuilder_ builder() {
        return new MerchantsFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        // setupViews runs only after the three fields are filled; init then sets the title last.
        setupViews();
        init();
    }

    /**
     * Builder whose collected arguments are set on a new MerchantsFragment_ in build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MerchantsFragment_ .FragmentBuilder_, MerchantsFragment>
    {


        @Override
        public MerchantsFragment build() {
            MerchantsFragment_ fragment_ = new MerchantsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
