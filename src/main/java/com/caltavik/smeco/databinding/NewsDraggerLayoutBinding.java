/*
 * Inflates or wraps news_dragger_layout and keeps its root LinearLayout; both inflate forms end in
 * bind.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.caltavik.smeco.R;

/** The backing view binding class for R.layout.news_dragger_layout.
 */
public final class NewsDraggerLayoutBinding implements ViewBinding {
  /**
   * The layout has no child view with an ID, so the root is all there is to hold.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Private, so instances come only from bind.
   */
  private NewsDraggerLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsDraggerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and does not attach the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsDraggerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view by hand, so root is the layout's own view
    // rather than the parent. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.news_dragger_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsDraggerLayoutBinding bind(@NonNull View rootView) {
    // Checks at runtime for null even though the parameter is annotated @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new NewsDraggerLayoutBinding((LinearLayout) rootView);
  }
}
