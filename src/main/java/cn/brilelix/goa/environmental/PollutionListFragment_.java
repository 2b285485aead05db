/*
 * Subclass of PollutionListFragment that supplies what its annotations ask for. It reads the
 * typeId argument, finds the nodata view and calls init once the view exists, and routes the
 * create menu item to gotoSendFile. onCreate installs this fragment's own OnViewChangedNotifier
 * while init_ registers the fragment, then restores the previous notifier, so onViewCreated later
 * notifies only this fragment. FragmentBuilder_ creates instances with their arguments already
 * set.
 */
package cn.brilelix.goa.environmental;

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

public final class PollutionListFragment_
    extends PollutionListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TYPE_ID_ARG = "typeId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // typeId is injected before super.onCreate, so it is set before any view callback runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, while contentView_ is null.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        } else {
            return (T)(contentView_.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped with the view; a recreated view gets them again through
        // onViewChanged.
        contentView_ = null;
        nodata = null;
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

    public static PollutionListFragment_.FragmentBuilder_ builder() {
        return new PollutionListFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // nodata must be set before init runs, because parseJson later toggles its visibility.
        nodata = (android.view.View) hasViews.internalFindViewById(R.id.nodata);
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key, typeId keeps its current value, which is 0 for a new instance.
            if (args_.containsKey(TYPE_ID_ARG)) {
                typeId = args_.getInt(TYPE_ID_ARG);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == (R.id.action_send_file)) {
            gotoSendFile();
            return true;
        } else {
            // Items other than the send action go to the parent's handling.
            return super.onOptionsItemSelected(item) ;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PollutionListFragment_.FragmentBuilder_, PollutionListFragment>
    {


        @Override
        public PollutionListFragment build() {
            PollutionListFragment_ fragment_ = new PollutionListFragment_();
            // The collected arguments become the fragment's arguments, which
            // injectFragmentArguments_ reads back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public PollutionListFragment_.FragmentBuilder_ typeId(int typeId) {
            args.putInt(TYPE_ID_ARG, typeId);
            return this;
        }

    }

}
