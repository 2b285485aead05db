/*
 * Hooks ReplyDetailFragment into the fragment lifecycle. onCreate reads id1 from the arguments and
 * registers for view notifications, onCreateView keeps the root view for lookups, and
 * onViewCreated fires onViewChanged, which calls init. As a result, init runs only once the view
 * exists and id1 has been set. FragmentBuilder_ creates instances with id1 stored under ID1_ARG.
 */
package cn.brilelix.goa.securitysupervision;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReplyDetailFragment_
    extends ReplyDetailFragment
    implements HasViews, OnViewChangedListener
{

    public final static String ID1_ARG = "id1";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in so that the registration in init_ attaches to it;
        // the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for every id once the view has been destroyed.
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
        // Cleared so that lookups after onDestroyView return null instead of a stale view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static ReplyDetailFragment_.FragmentBuilder_ builder() {
        return new ReplyDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // If there are no arguments or no id1 key, id1 keeps its default of 0.
        if (args_!= null) {
            if (args_.containsKey(ID1_ARG)) {
                id1 = args_.getInt(ID1_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReplyDetailFragment_.FragmentBuilder_, ReplyDetailFragment>
    {


        @Override
        public ReplyDetailFragment build() {
            // The builder returns this subclass, because it is what calls init; a plain
            // ReplyDetailFragment would never load data.
            ReplyDetailFragment_ fragment_ = new ReplyDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ReplyDetailFragment_.FragmentBuilder_ id1(int id1) {
            args.putInt(ID1_ARG, id1);
            return this;
        }

    }

}
