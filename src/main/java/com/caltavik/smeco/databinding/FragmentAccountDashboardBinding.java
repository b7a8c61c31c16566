/*
 * Connects the fragment_account_dashboard layout to typed fields for a ScrollView root and twelve
 * children. The children are six DashboardIcon tiles, an AccountHeader, four text views for
 * amounts and dates, and a paperless checkbox. Both inflate overloads end in bind, which looks up
 * each child by ID in declaration order. bind builds the binding only when all twelve children are
 * found, so code that uses an instance can read every field without null checks. The first absent
 * ID stops binding with an exception that names that view.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.AccountHeader;
import com.caltavik.smeco.views.DashboardIcon;

public final class FragmentAccountDashboardBinding implements ViewBinding {
  /**
   * The scroll container is the root returned by getRoot, and all twelve child views are found
   * beneath it.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The six DashboardIcon fields share one custom view type and differ only in the layout ID each
   * is bound from.
   */
  @NonNull
  public final DashboardIcon accountDashboardBillHistory;

  @NonNull
  public final DashboardIcon accountDashboardEnergyUsage;

  @NonNull
  public final DashboardIcon accountDashboardNotifiPref;

  @NonNull
  public final DashboardIcon accountDashboardPayNow;

  @NonNull
  public final DashboardIcon accountDashboardPaymentHistory;

  @NonNull
  public final DashboardIcon accountDashboardReportOutage;

  @NonNull
  public final AccountHeader dashboardAccountHeader;

  /**
   * The four text fields hold whatever text the layout or later code sets; this class never writes
   * to them.
   */
  @NonNull
  public final TextView dashboardAmountDue;

  @NonNull
  public final TextView dashboardDueDate;

  @NonNull
  public final TextView dashboardLastPaymentDate;

  @NonNull
  public final TextView dashboardLastPaymentDueAmount;

  /**
   * The checkbox is bound like the other views; this class neither reads nor changes its checked
   * state.
   */
  @NonNull
  public final CheckBox dashboardPaperlessCb;

  private FragmentAccountDashboardBinding(@NonNull ScrollView rootView,
      @NonNull DashboardIcon accountDashboardBillHistory,
      @NonNull DashboardIcon accountDashboardEnergyUsage,
      @NonNull DashboardIcon accountDashboardNotifiPref,
      @NonNull DashboardIcon accountDashboardPayNow,
      @NonNull DashboardIcon accountDashboardPaymentHistory,
      @NonNull DashboardIcon accountDashboardReportOutage,
      @NonNull AccountHeader dashboardAccountHeader, @NonNull TextView dashboardAmountDue,
      @NonNull TextView dashboardDueDate, @NonNull TextView dashboardLastPaymentDate,
      @NonNull TextView dashboardLastPaymentDueAmount, @NonNull CheckBox dashboardPaperlessCb) {
    this.rootView = rootView;
    this.accountDashboardBillHistory = accountDashboardBillHistory;
    this.accountDashboardEnergyUsage = accountDashboardEnergyUsage;
    this.accountDashboardNotifiPref = accountDashboardNotifiPref;
    this.accountDashboardPayNow = accountDashboardPayNow;
    this.accountDashboardPaymentHistory = accountDashboardPaymentHistory;
    this.accountDashboardReportOutage = accountDashboardReportOutage;
    this.dashboardAccountHeader = dashboardAccountHeader;
    this.dashboardAmountDue = dashboardAmountDue;
    this.dashboardDueDate = dashboardDueDate;
    this.dashboardLastPaymentDate = dashboardLastPaymentDate;
    this.dashboardLastPaymentDueAmount = dashboardLastPaymentDueAmount;
    this.dashboardPaperlessCb = dashboardPaperlessCb;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the parent only provides layout parameters. Attaching, if
    // asked, happens by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_account_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountDashboardBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.account_dashboard_bill_history;
      // Each generic lookup casts its result to the declared type, so a view found under an ID but
      // of another type throws ClassCastException rather than being skipped.
      DashboardIcon accountDashboardBillHistory = ViewBindings.findChildViewById(rootView, id);
      if (accountDashboardBillHistory == null) {
        break missingId;
      }

      id = R.id.account_dashboard_energy_usage;
      DashboardIcon accountDashboardEnergyUsage = ViewBindings.findChildViewById(rootView, id);
      if (accountDashboardEnergyUsage == null) {
        break missingId;
      }

      id = R.id.account_dashboard_notifi_pref;
      DashboardIcon accountDashboardNotifiPref = ViewBindings.findChildViewById(rootView, id);
      if (accountDashboardNotifiPref == null) {
        break missingId;
      }

      id = R.id.account_dashboard_pay_now;
      DashboardIcon accountDashboardPayNow = ViewBindings.findChildViewById(rootView, id);
      if (accountDashboardPayNow == null) {
        break missingId;
      }

      id = R.id.account_dashboard_payment_history;
      DashboardIcon accountDashboardPaymentHistory = ViewBindings.findChildViewById(rootView, id);
      if (accountDashboardPaymentHistory == null) {
        break missingId;
      }

      id = R.id.account_dashboard_report_outage;
      DashboardIcon accountDashboardReportOutage = ViewBindings.findChildViewById(rootView, id);
      if (accountDashboardReportOutage == null) {
        break missingId;
      }

      // The header is the only AccountHeader lookup. It sits between the icon tiles and the text
      // views, so a missing header is reported only after all six tiles were found.
      id = R.id.dashboard_account_header;
      AccountHeader dashboardAccountHeader = ViewBindings.findChildViewById(rootView, id);
      if (dashboardAccountHeader == null) {
        break missingId;
      }

      id = R.id.dashboard_amount_due;
      TextView dashboardAmountDue = ViewBindings.findChildViewById(rootView, id);
      if (dashboardAmountDue == null) {
        break missingId;
      }

      id = R.id.dashboard_due_date;
      TextView dashboardDueDate = ViewBindings.findChildViewById(rootView, id);
      if (dashboardDueDate == null) {
        break missingId;
      }

      id = R.id.dashboard_last_payment_date;
      TextView dashboardLastPaymentDate = ViewBindings.findChildViewById(rootView, id);
      if (dashboardLastPaymentDate == null) {
        break missingId;
      }

      id = R.id.dashboard_last_payment_due_amount;
      TextView dashboardLastPaymentDueAmount = ViewBindings.findChildViewById(rootView, id);
      if (dashboardLastPaymentDueAmount == null) {
        break missingId;
      }

      // The final lookup runs only when the eleven before it succeeded. If it fails, the message
      // names dashboard_paperless_cb.
      id = R.id.dashboard_paperless_cb;
      CheckBox dashboardPaperlessCb = ViewBindings.findChildViewById(rootView, id);
      if (dashboardPaperlessCb == null) {
        break missingId;
      }

      // The root must be a ScrollView or this cast throws ClassCastException. The arguments follow
      // the constructor's parameter order, so any added view must be placed in the same position
      // in both.
      return new FragmentAccountDashboardBinding((ScrollView) rootView, accountDashboardBillHistory,
          accountDashboardEnergyUsage, accountDashboardNotifiPref, accountDashboardPayNow,
          accountDashboardPaymentHistory, accountDashboardReportOutage, dashboardAccountHeader,
          dashboardAmountDue, dashboardDueDate, dashboardLastPaymentDate,
          dashboardLastPaymentDueAmount, dashboardPaperlessCb);
    }
    // id holds the ID from the last lookup attempted. For example, if the amount-due view is the
    // first one absent, seven lookups succeeded before it and the message names
    // dashboard_amount_due.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
