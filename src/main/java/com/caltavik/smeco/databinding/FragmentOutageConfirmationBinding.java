/*
 * Binds the fragment_outage_confirmation layout, a LinearLayout root with one required SmcButton,
 * to a typed object. inflate creates the tree, and bind wraps it after checking that the button
 * exists.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.SmcButton;

public final class FragmentOutageConfirmationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SmcButton outageReportCompleteBtn;

  private FragmentOutageConfirmationBinding(@NonNull LinearLayout rootView,
      @NonNull SmcButton outageReportCompleteBtn) {
    this.rootView = rootView;
    this.outageReportCompleteBtn = outageReportCompleteBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutageConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // This form has no parent, so the inflated root is not attached to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOutageConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that LayoutInflater returns the new root, not the parent. Attaching
    // is done by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_outage_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutageConfirmationBinding bind(@NonNull View rootView) {
    // Looks up the required child view; if it is missing, it is reported by its ID.
    int id;
    missingId: {
      id = R.id.outage_report_complete_btn;
      SmcButton outageReportCompleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (outageReportCompleteBtn == null) {
        break missingId;
      }

      return new FragmentOutageConfirmationBinding((LinearLayout) rootView,
          outageReportCompleteBtn);
    }
    // This line runs only when the button lookup fails. The message carries the full resource name
    // of outage_report_complete_btn, and the failure is thrown as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
