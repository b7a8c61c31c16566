/*
 * Connects the dashboard_icon layout to typed fields for its image and its title text. Both
 * inflate overloads end in bind, which resolves the two children by ID and refuses to build a
 * binding unless both exist.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;

public final class DashboardIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dashboardIcon;

  @NonNull
  public final TextView dashboardTitle;

  private DashboardIconBinding(@NonNull LinearLayout rootView, @NonNull ImageView dashboardIcon,
      @NonNull TextView dashboardTitle) {
    this.rootView = rootView;
    this.dashboardIcon = dashboardIcon;
    this.dashboardTitle = dashboardTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters here. Any attaching happens in the next
    // step, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dashboard_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardIconBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.dashboard_icon;
      // findChildViewById is generic, so the assignment casts the found view; a view with this ID
      // that is not an ImageView throws ClassCastException.
      ImageView dashboardIcon = ViewBindings.findChildViewById(rootView, id);
      if (dashboardIcon == null) {
        break missingId;
      }

      id = R.id.dashboard_title;
      TextView dashboardTitle = ViewBindings.findChildViewById(rootView, id);
      if (dashboardTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws.
      return new DashboardIconBinding((LinearLayout) rootView, dashboardIcon, dashboardTitle);
    }
    // Because id was set just before each lookup, the resolved resource name is that of the first
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
