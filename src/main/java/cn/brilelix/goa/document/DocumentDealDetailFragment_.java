/*
 * Extends DocumentDealDetailFragment with argument injection and a view-ready hook. In onCreate,
 * the arguments are copied into id1, id2, id3 and title, and this fragment registers as a listener
 * on its own notifier. onViewCreated then fires that notifier, and onViewChanged calls init.
 * contentView_ holds the view from onCreateView so internalFindViewById can search it, and
 * onDestroyView clears it. FragmentBuilder_ collects values into a Bundle that build attaches to a
 * new instance.
 */
package cn.brilelix.goa.document;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the id1, id2, id3 and title arguments and runs init once the fragment's
 * view exists.
 */
public final class DocumentDealDetailFragment_
    extends DocumentDealDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder and the injection. DocumentListFragment puts extras
     * under the same strings, and DocumentDealActivity passes those extras on as arguments.
     */
    public final static String ID1_ARG = "id1";
    public final static String ID2_ARG = "id2";
    public final static String ID3_ARG = "id3";
    public final static String TITLE_ARG = "title";
    /**
     * Each instance has its own notifier, so only this fragment's listener hears its view events.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so registerOnViewChangedListener
        // inside init_ lands on this instance's notifier. The previous notifier is restored
        // afterwards. init_ must therefore run between the two swaps.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the superclass already sees id1 to id3
        // and title.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before a view exists or after it is destroyed.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view; only the reference is kept here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference stops lookups from reaching a destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static DocumentDealDetailFragment_.FragmentBuilder_ builder() {
        return new DocumentDealDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the superclass has finished with the view, so init, reached through
        // onViewChanged, sees a complete view. It repeats each time a view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, or for any key not present, the field keeps its current value.
        if (args_!= null) {
            if (args_.containsKey(ID1_ARG)) {
                id1 = args_.getInt(ID1_ARG);
            }
            if (args_.containsKey(ID2_ARG)) {
                id2 = args_.getInt(ID2_ARG);
            }
            if (args_.containsKey(ID3_ARG)) {
                id3 = args_.getInt(ID3_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init runs once per created view.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DocumentDealDetailFragment_.FragmentBuilder_, DocumentDealDetailFragment>
    {


        @Override
        public DocumentDealDetailFragment build() {
            // build always makes this subclass, so the injection and the init hook apply.
            DocumentDealDetailFragment_ fragment_ = new DocumentDealDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder for chaining, for example
         * builder().id1(5).title("t").build().
         */
        public DocumentDealDetailFragment_.FragmentBuilder_ id1(int id1) {
            args.putInt(ID1_ARG, id1);
            return this;
        }

        public DocumentDealDetailFragment_.FragmentBuilder_ id2(int id2) {
            args.putInt(ID2_ARG, id2);
            return this;
        }

        public DocumentDealDetailFragment_.FragmentBuilder_ id3(int id3) {
            args.putInt(ID3_ARG, id3);
            return this;
        }

        public DocumentDealDetailFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
