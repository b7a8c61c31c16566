/*
 * Shows the dashboard for the energy account selected in UserManager: a header, amounts due, the
 * last payment, navigation icons and a paperless-billing checkbox. Icon taps push other fragments,
 * and four of them first check FeatureDisabledWrapper. The checkbox mirrors the account's
 * paperless enrollment, which is fetched with the device token from
 * NotificationRegistrationManager. Checking or unchecking the box sends an add or remove request.
 * Results come back as callback objects on StitchServiceBus to the @Subscribe methods, which run
 * only while the fragment is registered between onResume and onPause.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.caltavik.notifiui.util.DeviceTokenHandler;
import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseDrawerActivity;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.dto.callback.AddEnrollmentCallback;
import com.caltavik.smeco.dto.requests.AddEnrollmentRequest;
import com.caltavik.smeco.model.PaymentsPath;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.NotificationRegistrationManager;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.DateUtil;
import com.caltavik.smeco.utils.FeatureDisabledWrapper;
import com.caltavik.smeco.utils.RequestFactory;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.utils.ViewUtils;
import com.caltavik.smeco.views.AccountHeader;
import com.caltavik.smeco.views.DashboardIcon;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.GetEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveEnrollmentsCallback;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.caltavik.stitchclientandroid.dto.Enrollments;
import com.caltavik.stitchclientandroid.dto.ServicePoint;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.request.GetEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.response.GetEnrollmentResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

/**
 * Implements DeviceTokenHandler so that NotificationRegistrationManager.getToken(this) can deliver
 * the token to onTokenReceived.
 */
public class AccountDashBoardFragment extends BaseFragment implements View.OnClickListener,
    DeviceTokenHandler {

  /**
   * View references bound in onCreateView; they are null before it runs.
   */
  AccountHeader accountHeader;
  TextView dashboardAmountDue;
  TextView dashboardDueDate;
  TextView dashboardLastPaymentDueAmount;
  TextView dashboardLastPaymentDueDate;
  CheckBox dashboardPaperlessCb;
  DashboardIcon dashboardBillHistory;
  DashboardIcon dashboardPaymentHistory;
  DashboardIcon dashboardReportOutage;
  DashboardIcon dashboardEnergyUsage;
  DashboardIcon dashboardNotifyPrefs;
  DashboardIcon dashboardPayNow;

  /**
   * Set only by onTokenReceived; null when no token could be had.
   */
  private String deviceToken;

  /**
   * Taken from UserManager in onCreateView; every request and navigation path reads its customer
   * account number from here.
   */
  EnergyAccount energyAccount;
  /**
   * Set by setPaperlessBillingStatus from each fetched enrollment list, and null when that list
   * has no paperless entry; removePaperlessEnrollment reads its ids.
   */
  Enrollment paperlessEnrollment;
  /**
   * Built in onCreateView with the pattern #0.00: two fixed decimals, no grouping, at least one
   * integer digit, so 1234.5 formats as 1234.50 and 0.5 as 0.50.
   */
  NumberFormat formatter;
  /**
   * Pattern handed to DateUtil.getDateString for both the due date and the last payment date.
   */
  private static final String newDateFormat = "MM/dd/yyyy";

  public AccountDashBoardFragment() {
  }

  public static AccountDashBoardFragment newInstance() {
    AccountDashBoardFragment frag = new AccountDashBoardFragment();
    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_account_dashboard, container, false);
    ((BaseDrawerActivity) getActivity()).setToolbarTitle("ACCOUNT MANAGER");

    // The token comes back later through onTokenReceived, which makes the first enrollment fetch.
    NotificationRegistrationManager.getToken(this);

    accountHeader = (AccountHeader) view.findViewById(R.id.dashboard_account_header);
    dashboardAmountDue = (TextView) view.findViewById(R.id.dashboard_amount_due);
    dashboardDueDate = (TextView) view.findViewById(R.id.dashboard_due_date);
    dashboardLastPaymentDueAmount = (TextView) view.findViewById(R.id.dashboard_last_payment_due_amount);
    dashboardLastPaymentDueDate = (TextView) view.findViewById(R.id.dashboard_last_payment_date);
    dashboardPaperlessCb = (CheckBox) view.findViewById(R.id.dashboard_paperless_cb);

    dashboardBillHistory = (DashboardIcon) view.findViewById(R.id.account_dashboard_bill_history);
    dashboardPaymentHistory =
        (DashboardIcon) view.findViewById(R.id.account_dashboard_payment_history);
    dashboardReportOutage = (DashboardIcon) view.findViewById(R.id.account_dashboard_report_outage);
    dashboardEnergyUsage = (DashboardIcon) view.findViewById(R.id.account_dashboard_energy_usage);
    dashboardNotifyPrefs = (DashboardIcon) view.findViewById(R.id.account_dashboard_notifi_pref);
    dashboardPayNow = (DashboardIcon) view.findViewById(R.id.account_dashboard_pay_now);

    // All six icons share this fragment as their listener; onClick tells them apart by view id.
    dashboardBillHistory.setOnClickListener(this);
    dashboardPaymentHistory.setOnClickListener(this);
    dashboardReportOutage.setOnClickListener(this);
    dashboardEnergyUsage.setOnClickListener(this);
    dashboardNotifyPrefs.setOnClickListener(this);
    dashboardPayNow.setOnClickListener(this);

    // Must be built before setAccountInformation below, which formats the amounts with it.
    formatter = new DecimalFormat("#0.00");

    // Set here, before any token can arrive, because getPaperlessEnrollments reads the account
    // number from it.
    energyAccount = UserManager.getInstance().getSelectedEnergyAccount();
    setAccountHeader(energyAccount);
    setAccountInformation(energyAccount);
    logAnalyticsEvent(getString(R.string.account_details_view));

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // After unregistering, callback results posted while the fragment is paused do not reach these
    // @Subscribe methods; onResume registers again.
    StitchServiceBus.getInstance().unregister(this);
  }

  /**
   * Registers before fetching so the enrollment result has a subscriber. The fetch repeats on
   * every resume once the device token is known.
   */
  @Override
  public void onResume() {
    super.onResume();
    StitchServiceBus.getInstance().register(this);
    if (deviceToken != null) {
      getPaperlessEnrollments();
    }
  }

  /**
   * Uses only the first service point's address, so the account needs at least one service point
   * or get(0) throws.
   */
  public void setAccountHeader(EnergyAccount account) {
    String accountNumber = account.getAccountSummary().getCustomerAccount();
    String address = ViewUtils.getPrettyAddress(((ServicePoint) account.getServicePoints().get(0)).getAddress());
    String status = account.getAccountSummary().getStatus();
    accountHeader.setAccountNumber(accountNumber);
    accountHeader.setAccountAddress(address);
    accountHeader.setAccountStatus(status);
  }


  /**
   * Amounts are "$" followed by the formatter's text, so an amount due of 42.5 shows as "$42.50".
   */
  public void setAccountInformation(EnergyAccount account) {
    String amountDue = "$" + formatter.format(account.getAmountDue());
    String amountDueDate = DateUtil.getDateString(account.getAmountDueDate(), newDateFormat);

    String lastPaymentAmount = "$" + formatter.format(account.getLastPaymentAmount());

    // The "Paid" date text goes into dashboardLastPaymentDueAmount, which is hidden when there is
    // no last payment date; the amount goes into dashboardLastPaymentDueDate in either case.
    if (account.getLastPaymentDate() != null) {
      String lastPaymentDate = "Paid " + DateUtil.getDateString(account.getLastPaymentDate(),
          newDateFormat);
      dashboardLastPaymentDueAmount.setText(lastPaymentDate);
    } else {
      dashboardLastPaymentDueAmount.setVisibility(View.GONE);
    }

    dashboardAmountDue.setText(amountDue);
    dashboardDueDate.setText(amountDueDate);
    dashboardLastPaymentDueDate.setText(lastPaymentAmount);
  }

  /**
   * Payment history and notification preferences skip the feature check; notification preferences
   * also logs no analytics event and passes R.id.fragment_container as the container.
   */
  @Override
  public void onClick(View v) {
    int vid = v.getId();

    if (vid == R.id.account_dashboard_bill_history) {
      // The tap is logged before the feature check, so it is counted even when the feature is
      // disabled; outage, energy usage and pay now work the same way.
      logAnalyticsEvent(getString(R.string.account_details_bill_history_tapped));
      // A disabled feature shows an OK dialog with its configured message and returns before any
      // screen is pushed.
      if(FeatureDisabledWrapper.isFeatureDisabled("viewBill")) {
        showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage
          ("viewBill"));
        return;
      }
      pushScreen(BillHistoryFragment.newInstance(), BillHistoryFragment.class.getName());

    } else if (vid == R.id.account_dashboard_payment_history) {
      logAnalyticsEvent(getString(R.string.account_details_pay_history_tapped));
      // Payment history and pay now push the same PaymentsFragment and differ only in the
      // PaymentsPath value.
      pushScreen(
          PaymentsFragment.newInstance(energyAccount.getAccountSummary().getCustomerAccount(),
              PaymentsPath.PAYMENTS_HISTORY), PaymentsFragment.class.getName());

    } else if (vid == R.id.account_dashboard_report_outage) {
      logAnalyticsEvent(getString(R.string.account_details_outage_status_tapped));
      if(FeatureDisabledWrapper.isFeatureDisabled("outageReporting")) {
        showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage
            ("outageReporting"));
        return;
      }
      pushScreen(OutageStatusFragment.newInstance(
          energyAccount.getAccountSummary().getCustomerAccount()),
          OutageStatusFragment.class.getName());

    } else if (vid == R.id.account_dashboard_energy_usage) {
      logAnalyticsEvent(getString(R.string.account_details_energy_usage_tapped));
      if(FeatureDisabledWrapper.isFeatureDisabled("energyUsage")) {
       showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage
         ("energyUsage"));
        return;
      }
      pushScreen(EnergyUsageDetailsFragment.newInstance(),
          EnergyUsageDetailsFragment.class.getName());

    } else if (vid == R.id.account_dashboard_notifi_pref) {
      pushScreen(
          SmecoContactsFragment.createInstance(energyAccount.getAccountSummary().getCustomerAccount()),
          SmecoContactsFragment.class.getName(), R.id.fragment_container);

    } else if (vid == R.id.account_dashboard_pay_now) {
      logAnalyticsEvent(getString(R.string.account_details_pay_bill_tapped));
      if(FeatureDisabledWrapper.isFeatureDisabled("payments")) {
        showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage
        ("payments"));
        return;
      }
      pushScreen(
          PaymentsFragment.newInstance(energyAccount.getAccountSummary().getCustomerAccount(),
              PaymentsPath.PAY_NOW), PaymentsFragment.class.getName());
    }
  }

  /**
   * Shows the progress dialog and requests this account's enrollments with the current device
   * token, which is null when onTokenReceived got no token. The result reaches
   * onGetEnrollmentsRequestComplete through the bus, and that handler stops the dialog.
   */
  private void getPaperlessEnrollments() {
    getProgressDialog().show();

    String accountNumber = energyAccount.getAccountSummary().getCustomerAccount();
    StitchServiceManager serviceManager = StitchManager.getInstance(getActivity());
    GetEnrollmentsRequest request = RequestFactory.getEnrollmentsRequest(accountNumber,
        deviceToken);
    GetEnrollmentsCallback callback =
        new GetEnrollmentsCallback(serviceManager, getString(R.string.ebill_enroll_tag));
    StitchManager.getInstance(getActivity()).getCommonService().getEnrollments(request, callback);
  }

  /**
   * On success the response map is looked up by customer account number and that entry sets the
   * checkbox. On error the box is left unchecked with the listener attached, so the user can still
   * try to enroll.
   */
  @Subscribe
  public void onGetEnrollmentsRequestComplete(GetEnrollmentsCallback callback) {
    stopProgressDialog();
    if (!callback.hasError()) {
      String accountNumber = energyAccount.getAccountSummary().getCustomerAccount();
      // The cast is to the stitch client library's response type; get returns null when the map
      // holds no entry for this account.
      HashMap<String, Enrollments> responseEnrollmentMap =
          ((GetEnrollmentResponse) callback.getResponse()).getEnrollments();
      Enrollments enrollments = responseEnrollmentMap.get(accountNumber);

      setPaperlessBillingStatus(enrollments);
    } else {
      dashboardPaperlessCb.setChecked(false);
      dashboardPaperlessCb.setOnCheckedChangeListener(getCheckBoxListener());
    }
  }

  /**
   * Finds the enrollment for the paperless program code and keeps it for a later removal. The
   * checkbox shows its active flag, or stays unchecked when there is no such enrollment.
   */
  private void setPaperlessBillingStatus(Enrollments enrollments) {

    String paperlessStatusKey = getString(R.string.paperless_key);
    Enrollment enrollment = enrollments.getEnrollmentByProgramCode(paperlessStatusKey);
    paperlessEnrollment = enrollment;
    if (enrollment != null) {
      boolean status = enrollment.getActive();
      dashboardPaperlessCb.setChecked(status);

    } else {
      dashboardPaperlessCb.setChecked(false);
    }

    dashboardPaperlessCb.setOnCheckedChangeListener(getCheckBoxListener());
  }

  /**
   * Returns a new listener on each call; a user check sends an add request and an uncheck sends a
   * remove request.
   */
  private CompoundButton.OnCheckedChangeListener getCheckBoxListener() {
    return new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          addPaperlessEnrollment();
        } else {
          removePaperlessEnrollment();
        }
      }
    };
  }

  /**
   * Detaches the listener first so that the setChecked calls in onAddEnrollmentRequestComplete
   * fire no further request; that handler attaches it again. The request goes through
   * SmecoStitchClient, with the paperless key as both the program code and the callback path.
   */
  private void addPaperlessEnrollment() {
    getProgressDialog().show();
    dashboardPaperlessCb.setOnCheckedChangeListener(null);
    StitchServiceManager serviceManager = StitchManager.getInstance(getActivity());

    AddEnrollmentRequest request = RequestFactory.getAddEnrollmentRequest(
        energyAccount.getAccountSummary().getCustomerAccount(), getString(R.string.paperless_key),
        deviceToken);
    AddEnrollmentCallback callback =
        new AddEnrollmentCallback(serviceManager, getString(R.string.paperless_key));
    ((SmecoStitchClient) serviceManager.getService(SmecoStitchClient.class)).addEnrollment(request,
        callback);
  }

  /**
   * On success it refetches the enrollments so that paperlessEnrollment gets the new entry's ids,
   * which removePaperlessEnrollment needs. A 404 offers to open SmecoContactsFragment to register;
   * any other error shows the callback's message. Both failure cases uncheck the box to undo the
   * user's check.
   */
  @Subscribe
  public void onAddEnrollmentRequestComplete(AddEnrollmentCallback callback) {
    stopProgressDialog();
    if (!callback.hasError()) {
      logAnalyticsEvent(getString(R.string.account_details_view_paperless_switch_on));
      dashboardPaperlessCb.setChecked(true);
      getPaperlessEnrollments();
    } else {
      if (callback.getResponseCode() == 404) {
        SmecoDialogUtil.createCancelableDialog(getActivity(),
            getString(R.string.device_not_registered_prompt),
            getString(R.string.device_registration_prompt), "Register", "Cancel",
            new SmecoDialogUtil.PositiveActionCallback() {
              @Override
              public void onPositiveActionClicked() {
                pushScreen(SmecoContactsFragment.createInstance(energyAccount.getAccountSummary().getCustomerAccount()), SmecoContactsFragment.class.getName());
              }
            }, null);
      } else {
        SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(),
            null);
      }
      dashboardPaperlessCb.setChecked(false);
    }
    // Runs on both success and failure after the checkbox is set, so those changes made by code
    // send no request.
    dashboardPaperlessCb.setOnCheckedChangeListener(getCheckBoxListener());
  }

  /**
   * Requires paperlessEnrollment, because its refId, id and program code build the request. The
   * listener stays detached until onRemoveEnrollmentRequestComplete attaches it again. Unlike the
   * add path, this request goes through the common service.
   */
  private void removePaperlessEnrollment() {
    getProgressDialog().show();
    dashboardPaperlessCb.setOnCheckedChangeListener(null);
    StitchServiceManager serviceManager = StitchManager.getInstance(getActivity());

    RemoveEnrollmentsRequest request = RequestFactory.getRemoveEnrollmentRequest(
        paperlessEnrollment.getRefId(), paperlessEnrollment.getId());
    RemoveEnrollmentsCallback callback =
        new RemoveEnrollmentsCallback(serviceManager, paperlessEnrollment.getProgramCode());
    serviceManager.getCommonService().removeEnrollmentsWithNotifiId(request, callback);
  }

  /**
   * Shows an OK dialog titled with the feature-disabled prompt and carrying the message
   * FeatureDisabledWrapper gave for that feature.
   */
  private void showDisabledDialog(String message) {
    SmecoDialogUtil.createOkDialog(getActivity(),
        getString(R.string.feature_disabled_prompt),
        message,
        null);
  }

  /**
   * On failure the box is checked again to undo the user's uncheck. In both branches the listener
   * returns only after setChecked, so neither branch sends a new request.
   */
  @Subscribe
  public void onRemoveEnrollmentRequestComplete(RemoveEnrollmentsCallback callback) {
    stopProgressDialog();
    if (!callback.hasError()) {
      logAnalyticsEvent(getString(R.string.account_details_view_paperless_switch_off));
      dashboardPaperlessCb.setChecked(false);
    } else {
      SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(),
          null);
      dashboardPaperlessCb.setChecked(true);
    }
    dashboardPaperlessCb.setOnCheckedChangeListener(getCheckBoxListener());
  }

  /**
   * Arrives after onResume, with null if no token could be had; the enrollments are fetched for
   * this token then.
   */
  @Override
  public void onTokenReceived(String token) {
    deviceToken = token;
    // When the fragment is not resumed, the fetch waits for onResume, which makes it only if the
    // token is non-null.
    if (isResumed()) {
      getPaperlessEnrollments();
    }
  }
}
