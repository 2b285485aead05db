/*
 * Subclass that hooks CompanyInfosFragment into the fragment lifecycle. It reads the id1 argument
 * during onCreate and keeps the view returned by onCreateView. After onViewCreated, it looks up
 * the toolbar and calls init. A nested builder creates instances with id1 stored in their
 * arguments. onDestroyView drops the view references, so lookups return null until a new view is
 * created.
 */
package cn.brilelix.goa.environmental;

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

public final class CompanyInfosFragment_
        extends CompanyInfosFragment
        implements HasViews, OnViewChangedListener {

    public static final String ID1_ARG = "id1";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the listener registered there lands on
        // this fragment's own notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, either before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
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
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, so the toolbar is bound and init runs only once the view is in
        // place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without the key, id1 keeps its current value, which is 0 for a fresh instance.
            if (args_.containsKey(ID1_ARG)) {
                id1 = args_.getInt(ID1_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, CompanyInfosFragment> {

        @Override
        public CompanyInfosFragment build() {
            CompanyInfosFragment_ fragment_ = new CompanyInfosFragment_();
            // args holds whatever earlier builder calls, such as id1, stored.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ id1(int id1) {
            args.putInt(ID1_ARG, id1);
            return this;
        }

    }

}
