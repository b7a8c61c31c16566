/*
 * Connects the core_webview layout to typed fields for its loading progress bar and its web view.
 * Both inflate overloads end in bind, and callers can also pass bind a root they inflated
 * themselves. bind finds both children by ID and throws as soon as one is absent, so a constructed
 * instance never holds a null view.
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
import com.caltavik.smeco.views.SafeWebView;

public final class CoreWebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LoadingIndicatorProgressBar progressBar;

  @NonNull
  public final SafeWebView webview;

  private CoreWebviewBinding(@NonNull RelativeLayout rootView,
      @NonNull LoadingIndicatorProgressBar progressBar, @NonNull SafeWebView webview) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoreWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoreWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false, so the parent only supplies layout
    // parameters. Attaching is done by hand below, which means passing true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.core_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoreWebviewBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.progress_bar;
      LoadingIndicatorProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      SafeWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // This cast requires the layout's root to be a RelativeLayout; a root of any other type
      // throws ClassCastException here.
      return new CoreWebviewBinding((RelativeLayout) rootView, progressBar, webview);
    }
    // id still holds the ID of the lookup that failed, so the message names that view, for example
    // webview when only the web view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
