/*
 * Binds the fragment_look_up_account layout, a LinearLayout root holding one required ListView, to
 * a typed object. inflate creates the tree, and bind checks that the list exists before wrapping
 * it.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;

public final class FragmentLookUpAccountBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout, so a layout with another root type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lookUpAccountsList;

  private FragmentLookUpAccountBinding(@NonNull LinearLayout rootView,
      @NonNull ListView lookUpAccountsList) {
    this.rootView = rootView;
    this.lookUpAccountsList = lookUpAccountsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLookUpAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLookUpAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that LayoutInflater returns the new root, not the parent. Attaching
    // is done by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_look_up_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLookUpAccountBinding bind(@NonNull View rootView) {
    // Looks up the required child view; if it is missing, it is reported by its ID.
    int id;
    missingId: {
      id = R.id.look_up_accounts_list;
      ListView lookUpAccountsList = ViewBindings.findChildViewById(rootView, id);
      if (lookUpAccountsList == null) {
        break missingId;
      }

      return new FragmentLookUpAccountBinding((LinearLayout) rootView, lookUpAccountsList);
    }
    // This line runs only when the list lookup fails. The message carries the full resource name
    // of look_up_accounts_list, and the failure is thrown as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
