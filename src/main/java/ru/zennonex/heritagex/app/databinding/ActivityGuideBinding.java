/*
 * Binds the views of the activity_guide layout to typed fields so callers can reach them without
 * findViewById. Either inflate overload inflates the layout and passes its root to bind, which
 * looks up each required child id in turn and builds the binding only when all thirteen are found.
 * The first missing id aborts the lookup and becomes a NullPointerException naming that resource,
 * so a layout change that drops or renames an id fails at bind time rather than later.
 */
package ru.zennonex.heritagex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.osmdroid.views.MapView;

import ru.zennonex.heritagex.app.R;

public final class ActivityGuideBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts it to LinearLayout, so the
   * layout's root element must stay one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final ImageButton btnPlayAudio;

  @NonNull
  public final Button categoryEat;

  @NonNull
  public final Button categoryGuide;

  @NonNull
  public final Button categoryHistory;

  @NonNull
  public final Button categoryLegends;

  @NonNull
  public final Button categoryNature;

  @NonNull
  public final Button categoryPoi;

  @NonNull
  public final TextView guideText;

  /**
   * An osmdroid map view; it is found like any other child and gets no setup here.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvName;

  private ActivityGuideBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull ImageButton btnPlayAudio, @NonNull Button categoryEat,
      @NonNull Button categoryGuide, @NonNull Button categoryHistory,
      @NonNull Button categoryLegends, @NonNull Button categoryNature,
      @NonNull Button categoryPoi, @NonNull TextView guideText, @NonNull MapView mapView,
      @NonNull ImageView previewImage, @NonNull TextView tvLocation, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnPlayAudio = btnPlayAudio;
    this.categoryEat = categoryEat;
    this.categoryGuide = categoryGuide;
    this.categoryHistory = categoryHistory;
    this.categoryLegends = categoryLegends;
    this.categoryNature = categoryNature;
    this.categoryPoi = categoryPoi;
    this.guideText = guideText;
    this.mapView = mapView;
    this.previewImage = previewImage;
    this.tvLocation = tvLocation;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params from the
    // parent while leaving attachment to the next step.
    View root = inflater.inflate(R.layout.activity_guide, parent, false);
    if (attachToParent) {
      // Attachment happens here by hand, and bind then runs on the same root in both cases.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuideBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // Labelled block: each break jumps past the return to the throw below, with id naming the view
    // that was just looked up.
    missingId: {
      id = R.id.back_button;
      // findChildViewById searches the descendants of rootView; the first null result ends the
      // search, so later ids are not checked.
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_play_audio;
      ImageButton btnPlayAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayAudio == null) {
        break missingId;
      }

      id = R.id.category_eat;
      Button categoryEat = ViewBindings.findChildViewById(rootView, id);
      if (categoryEat == null) {
        break missingId;
      }

      id = R.id.category_guide;
      Button categoryGuide = ViewBindings.findChildViewById(rootView, id);
      if (categoryGuide == null) {
        break missingId;
      }

      id = R.id.category_history;
      Button categoryHistory = ViewBindings.findChildViewById(rootView, id);
      if (categoryHistory == null) {
        break missingId;
      }

      id = R.id.category_legends;
      Button categoryLegends = ViewBindings.findChildViewById(rootView, id);
      if (categoryLegends == null) {
        break missingId;
      }

      id = R.id.category_nature;
      Button categoryNature = ViewBindings.findChildViewById(rootView, id);
      if (categoryNature == null) {
        break missingId;
      }

      id = R.id.category_poi;
      Button categoryPoi = ViewBindings.findChildViewById(rootView, id);
      if (categoryPoi == null) {
        break missingId;
      }

      id = R.id.guide_text;
      TextView guideText = ViewBindings.findChildViewById(rootView, id);
      if (guideText == null) {
        break missingId;
      }

      id = R.id.map_view;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; the cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ActivityGuideBinding((LinearLayout) rootView, backButton, btnPlayAudio,
          categoryEat, categoryGuide, categoryHistory, categoryLegends, categoryNature, categoryPoi,
          guideText, mapView, previewImage, tvLocation, tvName);
    }
    // The label and this local share a name, which Java allows because labels have their own
    // namespace; getResourceName gives the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
