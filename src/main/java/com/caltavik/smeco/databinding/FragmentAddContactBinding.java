/*
 * Gives typed access to the eight required views of the fragment_add_contact layout, whose root is
 * a ScrollView. The inflate overloads build the layout and pass it to bind, and bind also accepts
 * any root already inflated from that layout. Each view is found by id under the root, and the
 * object exists only once every lookup has returned a view, so callers may use the public fields
 * without null checks.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.caltavik.smeco.R;

public final class FragmentAddContactBinding implements ViewBinding {
  /**
   * The same view that bind received; bind's cast means the layout root has to be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialSwitch addAcceptTermsSw;

  @NonNull
  public final TextView addAcceptTermsTv;

  @NonNull
  public final EditText addContactContactDetails;

  @NonNull
  public final EditText addContactName;

  @NonNull
  public final LinearLayout addContactTandcContainer;

  @NonNull
  public final Button addSaveBtn;

  @NonNull
  public final TextView contactNameHint;

  @NonNull
  public final TextView contactTypeHint;

  /**
   * Private, so instances come only from bind, which has already rejected any null view before
   * calling this.
   */
  private FragmentAddContactBinding(@NonNull ScrollView rootView,
      @NonNull MaterialSwitch addAcceptTermsSw, @NonNull TextView addAcceptTermsTv,
      @NonNull EditText addContactContactDetails, @NonNull EditText addContactName,
      @NonNull LinearLayout addContactTandcContainer, @NonNull Button addSaveBtn,
      @NonNull TextView contactNameHint, @NonNull TextView contactTypeHint) {
    this.rootView = rootView;
    this.addAcceptTermsSw = addAcceptTermsSw;
    this.addAcceptTermsTv = addAcceptTermsTv;
    this.addContactContactDetails = addContactContactDetails;
    this.addContactName = addContactName;
    this.addContactTandcContainer = addContactTandcContainer;
    this.addSaveBtn = addSaveBtn;
    this.contactNameHint = contactNameHint;
    this.contactTypeHint = contactTypeHint;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the root's layout parameters are not built for
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only to build layout parameters; attachToRoot stays
    // false so the layout's root, not the parent, comes back for binding.
    View root = inflater.inflate(R.layout.fragment_add_contact, parent, false);
    // When attaching is asked for, the root is added by hand, which requires parent to be
    // non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddContactBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.add_accept_terms_sw;
      MaterialSwitch addAcceptTermsSw = ViewBindings.findChildViewById(rootView, id);
      if (addAcceptTermsSw == null) {
        break missingId;
      }

      id = R.id.add_accept_terms_tv;
      TextView addAcceptTermsTv = ViewBindings.findChildViewById(rootView, id);
      if (addAcceptTermsTv == null) {
        break missingId;
      }

      id = R.id.add_contact_contact_details;
      EditText addContactContactDetails = ViewBindings.findChildViewById(rootView, id);
      if (addContactContactDetails == null) {
        break missingId;
      }

      id = R.id.add_contact_name;
      EditText addContactName = ViewBindings.findChildViewById(rootView, id);
      if (addContactName == null) {
        break missingId;
      }

      id = R.id.add_contact_tandc_container;
      LinearLayout addContactTandcContainer = ViewBindings.findChildViewById(rootView, id);
      if (addContactTandcContainer == null) {
        break missingId;
      }

      id = R.id.add_save_btn;
      Button addSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (addSaveBtn == null) {
        break missingId;
      }

      id = R.id.contact_name_hint;
      TextView contactNameHint = ViewBindings.findChildViewById(rootView, id);
      if (contactNameHint == null) {
        break missingId;
      }

      id = R.id.contact_type_hint;
      TextView contactTypeHint = ViewBindings.findChildViewById(rootView, id);
      if (contactTypeHint == null) {
        break missingId;
      }

      // All eight views were found; the cast root and the views go into the constructor in field
      // order.
      return new FragmentAddContactBinding((ScrollView) rootView, addAcceptTermsSw,
          addAcceptTermsTv, addContactContactDetails, addContactName, addContactTandcContainer,
          addSaveBtn, contactNameHint, contactTypeHint);
    }
    // The order decides the message: if both add_contact_name and add_save_btn are missing, the
    // name lookup fails first and only add_contact_name is named, by its resource name rather than
    // its int id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
