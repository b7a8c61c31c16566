/*
 * Binds the views of the fragment_login layout to typed fields: the username and password form
 * fields, the save-username check box, the sign-in button, the terms text view and four
 * TitleChevronView entries. inflate builds the tree and passes it to bind. bind requires all nine
 * children and returns one immutable object whose root is reached through getRoot. No view here is
 * optional, so every public field is non-null once construction succeeds.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.FormEditText;
import com.caltavik.smeco.views.SmcButton;
import com.caltavik.smeco.views.TitleChevronView;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout, so a layout with another root type fails there with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TitleChevronView loginForgotUnPw;

  @NonNull
  public final TitleChevronView loginNewUser;

  @NonNull
  public final FormEditText loginPassword;

  @NonNull
  public final CheckBox loginSaveUnCheckBox;

  @NonNull
  public final TitleChevronView loginSignInAccInfo;

  @NonNull
  public final SmcButton loginSignInBtn;

  @NonNull
  public final TitleChevronView loginSignIntoAccount;

  @NonNull
  public final TextView loginTermsAndConditions;

  @NonNull
  public final FormEditText loginUsername;

  /**
   * The constructor is private, so bind is the only way to create an instance, and bind
   * null-checks every argument first.
   */
  private FragmentLoginBinding(@NonNull LinearLayout rootView,
      @NonNull TitleChevronView loginForgotUnPw, @NonNull TitleChevronView loginNewUser,
      @NonNull FormEditText loginPassword, @NonNull CheckBox loginSaveUnCheckBox,
      @NonNull TitleChevronView loginSignInAccInfo, @NonNull SmcButton loginSignInBtn,
      @NonNull TitleChevronView loginSignIntoAccount, @NonNull TextView loginTermsAndConditions,
      @NonNull FormEditText loginUsername) {
    this.rootView = rootView;
    this.loginForgotUnPw = loginForgotUnPw;
    this.loginNewUser = loginNewUser;
    this.loginPassword = loginPassword;
    this.loginSaveUnCheckBox = loginSaveUnCheckBox;
    this.loginSignInAccInfo = loginSignInAccInfo;
    this.loginSignInBtn = loginSignInBtn;
    this.loginSignIntoAccount = loginSignIntoAccount;
    this.loginTermsAndConditions = loginTermsAndConditions;
    this.loginUsername = loginUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // This form has no parent, so the inflated root is not attached and gets no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that LayoutInflater returns the new root and not the
    // parent. The parent only supplies layout parameters. Attaching is done by hand below, so a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    // Each lookup sets id before its result is tested, so after a break id names the view that
    // failed. Lookups run in the order written: with both login_password and login_username
    // absent, the error names login_password and the later lookups never run.
    missingId: {
      id = R.id.login_forgot_un_pw;
      TitleChevronView loginForgotUnPw = ViewBindings.findChildViewById(rootView, id);
      if (loginForgotUnPw == null) {
        break missingId;
      }

      id = R.id.login_new_user;
      TitleChevronView loginNewUser = ViewBindings.findChildViewById(rootView, id);
      if (loginNewUser == null) {
        break missingId;
      }

      id = R.id.login_password;
      FormEditText loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.login_save_un_check_box;
      CheckBox loginSaveUnCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (loginSaveUnCheckBox == null) {
        break missingId;
      }

      id = R.id.login_sign_in_acc_info;
      TitleChevronView loginSignInAccInfo = ViewBindings.findChildViewById(rootView, id);
      if (loginSignInAccInfo == null) {
        break missingId;
      }

      id = R.id.login_sign_in_btn;
      SmcButton loginSignInBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginSignInBtn == null) {
        break missingId;
      }

      id = R.id.login_sign_into_account;
      TitleChevronView loginSignIntoAccount = ViewBindings.findChildViewById(rootView, id);
      if (loginSignIntoAccount == null) {
        break missingId;
      }

      id = R.id.login_terms_and_conditions;
      TextView loginTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (loginTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.login_username;
      FormEditText loginUsername = ViewBindings.findChildViewById(rootView, id);
      if (loginUsername == null) {
        break missingId;
      }

      return new FragmentLoginBinding((LinearLayout) rootView, loginForgotUnPw, loginNewUser,
          loginPassword, loginSaveUnCheckBox, loginSignInAccInfo, loginSignInBtn,
          loginSignIntoAccount, loginTermsAndConditions, loginUsername);
    }
    // This line runs only after a break. getResourceName gives the full resource name for the
    // message, and the failure is thrown as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
