/*
 * Lets the Android framework run SendFileActivity with its views and extras bound. onCreate
 * registers this activity with its own OnViewChangedNotifier and copies the int extra "id1" into
 * the base field. It then inflates activity_send_file, and each setContentView override fires the
 * notifier, which calls onViewChanged to look up views and attach click handlers. Callers build
 * the launching Intent through intent(...) from a Context, a platform Fragment or a support
 * Fragment. The builder's startForResult starts the activity through whichever of these it was
 * given, and setIntent re-reads the extra so that a new Intent updates id1.
 */
package cn.brilelix.goa.filedp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.goa.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the id1 extra, binds the views of activity_send_file and their click
 * handlers. Start the screen as this class.
 */
public final class SendFileActivity_
  extends SendFileActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Key under which the builder stores id1 and injectExtras_ reads it back, so both sides must use
   * this constant.
   */
  public final static String ID1_EXTRA = "id1";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ so that registerOnViewChangedListener attaches
    // this activity to this instance's notifier; the previous notifier is restored once
    // super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so id1 already holds the extra when the base class's
    // onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier is restored, but the setContentView override notifies
    // onViewChangedNotifier_ directly, so the views are still bound here.
    setContentView(R.layout.activity_send_file);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Uses the activity's own lookup, which gives null for an id missing from the current layout;
    // onViewChanged checks for that before attaching listeners.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView variant notifies, so replacing the layout runs onViewChanged again and
    // rebinds the fields and listeners to the new views.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Returns a builder whose Intent targets SendFileActivity_, not the base class.
   */
  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  /**
   * Each click listener is attached only if its view exists in the layout.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    // content and mailTitle are assigned without a null check, so they stay null if the layout
    // lacks those ids.
    content = ((TextView) hasViews.internalFindViewById(R.id.content));
    mailTitle = ((TextView) hasViews.internalFindViewById(R.id.mailTitle));
    chooseFile = ((TextView) hasViews.internalFindViewById(R.id.chooseFile));
    View view_sendFile = hasViews.internalFindViewById(R.id.sendFile);
    View view_selectReceiver = hasViews.internalFindViewById(R.id.selectReceiver);
    if (view_sendFile != null) {
      view_sendFile.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SendFileActivity_.this.sendFile();
        }

      }
      );
    }
    // chooseFile is both a bound field and a click target, and its listener passes the clicked
    // view on to showChooseFileMenu.
    if (chooseFile != null) {
      chooseFile.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SendFileActivity_.this.showChooseFileMenu(view);
        }

      }
      );
    }
    if (view_selectReceiver != null) {
      view_selectReceiver.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SendFileActivity_.this.selectReceiver();
        }

      }
      );
    }
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // With no extras, or with no id1 key, id1 keeps its current value.
    if (extras_!= null) {
      if (extras_.containsKey(ID1_EXTRA)) {
        id1 = extras_.getInt(ID1_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // The extra is injected again after the stored Intent is replaced, so getIntent and id1 agree.
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    /**
     * At most one of these two fields is set, depending on which constructor ran; both stay null
     * for the Context constructor.
     */
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SendFileActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's host activity becomes the builder's context, which is null if the fragment
      // is not attached at this point.
      super(fragment.getActivity(), SendFileActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), SendFileActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The start is tried in this order: support fragment, then platform fragment, then Activity
      // context, so the result goes to a fragment when one was given. Example: built from a
      // support Fragment, that fragment's startActivityForResult is used and lastOptions is not
      // passed.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A non-Activity context cannot receive a result, so requestCode is dropped and the
            // activity is simply started.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public IntentBuilder_ id1(int id1) {
      // Puts id1 into the Intent under ID1_EXTRA and returns the same builder for chaining.
      return super.extra(ID1_EXTRA, id1);
    }

  }

}
