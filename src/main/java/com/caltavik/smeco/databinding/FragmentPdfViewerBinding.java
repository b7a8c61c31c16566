/*
 * Binds the fragment_pdf_viewer layout: a FrameLayout root holding a controls LinearLayout, a
 * LoadingIndicatorProgressBar, previous and next buttons, an ImageView and a TextView. inflate
 * produces the root and bind resolves all six children by id. bind returns a binding only when
 * every child is found; otherwise it throws a NullPointerException carrying the resource name of
 * the first missing id. The public fields are final, so a binding keeps pointing at the same views
 * for as long as it lives.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;

/** The backing view binding class for R.layout.fragment_pdf_viewer.
 */
public final class FragmentPdfViewerBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, whose return type is narrowed from View to FrameLayout so
   * callers need no cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout pdfControls;

  @NonNull
  public final LoadingIndicatorProgressBar pdfLoadingIndicator;

  @NonNull
  public final Button pdfNextButton;

  @NonNull
  public final ImageView pdfPageImage;

  @NonNull
  public final TextView pdfPageIndicatorText;

  @NonNull
  public final Button pdfPreviousButton;

  /**
   * Private, so instances exist only after bind has found all six children.
   */
  private FragmentPdfViewerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout pdfControls,
      @NonNull LoadingIndicatorProgressBar pdfLoadingIndicator, @NonNull Button pdfNextButton,
      @NonNull ImageView pdfPageImage, @NonNull TextView pdfPageIndicatorText,
      @NonNull Button pdfPreviousButton) {
    this.rootView = rootView;
    this.pdfControls = pdfControls;
    this.pdfLoadingIndicator = pdfLoadingIndicator;
    this.pdfNextButton = pdfNextButton;
    this.pdfPageImage = pdfPageImage;
    this.pdfPageIndicatorText = pdfPageIndicatorText;
    this.pdfPreviousButton = pdfPreviousButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent. Layout parameters from the root's XML therefore have no container
   * to be applied against.
   */
  @NonNull
  public static FragmentPdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching returns the root itself, which the later cast in
    // bind relies on.
    View root = inflater.inflate(R.layout.fragment_pdf_viewer, parent, false);
    // A null parent with attachToParent set to true ends in a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPdfViewerBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the error path can name whichever view was missing.
    int id;
    // Lookups stop at the first failure. If pdf_page_image is absent, the first three views are
    // found, the break fires with id set to pdf_page_image, and the indicator text and previous
    // button are never searched for.
    missingId: {
      id = R.id.pdf_controls;
      LinearLayout pdfControls = ViewBindings.findChildViewById(rootView, id);
      if (pdfControls == null) {
        break missingId;
      }

      id = R.id.pdf_loading_indicator;
      LoadingIndicatorProgressBar pdfLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pdfLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.pdf_next_button;
      Button pdfNextButton = ViewBindings.findChildViewById(rootView, id);
      if (pdfNextButton == null) {
        break missingId;
      }

      id = R.id.pdf_page_image;
      ImageView pdfPageImage = ViewBindings.findChildViewById(rootView, id);
      if (pdfPageImage == null) {
        break missingId;
      }

      id = R.id.pdf_page_indicator_text;
      TextView pdfPageIndicatorText = ViewBindings.findChildViewById(rootView, id);
      if (pdfPageIndicatorText == null) {
        break missingId;
      }

      id = R.id.pdf_previous_button;
      Button pdfPreviousButton = ViewBindings.findChildViewById(rootView, id);
      if (pdfPreviousButton == null) {
        break missingId;
      }

      // The cast to FrameLayout throws a ClassCastException if bind is handed a root of another
      // type.
      return new FragmentPdfViewerBinding((FrameLayout) rootView, pdfControls,
          pdfLoadingIndicator, pdfNextButton, pdfPageImage, pdfPageIndicatorText,
          pdfPreviousButton);
    }
    // getResourceName expands the id into package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
