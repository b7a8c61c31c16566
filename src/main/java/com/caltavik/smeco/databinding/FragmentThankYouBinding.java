/*
 * Wraps the fragment_thank_you layout: a LinearLayout root holding an SmcButton
 * (thank_you_done_btn) and a TextView (thank_you_message). inflate builds the tree and hands its
 * root to bind. bind looks up both children in that order and returns a binding or throws a
 * NullPointerException naming the first id not found.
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
import com.caltavik.smeco.views.SmcButton;

/** The backing view binding class for R.layout.fragment_thank_you.
 */
public final class FragmentThankYouBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SmcButton thankYouDoneBtn;

  @NonNull
  public final TextView thankYouMessage;

  /**
   * Reached only from bind, after both children have been found non-null.
   */
  private FragmentThankYouBinding(@NonNull LinearLayout rootView,
      @NonNull SmcButton thankYouDoneBtn, @NonNull TextView thankYouMessage) {
    this.rootView = rootView;
    this.thankYouDoneBtn = thankYouDoneBtn;
    this.thankYouMessage = thankYouMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Calls the three-argument overload with a null parent and false, so nothing is attached.
   */
  @NonNull
  public static FragmentThankYouBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThankYouBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so the view passed to bind is the layout root itself, not
    // parent.
    View root = inflater.inflate(R.layout.fragment_thank_you, parent, false);
    // Needs a non-null parent; a null one here throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThankYouBinding bind(@NonNull View rootView) {
    int id;
    // If the button lookup fails, the message names thank_you_done_btn and the text view is never
    // searched for.
    missingId: {
      id = R.id.thank_you_done_btn;
      SmcButton thankYouDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (thankYouDoneBtn == null) {
        break missingId;
      }

      id = R.id.thank_you_message;
      TextView thankYouMessage = ViewBindings.findChildViewById(rootView, id);
      if (thankYouMessage == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a LinearLayout.
      return new FragmentThankYouBinding((LinearLayout) rootView, thankYouDoneBtn, thankYouMessage);
    }
    // Converts the id left from the failed lookup into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
