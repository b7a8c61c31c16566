/*
 * Gives typed access to the LinearLayout root of the fragment_article_view layout and its three
 * required views: a WebView, a LoadingIndicatorProgressBar and a title TextView. Inflating always
 * ends in bind, which finds each view by id and builds the object only when none is missing.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;

public final class FragmentArticleViewBinding implements ViewBinding {
  /**
   * The root that bind received, cast to LinearLayout; it is what getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView articleDescription;

  @NonNull
  public final LoadingIndicatorProgressBar articleProgressBar;

  @NonNull
  public final TextView articleTitle;

  private FragmentArticleViewBinding(@NonNull LinearLayout rootView,
      @NonNull WebView articleDescription,
      @NonNull LoadingIndicatorProgressBar articleProgressBar,
      @NonNull TextView articleTitle) {
    this.rootView = rootView;
    this.articleDescription = articleDescription;
    this.articleProgressBar = articleProgressBar;
    this.articleTitle = articleTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArticleViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArticleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the layout root itself reaches bind; attaching, when asked, is
    // done just below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_article_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArticleViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.article_description;
      WebView articleDescription = ViewBindings.findChildViewById(rootView, id);
      if (articleDescription == null) {
        break missingId;
      }

      id = R.id.article_progress_bar;
      LoadingIndicatorProgressBar articleProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (articleProgressBar == null) {
        break missingId;
      }

      id = R.id.article_title;
      TextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      return new FragmentArticleViewBinding((LinearLayout) rootView, articleDescription,
          articleProgressBar, articleTitle);
    }
    // Builds the error from the resource name of the failed id, so a missing title gives a message
    // ending in id/article_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
