/*
 * Binds the views of the fragment_forgot_un_pw layout to typed fields. inflate builds the view
 * tree and passes it to bind. bind checks that the button, the username field and the text view
 * exist, then wraps them with the root in one immutable object. A caller can either inflate fresh
 * views or bind a tree that is already inflated.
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

public final class FragmentForgotUnPwBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout, so a layout with another root type fails there with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SmcButton forgotUnPwBtn;

  @NonNull
  public final FormEditText forgotUnPwUsername;

  @NonNull
  public final TextView forgotUnText;

  /**
   * The constructor is private, so bind is the only way to create an instance, and bind checks
   * every argument for null first.
   */
  private FragmentForgotUnPwBinding(@NonNull LinearLayout rootView, @NonNull SmcButton forgotUnPwBtn,
      @NonNull FormEditText forgotUnPwUsername, @NonNull TextView forgotUnText) {
    this.rootView = rootView;
    this.forgotUnPwBtn = forgotUnPwBtn;
    this.forgotUnPwUsername = forgotUnPwUsername;
    this.forgotUnText = forgotUnText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotUnPwBinding inflate(@NonNull LayoutInflater inflater) {
    // This form has no parent, so the inflated root is not attached and gets no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotUnPwBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, because LayoutInflater
    // would otherwise return the parent instead of the new root. The parent still supplies layout
    // parameters. Attaching is done by hand below, so a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_forgot_un_pw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotUnPwBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.forgot_un_pw_btn;
      SmcButton forgotUnPwBtn = ViewBindings.findChildViewById(rootView, id);
      if (forgotUnPwBtn == null) {
        break missingId;
      }

      id = R.id.forgot_un_pw_username;
      FormEditText forgotUnPwUsername = ViewBindings.findChildViewById(rootView, id);
      if (forgotUnPwUsername == null) {
        break missingId;
      }

      id = R.id.forgot_un_text;
      TextView forgotUnText = ViewBindings.findChildViewById(rootView, id);
      if (forgotUnText == null) {
        break missingId;
      }

      return new FragmentForgotUnPwBinding((LinearLayout) rootView, forgotUnPwBtn,
          forgotUnPwUsername, forgotUnText);
    }
    // This line runs only after a break. getResourceName turns the numeric id into its full
    // resource name for the message, and the failure is thrown as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
