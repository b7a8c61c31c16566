/*
 * Binds the fragment_new_user layout to typed fields: seven FormEditText fields for names,
 * username, email and password with their confirmations, plus the register button and the terms
 * text view. inflate builds the tree and passes it to bind. bind needs all nine children and stops
 * at the first one that is absent. The result is immutable, and getRoot exposes the LinearLayout
 * root.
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

public final class FragmentNewUserBinding implements ViewBinding {
  /**
   * Root of the tree passed to bind and returned by getRoot. bind casts it to LinearLayout, so
   * another root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FormEditText newUserConfirmEmail;

  @NonNull
  public final FormEditText newUserConfirmPassword;

  @NonNull
  public final FormEditText newUserEmail;

  @NonNull
  public final FormEditText newUserFirstName;

  @NonNull
  public final FormEditText newUserLastName;

  @NonNull
  public final FormEditText newUserPassword;

  @NonNull
  public final SmcButton newUserRegisterBtn;

  @NonNull
  public final TextView newUserTermsAndConditions;

  @NonNull
  public final FormEditText newUserUsername;

  /**
   * The constructor is private, so bind is the only way to create an instance, and bind
   * null-checks every argument first.
   */
  private FragmentNewUserBinding(@NonNull LinearLayout rootView,
      @NonNull FormEditText newUserConfirmEmail, @NonNull FormEditText newUserConfirmPassword,
      @NonNull FormEditText newUserEmail, @NonNull FormEditText newUserFirstName,
      @NonNull FormEditText newUserLastName, @NonNull FormEditText newUserPassword,
      @NonNull SmcButton newUserRegisterBtn, @NonNull TextView newUserTermsAndConditions,
      @NonNull FormEditText newUserUsername) {
    this.rootView = rootView;
    this.newUserConfirmEmail = newUserConfirmEmail;
    this.newUserConfirmPassword = newUserConfirmPassword;
    this.newUserEmail = newUserEmail;
    this.newUserFirstName = newUserFirstName;
    this.newUserLastName = newUserLastName;
    this.newUserPassword = newUserPassword;
    this.newUserRegisterBtn = newUserRegisterBtn;
    this.newUserTermsAndConditions = newUserTermsAndConditions;
    this.newUserUsername = newUserUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewUserBinding inflate(@NonNull LayoutInflater inflater) {
    // This form has no parent, so the inflated root is not attached and gets no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false because LayoutInflater would otherwise return the parent
    // instead of the new root that bind needs. The parent only supplies layout parameters.
    // Attaching is done by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_new_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewUserBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    // Checks run in the order written. If new_user_confirm_email and new_user_username are both
    // absent, only new_user_confirm_email is reported and the later lookups never run.
    missingId: {
      id = R.id.new_user_confirm_email;
      FormEditText newUserConfirmEmail = ViewBindings.findChildViewById(rootView, id);
      if (newUserConfirmEmail == null) {
        break missingId;
      }

      id = R.id.new_user_confirm_password;
      FormEditText newUserConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (newUserConfirmPassword == null) {
        break missingId;
      }

      id = R.id.new_user_email;
      FormEditText newUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (newUserEmail == null) {
        break missingId;
      }

      id = R.id.new_user_first_name;
      FormEditText newUserFirstName = ViewBindings.findChildViewById(rootView, id);
      if (newUserFirstName == null) {
        break missingId;
      }

      id = R.id.new_user_last_name;
      FormEditText newUserLastName = ViewBindings.findChildViewById(rootView, id);
      if (newUserLastName == null) {
        break missingId;
      }

      id = R.id.new_user_password;
      FormEditText newUserPassword = ViewBindings.findChildViewById(rootView, id);
      if (newUserPassword == null) {
        break missingId;
      }

      id = R.id.new_user_register_btn;
      SmcButton newUserRegisterBtn = ViewBindings.findChildViewById(rootView, id);
      if (newUserRegisterBtn == null) {
        break missingId;
      }

      id = R.id.new_user_terms_and_conditions;
      TextView newUserTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (newUserTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.new_user_username;
      FormEditText newUserUsername = ViewBindings.findChildViewById(rootView, id);
      if (newUserUsername == null) {
        break missingId;
      }

      // This line is reached only when all nine lookups succeeded.
      return new FragmentNewUserBinding((LinearLayout) rootView, newUserConfirmEmail,
          newUserConfirmPassword, newUserEmail, newUserFirstName, newUserLastName, newUserPassword,
          newUserRegisterBtn, newUserTermsAndConditions, newUserUsername);
    }
    // This line runs only after a break. getResourceName converts id into the full resource name
    // for the message, and the failure is thrown as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
