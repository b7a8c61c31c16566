/*
 * Wraps the fragment_contact_us layout, whose FrameLayout root is the only view it exposes,
 * through getRoot.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.caltavik.smeco.R;

public final class FragmentContactUsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentContactUsBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so bind gets the layout's own root; a true attach flag
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_contact_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * There are no child views to look up, so it only rejects a null root and casts it to
   * FrameLayout; a root of another type fails with a ClassCastException.
   */
  @NonNull
  public static FragmentContactUsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentContactUsBinding((FrameLayout) rootView);
  }
}
