/*
 * Connects the dnd_view_container layout to typed fields when that layout is inflated straight
 * into a caller-supplied parent, so the binding's root is that parent and not a view of its own.
 * bind resolves five children by ID: two text views, two Material switches and a LinearLayout
 * container. The first absent child ends the build with an exception that names its ID. Unlike the
 * other bindings, there is no overload without a parent and no detached mode, so a parent is
 * always required.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.caltavik.smeco.R;

public final class DndViewContainerBinding implements ViewBinding {
  /**
   * Holds whatever view was passed to bind. After inflate this is the parent ViewGroup, which is
   * why the field is typed as a plain View.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView contactDetailsDndFrom;

  @NonNull
  public final TextView contactDetailsDndTo;

  @NonNull
  public final MaterialSwitch contactDetailsSwitchDnd;

  @NonNull
  public final MaterialSwitch contactDetailsSwitchDndOut;

  /**
   * The container LinearLayout is found as a child by its own ID like the other views; it is not
   * the binding's root.
   */
  @NonNull
  public final LinearLayout dndViewContainer;

  private DndViewContainerBinding(@NonNull View rootView,
      @NonNull TextView contactDetailsDndFrom, @NonNull TextView contactDetailsDndTo,
      @NonNull MaterialSwitch contactDetailsSwitchDnd,
      @NonNull MaterialSwitch contactDetailsSwitchDndOut,
      @NonNull LinearLayout dndViewContainer) {
    this.rootView = rootView;
    this.contactDetailsDndFrom = contactDetailsDndFrom;
    this.contactDetailsDndTo = contactDetailsDndTo;
    this.contactDetailsSwitchDnd = contactDetailsSwitchDnd;
    this.contactDetailsSwitchDndOut = contactDetailsSwitchDndOut;
    this.dndViewContainer = dndViewContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DndViewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation does not stop a null at run time. This check throws NullPointerException with
    // the message "parent" before any inflation begins.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so parent is the view that
    // bind searches.
    inflater.inflate(R.layout.dnd_view_container, parent);
    return bind(parent);
  }

  @NonNull
  public static DndViewContainerBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.contact_details_dnd_from;
      TextView contactDetailsDndFrom = ViewBindings.findChildViewById(rootView, id);
      if (contactDetailsDndFrom == null) {
        break missingId;
      }

      id = R.id.contact_details_dnd_to;
      TextView contactDetailsDndTo = ViewBindings.findChildViewById(rootView, id);
      if (contactDetailsDndTo == null) {
        break missingId;
      }

      id = R.id.contact_details_switch_dnd;
      MaterialSwitch contactDetailsSwitchDnd = ViewBindings.findChildViewById(rootView, id);
      if (contactDetailsSwitchDnd == null) {
        break missingId;
      }

      id = R.id.contact_details_switch_dnd_out;
      MaterialSwitch contactDetailsSwitchDndOut = ViewBindings.findChildViewById(rootView, id);
      if (contactDetailsSwitchDndOut == null) {
        break missingId;
      }

      id = R.id.dnd_view_container;
      LinearLayout dndViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (dndViewContainer == null) {
        break missingId;
      }

      // No cast is applied to rootView, so any View type is accepted as the root here.
      return new DndViewContainerBinding(rootView, contactDetailsDndFrom, contactDetailsDndTo,
          contactDetailsSwitchDnd, contactDetailsSwitchDndOut, dndViewContainer);
    }
    // id holds the ID from the last lookup attempted, so the message names the first absent child
    // in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
