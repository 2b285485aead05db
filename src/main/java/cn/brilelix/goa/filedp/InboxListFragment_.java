/*
 * Extends InboxListFragment with argument injection, view binding and menu routing. In onCreate,
 * id1 is read from the arguments. Once the view exists, nodata and toolbar are bound before init
 * runs. The send menu item calls gotoSendFile. The bound views are dropped in onDestroyView and
 * bound again for each new view.
 */
package cn.brilelix.goa.filedp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.goa.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects id1, binds nodata and toolbar, routes the send menu item and runs init
 * once the fragment's view exists. Create it through builder() or as this class.
 */
public final class InboxListFragment_
    extends InboxListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The only argument key; builder and injection share it.
     */
    public final static String ID1_ARG = "id1";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Lets internalFindViewById search the current view.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped so the registration in init_ lands on this
        // instance's notifier. It is restored after super.onCreate, so init_ must run between the
        // swaps.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists.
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
        // The bound views are cleared with the view so nothing points at a destroyed layout;
        // onViewChanged binds them again.
        nodata = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static InboxListFragment_.FragmentBuilder_ builder() {
        return new InboxListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This comes after the superclass's onViewCreated, so binding and init see a finished
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the argument id1 stays 0: the received files.
            if (args_.containsKey(ID1_ARG)) {
                id1 = args_.getInt(ID1_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field is null if the layout has no view with that id.
        nodata = ((View) hasViews.internalFindViewById(R.id.nodata));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // init runs after both views are bound, so it can use them.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item is handled here and consumed.
        if (item.getItemId() == R.id.action_send_file) {
            gotoSendFile();
            return true;
        }
        // Any other item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InboxListFragment_.FragmentBuilder_, InboxListFragment>
    {


        @Override
        public InboxListFragment build() {
            // build always makes this subclass, so the injection and binding apply.
            InboxListFragment_ fragment_ = new InboxListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns the builder for chaining, for example builder().id1(1).build().
         */
        public InboxListFragment_.FragmentBuilder_ id1(int id1) {
            args.putInt(ID1_ARG, id1);
            return this;
        }

    }

}
