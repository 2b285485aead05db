/*
 * Subclass that the list adapter and IntentBuilder_ start in place of
 * PollutionInvestigationActivity. It reads the id and typeId extras, binds the annotated views,
 * wires their click handlers and then calls init. onCreate fixes the order: extras are read and
 * the listener is registered before super.onCreate, and setContentView then fires onViewChanged,
 * so init sees bound views and injected extras. IntentBuilder_ builds the launching intent with
 * those same extra keys.
 */
package cn.brilelix.goa.environmental;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.goa.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PollutionInvestigationActivity_
  extends PollutionInvestigationActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Extra keys; the adapter uses the same literal strings "id" and "typeId" when it starts this
   * screen.
   */
  public final static String ID_EXTRA = "id";
  public final static String TYPE_ID_EXTRA = "typeId";
  /**
   * Swapped in around super.onCreate so that listener registration targets this instance; the
   * previous notifier is restored afterwards.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier must be in place before init_ registers the listener, or onViewChanged would
    // never fire for this screen.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout after super.onCreate triggers onViewChanged, and through it init.
    setContentView(R.layout.activity_pollution_edit);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * Missing extras leave id and typeId at 0, which init treats as editing an existing record.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each view is looked up by id; a view missing from the layout stays null and gets no click
    // listener below.
    organName = ((EditText) hasViews.internalFindViewById(R.id.organName));
    address = ((EditText) hasViews.internalFindViewById(R.id.address));
    address_label = ((TextView) hasViews.internalFindViewById(R.id.address_label));
    director_label = ((TextView) hasViews.internalFindViewById(R.id.director_label));
    mobile_label = ((TextView) hasViews.internalFindViewById(R.id.mobile_label));
    location_label = ((TextView) hasViews.internalFindViewById(R.id.location_label));
    category_label = ((TextView) hasViews.internalFindViewById(R.id.category_label));
    product_label = ((TextView) hasViews.internalFindViewById(R.id.product_label));
    director = ((EditText) hasViews.internalFindViewById(R.id.director));
    mobile = ((EditText) hasViews.internalFindViewById(R.id.mobile));
    location = ((EditText) hasViews.internalFindViewById(R.id.location));
    status_cell = ((LinearLayout) hasViews.internalFindViewById(R.id.status_cell));
    status = ((EditText) hasViews.internalFindViewById(R.id.status));
    chooseFile = ((EditText) hasViews.internalFindViewById(R.id.chooseFile));
    spotPicsLabel = ((TextView) hasViews.internalFindViewById(R.id.spotPicsLabel));
    spotPics = ((EditText) hasViews.internalFindViewById(R.id.spotPics));
    category = ((EditText) hasViews.internalFindViewById(R.id.category));
    product = ((EditText) hasViews.internalFindViewById(R.id.product));
    View view_send = hasViews.internalFindViewById(R.id.send);
    if (status != null) {
      status.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          PollutionInvestigationActivity_.this.changeStatus(view);
        }

      }
      );
    }
    if (organName != null) {
      organName.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          PollutionInvestigationActivity_.this.selectOrgan(view);
        }

      }
      );
    }
    if (view_send != null) {
      view_send.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          PollutionInvestigationActivity_.this.sendFile();
        }

      }
      );
    }
    if (chooseFile != null) {
      chooseFile.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          PollutionInvestigationActivity_.this.showChooseFileMenu(view);
        }

      }
      );
    }
    if (spotPics != null) {
      spotPics.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          PollutionInvestigationActivity_.this.showChooseSpotsMenu(view);
        }

      }
      );
    }
    // Runs last, so the typeId branches in init act on views that are already bound.
    init();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(ID_EXTRA)) {
        id = extras_.getInt(ID_EXTRA);
      }
      if (extras_.containsKey(TYPE_ID_EXTRA)) {
        typeId = extras_.getInt(TYPE_ID_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A replaced intent has its extras read again, but init does not rerun, so the screen keeps
    // what it already loaded.
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, PollutionInvestigationActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), PollutionInvestigationActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), PollutionInvestigationActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starts through the support fragment if one was given, else the platform fragment, else the
      // context as an activity. The support fragment path does not pass lastOptions. A plain
      // non-activity context cannot receive a result, so it only starts the screen.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public IntentBuilder_ id(int id) {
      // Sets the record id that injectExtras_ reads back.
      return super.extra(ID_EXTRA, id);
    }

    public IntentBuilder_ typeId(int typeId) {
      return super.extra(TYPE_ID_EXTRA, typeId);
    }

  }

}
