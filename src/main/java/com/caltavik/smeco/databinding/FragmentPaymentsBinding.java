/*
 * Wraps the fragment_payments layout, whose LinearLayout root must contain a SafeWebView with id
 * payments_web_view. inflate builds the tree and hands its root to bind, which returns a binding
 * holding both views or throws if the web view is absent.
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
import com.caltavik.smeco.views.SafeWebView;

/** The backing view binding class for R.layout.fragment_payments.
 */
public final class FragmentPaymentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SafeWebView paymentsWebView;

  private FragmentPaymentsBinding(@NonNull LinearLayout rootView,
      @NonNull SafeWebView paymentsWebView) {
    this.rootView = rootView;
    this.paymentsWebView = paymentsWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attaching is done separately so that the
    // inflated root, not parent, is what bind receives.
    View root = inflater.inflate(R.layout.fragment_payments, parent, false);
    // Throws a NullPointerException if attachToParent is true but parent is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentsBinding bind(@NonNull View rootView) {
    int id;
    // Even with a single lookup, the label routes a missing view to the shared error path, where
    // id names payments_web_view.
    missingId: {
      id = R.id.payments_web_view;
      SafeWebView paymentsWebView = ViewBindings.findChildViewById(rootView, id);
      if (paymentsWebView == null) {
        break missingId;
      }

      // Throws a ClassCastException if rootView is not a LinearLayout.
      return new FragmentPaymentsBinding((LinearLayout) rootView, paymentsWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
