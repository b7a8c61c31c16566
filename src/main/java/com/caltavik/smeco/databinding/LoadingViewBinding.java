/*
 * Binds the loading_view layout: a LinearLayout root holding a TextView with id errorTextView and
 * a LoadingIndicatorProgressBar with id loadingProgressBar. inflate builds the tree and passes its
 * root to bind. bind looks up the text view first, then the bar, and returns a binding with all
 * three views or throws naming the first id it could not find.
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
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;

/** The backing view binding class for R.layout.loading_view.
 */
public final class LoadingViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final LoadingIndicatorProgressBar loadingProgressBar;

  /**
   * Private, so the only way to construct a binding is through bind, after both children have been
   * found.
   */
  private LoadingViewBinding(@NonNull LinearLayout rootView, @NonNull TextView errorTextView,
      @NonNull LoadingIndicatorProgressBar loadingProgressBar) {
    this.rootView = rootView;
    this.errorTextView = errorTextView;
    this.loadingProgressBar = loadingProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment; use the three-argument overload when the container is
   * known.
   */
  @NonNull
  public static LoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned view is the LinearLayout root that bind
    // expects.
    View root = inflater.inflate(R.layout.loading_view, parent, false);
    // A null parent with attachToParent set to true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingViewBinding bind(@NonNull View rootView) {
    int id;
    // These ids use camelCase rather than underscores, and the exception message shows them that
    // way, for example package:id/errorTextView.
    missingId: {
      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      LoadingIndicatorProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a LinearLayout.
      return new LoadingViewBinding((LinearLayout) rootView, errorTextView, loadingProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
