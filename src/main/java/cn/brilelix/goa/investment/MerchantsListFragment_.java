/*
 * Concrete subclass that wires MerchantsListFragment into the lifecycle. During onCreate it
 * registers itself with the notifier and copies the "type" argument into the field. After
 * onViewCreated it looks up nodata and calls init, which starts the first load. Selecting
 * action_send_file is routed to gotoSendFile, and the builder's type(int) stores the argument.
 */
package cn.brilelix.goa.investment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.goa.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MerchantsListFragment_
    extends MerchantsListFragment
    implements HasViews, OnViewChangedListener
{
    
    /**
     * Same key that MerchantsFragment puts into each tab's Bundle; both must match for the type to
     * arrive.
     */
    public final static String TYPE_ARG = "type";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier during onCreate so init_ registers with it, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Uses whatever view the base list fragment creates. No layout is inflated here, and
        // nodata is looked up inside that view.
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the reference to the destroyed view so it is found again on the next view
        // creation.
        nodata = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied in onCreate, before init sends type with the first request.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MerchantsListFragment_ .FragmentBuilder_ builder() {
        return new MerchantsListFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nodata = ((View) hasViews.internalFindViewById(R.id.nodata));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves type at its default of 0.
            if (args_.containsKey(TYPE_ARG)) {
                type = args_.getInt(TYPE_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_send_file is handled here; every other item goes to super.
        switch (item.getItemId()) {
            case R.id.action_send_file:
                gotoSendFile();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MerchantsListFragment_ .FragmentBuilder_, MerchantsListFragment>
    {


        @Override
        public MerchantsListFragment build() {
            MerchantsListFragment_ fragment_ = new MerchantsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the value under TYPE_ARG, where injectFragmentArguments_ reads it.
         */
        public MerchantsListFragment_ .FragmentBuilder_ type(int type) {
            args.putInt(TYPE_ARG, type);
            return this;
        }

    }

}
