/*
 * Binds the six buttons and one status text of the activity_settings layout to typed fields.
 * inflate creates the tree and passes its root to bind; bind resolves the ids one after another
 * and, at the first one not found, stops and throws a NullPointerException carrying its resource
 * name. The root is cast to LinearLayout, so the layout must keep that root type.
 */
package ru.zennonex.heritagex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.zennonex.heritagex.app.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button settingsAccess;

  @NonNull
  public final Button settingsApi;

  @NonNull
  public final Button settingsBack;

  @NonNull
  public final Button settingsLanguage;

  @NonNull
  public final Button settingsOffer;

  @NonNull
  public final TextView settingsStatus;

  @NonNull
  public final Button settingsTariff;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull Button settingsAccess,
      @NonNull Button settingsApi, @NonNull Button settingsBack, @NonNull Button settingsLanguage,
      @NonNull Button settingsOffer, @NonNull TextView settingsStatus,
      @NonNull Button settingsTariff) {
    this.rootView = rootView;
    this.settingsAccess = settingsAccess;
    this.settingsApi = settingsApi;
    this.settingsBack = settingsBack;
    this.settingsLanguage = settingsLanguage;
    this.settingsOffer = settingsOffer;
    this.settingsStatus = settingsStatus;
    this.settingsTariff = settingsTariff;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes the root's layout params here; attaching happens on the next
    // lines when requested.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // Each break leaves this block for the throw, skipping the constructor call, so a partially
    // found set of views is never returned.
    missingId: {
      id = R.id.settings_access;
      // findChildViewById looks through the descendants of rootView, not only its direct children.
      Button settingsAccess = ViewBindings.findChildViewById(rootView, id);
      if (settingsAccess == null) {
        break missingId;
      }

      id = R.id.settings_api;
      Button settingsApi = ViewBindings.findChildViewById(rootView, id);
      if (settingsApi == null) {
        break missingId;
      }

      id = R.id.settings_back;
      Button settingsBack = ViewBindings.findChildViewById(rootView, id);
      if (settingsBack == null) {
        break missingId;
      }

      id = R.id.settings_language;
      Button settingsLanguage = ViewBindings.findChildViewById(rootView, id);
      if (settingsLanguage == null) {
        break missingId;
      }

      id = R.id.settings_offer;
      Button settingsOffer = ViewBindings.findChildViewById(rootView, id);
      if (settingsOffer == null) {
        break missingId;
      }

      id = R.id.settings_status;
      TextView settingsStatus = ViewBindings.findChildViewById(rootView, id);
      if (settingsStatus == null) {
        break missingId;
      }

      id = R.id.settings_tariff;
      Button settingsTariff = ViewBindings.findChildViewById(rootView, id);
      if (settingsTariff == null) {
        break missingId;
      }

      // All seven lookups succeeded at this point; the cast needs a LinearLayout root.
      return new ActivitySettingsBinding((LinearLayout) rootView, settingsAccess, settingsApi,
          settingsBack, settingsLanguage, settingsOffer, settingsStatus, settingsTariff);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id into a readable name for the message; it throws
    // Resources.NotFoundException if the id is unknown to the resources.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
