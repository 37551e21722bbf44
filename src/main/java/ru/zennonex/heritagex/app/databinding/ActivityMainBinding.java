/*
 * Binds the seven required children of the activity_main layout, whose root is a ConstraintLayout,
 * to typed fields. inflate builds the view tree and hands its root to bind; bind checks the ids
 * one by one and throws a NullPointerException naming the first one absent, so a binding is never
 * built with a null field.
 */
package ru.zennonex.heritagex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.zennonex.heritagex.app.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; typed as ConstraintLayout because bind casts the
   * root to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accessStatus;

  @NonNull
  public final Button askPlaceButton;

  @NonNull
  public final Button cameraButton;

  @NonNull
  public final Button galleryButton;

  @NonNull
  public final Button settingsButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button tariffsButton;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView accessStatus,
      @NonNull Button askPlaceButton, @NonNull Button cameraButton, @NonNull Button galleryButton,
      @NonNull Button settingsButton, @NonNull TextView statusText, @NonNull Button tariffsButton) {
    this.rootView = rootView;
    this.accessStatus = accessStatus;
    this.askPlaceButton = askPlaceButton;
    this.cameraButton = cameraButton;
    this.galleryButton = galleryButton;
    this.settingsButton = settingsButton;
    this.statusText = statusText;
    this.tariffsButton = tariffsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation instead of inside it; the parent, when given,
    // still supplies layout params for the root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // A break from this block skips the return and falls through to the exception, with id set to
    // the failing lookup.
    missingId: {
      id = R.id.access_status;
      // Lookups run in a fixed order, so only the first missing view is reported even if several
      // are absent.
      TextView accessStatus = ViewBindings.findChildViewById(rootView, id);
      if (accessStatus == null) {
        break missingId;
      }

      id = R.id.ask_place_button;
      Button askPlaceButton = ViewBindings.findChildViewById(rootView, id);
      if (askPlaceButton == null) {
        break missingId;
      }

      id = R.id.camera_button;
      Button cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.gallery_button;
      Button galleryButton = ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.settings_button;
      Button settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.tariffs_button;
      Button tariffsButton = ViewBindings.findChildViewById(rootView, id);
      if (tariffsButton == null) {
        break missingId;
      }

      // All seven views were found; the root cast requires a ConstraintLayout at the top of the
      // layout.
      return new ActivityMainBinding((ConstraintLayout) rootView, accessStatus, askPlaceButton,
          cameraButton, galleryButton, settingsButton, statusText, tariffsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName rather than the bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
