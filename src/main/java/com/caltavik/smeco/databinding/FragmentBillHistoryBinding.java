/*
 * Gives typed access to the fragment_bill_history layout: its LinearLayout root, an AccountHeader,
 * a ListView and a RelativeLayout. Either inflate method produces the root and passes it to bind.
 * bind requires all three views and throws a NullPointerException naming the first one it cannot
 * find, so a built object never holds a null field.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.AccountHeader;

public final class FragmentBillHistoryBinding implements ViewBinding {
  /**
   * The root view given to bind, typed as LinearLayout by bind's cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AccountHeader billHistoryAccountHeader;

  @NonNull
  public final ListView billHistoryListView;

  @NonNull
  public final RelativeLayout billingHistoryNoStatements;

  private FragmentBillHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull AccountHeader billHistoryAccountHeader, @NonNull ListView billHistoryListView,
      @NonNull RelativeLayout billingHistoryNoStatements) {
    this.rootView = rootView;
    this.billHistoryAccountHeader = billHistoryAccountHeader;
    this.billHistoryListView = billHistoryListView;
    this.billingHistoryNoStatements = billingHistoryNoStatements;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBillHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is not attached and its layout parameters are not fitted to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBillHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's root. The attach flag is
    // handled by hand on the next lines, which needs parent to be non-null when the flag is true.
    View root = inflater.inflate(R.layout.fragment_bill_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBillHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.bill_history_account_header;
      AccountHeader billHistoryAccountHeader = ViewBindings.findChildViewById(rootView, id);
      if (billHistoryAccountHeader == null) {
        break missingId;
      }

      id = R.id.bill_history_list_view;
      ListView billHistoryListView = ViewBindings.findChildViewById(rootView, id);
      if (billHistoryListView == null) {
        break missingId;
      }

      id = R.id.billing_history_no_statements;
      RelativeLayout billingHistoryNoStatements = ViewBindings.findChildViewById(rootView, id);
      if (billingHistoryNoStatements == null) {
        break missingId;
      }

      return new FragmentBillHistoryBinding((LinearLayout) rootView, billHistoryAccountHeader,
          billHistoryListView, billingHistoryNoStatements);
    }
    // Reached only after a failed lookup; the message carries the resource name of that id rather
    // than the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
