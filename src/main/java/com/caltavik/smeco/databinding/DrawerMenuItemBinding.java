/*
 * Connects the drawer_menu_item layout to a typed field for its single title text view. Both
 * inflate overloads end in bind, which builds the binding only when that title exists.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;

public final class DrawerMenuItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView drawerMenuItemTitle;

  private DrawerMenuItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView drawerMenuItemTitle) {
    this.rootView = rootView;
    this.drawerMenuItemTitle = drawerMenuItemTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters here. attachToParent true adds the view
    // by hand and then needs a non-null parent.
    View root = inflater.inflate(R.layout.drawer_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerMenuItemBinding bind(@NonNull View rootView) {
    // Looks up the required child view; if it is missing, breaks out to the error below.
    int id;
    missingId: {
      id = R.id.drawer_menu_item_title;
      // The generic lookup casts the result, so a view with this ID must be a TextView.
      TextView drawerMenuItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemTitle == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout, or this cast throws ClassCastException.
      return new DrawerMenuItemBinding((FrameLayout) rootView, drawerMenuItemTitle);
    }
    // Only one lookup exists, so a failure always names drawer_menu_item_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
