package cn.brilelix.goa.securitysupervision;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.goa.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the tabTitleRes argument and the nodata view, then runs init().
 */
public final class InboxListFragment_
    extends InboxListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TAB_TITLE_RES_ARG = "tabTitleRes";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

    public static InboxListFragment_.FragmentBuilder_ builder() {
        return new InboxListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nodata = ((View) hasViews.internalFindViewById(R.id.nodata));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TAB_TITLE_RES_ARG)) {
                tabTitleRes = args_.getInt(TAB_TITLE_RES_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InboxListFragment_.FragmentBuilder_, InboxListFragment>
    {


        @Override
        public InboxListFragment build() {
            InboxListFragment_ fragment_ = new InboxListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public InboxListFragment_.FragmentBuilder_ tabTitleRes(int tabTitleRes) {
            args.putInt(TAB_TITLE_RES_ARG, tabTitleRes);
            return this;
        }

    }

}
