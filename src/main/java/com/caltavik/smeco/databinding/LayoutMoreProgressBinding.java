/*
 * Wraps the layout_more_progress layout, whose root is itself a LoadingIndicatorProgressBar with
 * no children to look up. inflate builds the view and bind casts it straight into the binding, so
 * getRoot returns the progress bar directly.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;

/** The backing view binding class for R.layout.layout_more_progress.
 */
public final class LayoutMoreProgressBinding implements ViewBinding {
  @NonNull
  private final LoadingIndicatorProgressBar rootView;

  private LayoutMoreProgressBinding(@NonNull LoadingIndicatorProgressBar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LoadingIndicatorProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMoreProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMoreProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the progress bar itself, ready for the cast in
    // bind.
    View root = inflater.inflate(R.layout.layout_more_progress, parent, false);
    // A null parent with attachToParent set to true throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMoreProgressBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only guard against a null root, and the
    // message names the argument rather than a resource id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException if the view is not a LoadingIndicatorProgressBar.
    return new LayoutMoreProgressBinding((LoadingIndicatorProgressBar) rootView);
  }
}
