/*
 * Binds the views of the activity_tariffs layout. Either inflate overload builds the view tree and
 * passes it to bind, or a caller passes an already-inflated tree to bind directly. bind looks up
 * nine required child views by ID and stores them in final fields next to the root LinearLayout. A
 * layout lacking any of these IDs makes bind throw rather than return a partly filled binding.
 */
package ru.zennonex.heritagex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.zennonex.heritagex.app.R;

public final class ActivityTariffsBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind obtains it by casting the view it receives, so that view must
   * really be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button promocodeApply;

  @NonNull
  public final LinearLayout promocodeForm;

  @NonNull
  public final EditText promocodeInput;

  @NonNull
  public final TextView promocodeStatus;

  @NonNull
  public final Button promocodeToggle;

  @NonNull
  public final TextView tariffsAccess;

  @NonNull
  public final Button tariffsBack;

  @NonNull
  public final LinearLayout tariffsContainer;

  @NonNull
  public final TextView tariffsStatus;

  private ActivityTariffsBinding(@NonNull LinearLayout rootView, @NonNull Button promocodeApply,
      @NonNull LinearLayout promocodeForm, @NonNull EditText promocodeInput,
      @NonNull TextView promocodeStatus, @NonNull Button promocodeToggle,
      @NonNull TextView tariffsAccess, @NonNull Button tariffsBack,
      @NonNull LinearLayout tariffsContainer, @NonNull TextView tariffsStatus) {
    this.rootView = rootView;
    this.promocodeApply = promocodeApply;
    this.promocodeForm = promocodeForm;
    this.promocodeInput = promocodeInput;
    this.promocodeStatus = promocodeStatus;
    this.promocodeToggle = promocodeToggle;
    this.tariffsAccess = tariffsAccess;
    this.tariffsBack = tariffsBack;
    this.tariffsContainer = tariffsContainer;
    this.tariffsStatus = tariffsStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTariffsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent: no parent layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTariffsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated without attaching, and parent only supplies layout params;
    // attachment, when requested, happens through addView below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_tariffs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTariffsBinding bind(@NonNull View rootView) {
    // Holds the ID currently being checked, so after a break out of missingId it names the first
    // absent view.
    int id;
    // Each lookup breaks out of this labeled block on the first null, and only when all nine views
    // are found does the block return. The checks run in the order shown, so a layout missing both
    // promocode_form and tariffs_status reports promocode_form.
    missingId: {
      id = R.id.promocode_apply;
      Button promocodeApply = ViewBindings.findChildViewById(rootView, id);
      if (promocodeApply == null) {
        break missingId;
      }

      id = R.id.promocode_form;
      LinearLayout promocodeForm = ViewBindings.findChildViewById(rootView, id);
      if (promocodeForm == null) {
        break missingId;
      }

      id = R.id.promocode_input;
      EditText promocodeInput = ViewBindings.findChildViewById(rootView, id);
      if (promocodeInput == null) {
        break missingId;
      }

      id = R.id.promocode_status;
      TextView promocodeStatus = ViewBindings.findChildViewById(rootView, id);
      if (promocodeStatus == null) {
        break missingId;
      }

      id = R.id.promocode_toggle;
      Button promocodeToggle = ViewBindings.findChildViewById(rootView, id);
      if (promocodeToggle == null) {
        break missingId;
      }

      id = R.id.tariffs_access;
      TextView tariffsAccess = ViewBindings.findChildViewById(rootView, id);
      if (tariffsAccess == null) {
        break missingId;
      }

      id = R.id.tariffs_back;
      Button tariffsBack = ViewBindings.findChildViewById(rootView, id);
      if (tariffsBack == null) {
        break missingId;
      }

      id = R.id.tariffs_container;
      LinearLayout tariffsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tariffsContainer == null) {
        break missingId;
      }

      id = R.id.tariffs_status;
      TextView tariffsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tariffsStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a LinearLayout.
      return new ActivityTariffsBinding((LinearLayout) rootView, promocodeApply, promocodeForm,
          promocodeInput, promocodeStatus, promocodeToggle, tariffsAccess, tariffsBack,
          tariffsContainer, tariffsStatus);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
