/*
 * Binds the layout_progress layout: a RelativeLayout root containing one
 * LoadingIndicatorProgressBar with id progress_indicator. inflate builds the tree and passes its
 * root to bind. bind returns a binding with both views or throws a NullPointerException naming
 * progress_indicator if the bar is not found.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;

/** The backing view binding class for R.layout.layout_progress.
 */
public final class LayoutProgressBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the given root to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LoadingIndicatorProgressBar progressIndicator;

  private LayoutProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull LoadingIndicatorProgressBar progressIndicator) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent is required, because addView is called on it directly.
   */
  @NonNull
  public static LayoutProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters. The return value stays the inflated root so bind
    // sees the RelativeLayout.
    View root = inflater.inflate(R.layout.layout_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProgressBinding bind(@NonNull View rootView) {
    int id;
    // Single lookup: a missing progress bar breaks out to the error path, where id still holds
    // progress_indicator.
    missingId: {
      id = R.id.progress_indicator;
      LoadingIndicatorProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a RelativeLayout.
      return new LayoutProgressBinding((RelativeLayout) rootView, progressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
