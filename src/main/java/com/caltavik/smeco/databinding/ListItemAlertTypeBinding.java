/*
 * Binds the list_item_alert_type layout: a RelativeLayout root holding a FrameLayout around the
 * switch, an AlertTypeProgressProxyBar, a Material Components MaterialSwitch, two TextViews and an
 * ImageView. inflate builds the tree, taking an optional parent, and hands its root to bind. bind
 * resolves all six children by id in a fixed order and returns a binding only when every lookup
 * succeeds; otherwise it throws with the resource name of the first missing id. The fields are
 * final public references, so callers read views directly from the binding.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.caltavik.smeco.R;
import com.caltavik.smeco.views.AlertTypeProgressProxyBar;

/** The backing view binding class for R.layout.list_item_alert_type.
 */
public final class ListItemAlertTypeBinding implements ViewBinding {
  /**
   * Returned by getRoot with its concrete RelativeLayout type, which is fixed by the cast in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout alertSwitchContainer;

  @NonNull
  public final AlertTypeProgressProxyBar alertTypeProgressBar;

  @NonNull
  public final MaterialSwitch alertTypeSwitch;

  /**
   * The ids description, settings and title are plain names, so the exception message for these
   * three carries short resource names such as package:id/title.
   */
  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final TextView title;

  /**
   * Private, so a binding exists only after bind has found all six children non-null.
   */
  private ListItemAlertTypeBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout alertSwitchContainer,
      @NonNull AlertTypeProgressProxyBar alertTypeProgressBar,
      @NonNull MaterialSwitch alertTypeSwitch, @NonNull TextView description,
      @NonNull ImageView settings, @NonNull TextView title) {
    this.rootView = rootView;
    this.alertSwitchContainer = alertSwitchContainer;
    this.alertTypeProgressBar = alertTypeProgressBar;
    this.alertTypeSwitch = alertTypeSwitch;
    this.description = description;
    this.settings = settings;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no attachment happens and parent-based layout parameters are not
   * applied.
   */
  @NonNull
  public static ListItemAlertTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemAlertTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the RelativeLayout root that bind casts, not
    // parent.
    View root = inflater.inflate(R.layout.list_item_alert_type, parent, false);
    // parent must be non-null here, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemAlertTypeBinding bind(@NonNull View rootView) {
    // Tracks the id currently being searched for, so the message after the block names the view
    // that failed.
    int id;
    // Lookups stop at the first failure. For example, if the switch and the title are both
    // missing, the container and progress bar are found first, the break fires at
    // alert_type_switch, and that is the only id reported.
    missingId: {
      id = R.id.alert_switch_container;
      FrameLayout alertSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertSwitchContainer == null) {
        break missingId;
      }

      id = R.id.alert_type_progress_bar;
      AlertTypeProgressProxyBar alertTypeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (alertTypeProgressBar == null) {
        break missingId;
      }

      id = R.id.alert_type_switch;
      MaterialSwitch alertTypeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alertTypeSwitch == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a RelativeLayout.
      return new ListItemAlertTypeBinding((RelativeLayout) rootView, alertSwitchContainer,
          alertTypeProgressBar, alertTypeSwitch, description, settings, title);
    }
    // Reached only by a break, when id holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
