/*
 * Gives typed access to the fragment_carousel layout: a RelativeLayout root holding a Carousel, a
 * LinearLayout and a LoadingIndicatorProgressBar. Both inflate methods end in bind, which looks up
 * the three views by id and builds the object only when all of them are present.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.sdkcore.ui.widget.carousel.Carousel;
import com.caltavik.smeco.R;
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;

public final class FragmentCarouselBinding implements ViewBinding {
  /**
   * The root that bind was given. bind casts it to RelativeLayout, so a root of another type fails
   * with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Carousel carousel;

  @NonNull
  public final LinearLayout dotContainer;

  @NonNull
  public final LoadingIndicatorProgressBar progressBar;

  private FragmentCarouselBinding(@NonNull RelativeLayout rootView, @NonNull Carousel carousel,
      @NonNull LinearLayout dotContainer,
      @NonNull LoadingIndicatorProgressBar progressBar) {
    this.rootView = rootView;
    this.carousel = carousel;
    this.dotContainer = dotContainer;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to size the root's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root itself, which is what bind
    // expects; attaching is done afterwards, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCarouselBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.carousel;
      Carousel carousel = ViewBindings.findChildViewById(rootView, id);
      if (carousel == null) {
        break missingId;
      }

      id = R.id.dot_container;
      LinearLayout dotContainer = ViewBindings.findChildViewById(rootView, id);
      if (dotContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      LoadingIndicatorProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new FragmentCarouselBinding((RelativeLayout) rootView, carousel, dotContainer,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
