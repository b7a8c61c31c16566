/*
 * Binds the fragment_select_account layout: a LinearLayout root that must contain a ListView with
 * id account_selection_list_view and an SmcButton with id add_account_btn. inflate builds the tree
 * and passes the root to bind, which returns a binding with all three views or throws naming the
 * first missing id.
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
import com.caltavik.smeco.views.SmcButton;

/** The backing view binding class for R.layout.fragment_select_account.
 */
public final class FragmentSelectAccountBinding implements ViewBinding {
  /**
   * Set from the cast in bind, so it is always the same view that was passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView accountSelectionListView;

  @NonNull
  public final SmcButton addAccountBtn;

  private FragmentSelectAccountBinding(@NonNull LinearLayout rootView,
      @NonNull ListView accountSelectionListView, @NonNull SmcButton addAccountBtn) {
    this.rootView = rootView;
    this.accountSelectionListView = accountSelectionListView;
    this.addAccountBtn = addAccountBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentSelectAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching gives the root layout parameters for parent but keeps the
    // return value as the inflated root.
    View root = inflater.inflate(R.layout.fragment_select_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectAccountBinding bind(@NonNull View rootView) {
    // Records the id being searched so the message after the block names the right view.
    int id;
    // The list view is checked first. If both views are missing, only account_selection_list_view
    // appears in the exception message.
    missingId: {
      id = R.id.account_selection_list_view;
      ListView accountSelectionListView = ViewBindings.findChildViewById(rootView, id);
      if (accountSelectionListView == null) {
        break missingId;
      }

      id = R.id.add_account_btn;
      SmcButton addAccountBtn = ViewBindings.findChildViewById(rootView, id);
      if (addAccountBtn == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws a ClassCastException
      // here.
      return new FragmentSelectAccountBinding((LinearLayout) rootView, accountSelectionListView,
          addAccountBtn);
    }
    // Runs only after a break, when id still holds the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
