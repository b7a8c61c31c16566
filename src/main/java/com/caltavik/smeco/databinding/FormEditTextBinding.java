/*
 * Connects the form_edit_text layout to a typed field for its header text view. Both inflate
 * overloads end in bind, which requires that header to be present.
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

public final class FormEditTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView formEditTextHeader;

  private FormEditTextBinding(@NonNull LinearLayout rootView,
      @NonNull TextView formEditTextHeader) {
    this.rootView = rootView;
    this.formEditTextHeader = formEditTextHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters during inflation. A true attachToParent
    // adds the view afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.form_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormEditTextBinding bind(@NonNull View rootView) {
    // Looks up the required child view; if it is missing, breaks out to the error below.
    int id;
    missingId: {
      id = R.id.form_edit_text_header;
      // The lookup's generic cast requires the view with this ID to be a TextView.
      TextView formEditTextHeader = ViewBindings.findChildViewById(rootView, id);
      if (formEditTextHeader == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException.
      return new FormEditTextBinding((LinearLayout) rootView, formEditTextHeader);
    }
    // With a single lookup, the resolved name in the message is always form_edit_text_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
