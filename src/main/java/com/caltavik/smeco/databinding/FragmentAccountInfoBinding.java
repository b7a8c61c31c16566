/*
 * Gives typed access to the views of the fragment_account_info layout. Both inflate methods
 * inflate that layout and pass the result to bind, and a caller that already holds an inflated
 * root can call bind directly. bind finds all six required views under the root before it builds
 * the object, so every public field is set once and is never null afterwards. getRoot returns the
 * same root that bind was given.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.FormEditText;
import com.caltavik.smeco.views.SmcButton;

public final class FragmentAccountInfoBinding implements ViewBinding {
  /**
   * Holds the root passed to bind. bind casts it to LinearLayout, so a layout whose root is
   * another view type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FormEditText accountInfoAccNumber;

  @NonNull
  public final FormEditText accountInfoAccPhone;

  @NonNull
  public final FormEditText accountInfoAccZip;

  @NonNull
  public final SmcButton accountInfoContinueBtn;

  @NonNull
  public final TextView accountInfoHeading;

  @NonNull
  public final LinearLayout accountInfoPhoneContainer;

  private FragmentAccountInfoBinding(@NonNull LinearLayout rootView,
      @NonNull FormEditText accountInfoAccNumber, @NonNull FormEditText accountInfoAccPhone,
      @NonNull FormEditText accountInfoAccZip, @NonNull SmcButton accountInfoContinueBtn,
      @NonNull TextView accountInfoHeading,
      @NonNull LinearLayout accountInfoPhoneContainer) {
    this.rootView = rootView;
    this.accountInfoAccNumber = accountInfoAccNumber;
    this.accountInfoAccPhone = accountInfoAccPhone;
    this.accountInfoAccZip = accountInfoAccZip;
    this.accountInfoContinueBtn = accountInfoContinueBtn;
    this.accountInfoHeading = accountInfoHeading;
    this.accountInfoPhoneContainer = accountInfoPhoneContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so nothing is attached and the root gets no layout parameters from a
   * container; the caller must add getRoot to the hierarchy itself.
   */
  @NonNull
  public static FragmentAccountInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the layout's own root and not the
    // parent; the parent is still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_account_info, parent, false);
    // Attaching is done by hand, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids in the order written below and stops at the first absent one, so when several
   * views are missing only the earliest is reported.
   */
  @NonNull
  public static FragmentAccountInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.account_info_acc_number;
      FormEditText accountInfoAccNumber = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoAccNumber == null) {
        break missingId;
      }

      id = R.id.account_info_acc_phone;
      FormEditText accountInfoAccPhone = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoAccPhone == null) {
        break missingId;
      }

      id = R.id.account_info_acc_zip;
      FormEditText accountInfoAccZip = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoAccZip == null) {
        break missingId;
      }

      id = R.id.account_info_continue_btn;
      SmcButton accountInfoContinueBtn = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoContinueBtn == null) {
        break missingId;
      }

      id = R.id.account_info_heading;
      TextView accountInfoHeading = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoHeading == null) {
        break missingId;
      }

      id = R.id.account_info_phone_container;
      LinearLayout accountInfoPhoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoPhoneContainer == null) {
        break missingId;
      }

      return new FragmentAccountInfoBinding((LinearLayout) rootView, accountInfoAccNumber,
          accountInfoAccPhone, accountInfoAccZip, accountInfoContinueBtn, accountInfoHeading,
          accountInfoPhoneContainer);
    }
    // id still holds the id that failed, and getResourceName turns it into its resource name; if
    // the zip field is absent, the name ends in id/account_info_acc_zip, so the message names the
    // view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
