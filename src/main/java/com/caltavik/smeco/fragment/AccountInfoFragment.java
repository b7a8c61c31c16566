/*
 * Collects a zip code plus either an account number or a phone number, then either adds an energy
 * account to the signed-in user or looks accounts up, depending on the navigation type passed in
 * the arguments. The continue button first checks that at least one identifier is filled. It then
 * runs the Saripaar validator, which enforces the non-empty zip and calls onValidationSucceeded to
 * choose the request. Requests go through the shared StitchServiceManager, and their callbacks
 * reach the @Subscribe methods through the StitchServiceBus, but only while the fragment is
 * registered, between onResume and onPause. A successful add refreshes the user's account list
 * before navigating. A successful lookup stores the payment token header and opens either the
 * outage status screen or the lookup account screen.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.dto.callback.LookupAccountCallback;
import com.caltavik.smeco.dto.requests.LookupAccountRequest;
import com.caltavik.smeco.model.AccountInfoNavType;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.RequestFactory;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.views.FormEditText;
import com.caltavik.smeco.views.SmcButton;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.AddEnergyAccountCallback;
import com.caltavik.stitchclientandroid.callbacks.UserAccountDetailsCallback;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.caltavik.stitchclientandroid.dto.request.AddEnergyAccountRequest;
import com.caltavik.stitchclientandroid.dto.request.UserAccountDetailsRequest;
import com.caltavik.stitchclientandroid.dto.response.UserResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Optional;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

public class AccountInfoFragment extends BaseFragment implements View.OnClickListener, Validator.ValidationListener {

  public static final String ACCOUNT_INFO_NAV_TYPE_KEY = "accountInfoNavType";
  /**
   * Matched with a case-sensitive equals against response header names in setPaymentToken.
   */
  public static final String PAYMENT_TOKEN_KEY = "PaymentToken";
  public static final String ADD_ACCOUNT_TITLE = "Add an Account";
  public static final String SOFT_AUTH_TITLE = "Sign in with account information";
  Validator validator;
  TextView accountInfoHeading;
  FormEditText zipFormEt;
  SmcButton continueBtn;
  LinearLayout phoneContainer;
  /**
   * The validator does not require the phone or account fields; the rule that one of them must be
   * filled is enforced by hand in onClick.
   */
  @Optional EditText phoneNumberEt;
  @Optional EditText accountNumberEt;
  /**
   * The only field with a validator rule; an empty zip reaches onValidationFailed instead of any
   * request.
   */
  @NotEmpty EditText zipEt;
  /**
   * Read from the arguments in onCreateView. ADD_ACCOUNT and OUTAGE reconfigure the screen, and
   * any value other than ADD_ACCOUNT is sent down the lookup path on success.
   */
  AccountInfoNavType currentAccountNavType;

  /**
   * Use this factory so the nav type is in the arguments; onCreateView reads getArguments()
   * without a null check.
   */
  public static AccountInfoFragment newInstance(AccountInfoNavType navType) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(ACCOUNT_INFO_NAV_TYPE_KEY, navType);
    AccountInfoFragment fragment = new AccountInfoFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_account_info, container, false);
    accountInfoHeading = view.findViewById(R.id.account_info_heading);
    // Account and phone keep only the inner EditText of their FormEditText, while zip keeps its
    // wrapper as well so setHeader can change its prompt.
    accountNumberEt = ((FormEditText) view.findViewById(R.id.account_info_acc_number)).getEditText();
    phoneNumberEt = ((FormEditText) view.findViewById(R.id.account_info_acc_phone)).getEditText();
    zipFormEt = view.findViewById(R.id.account_info_acc_zip);
    zipEt = zipFormEt.getEditText();
    continueBtn = view.findViewById(R.id.account_info_continue_btn);
    phoneContainer = view.findViewById(R.id.account_info_phone_container);

    currentAccountNavType = (AccountInfoNavType) getArguments().getSerializable(ACCOUNT_INFO_NAV_TYPE_KEY);

    // The validator is built from this fragment, so it applies the annotations on the fields
    // above.
    validator = new Validator(this);
    validator.setValidationListener(this);

    continueBtn.setOnClickListener(this);
    if (currentAccountNavType == AccountInfoNavType.ADD_ACCOUNT) {
      logAnalyticsEvent(getString(R.string.add_account_view));
      accountInfoHeading.setText(ADD_ACCOUNT_TITLE);
      zipFormEt.setHeader(getString(R.string.add_account_prompt));
      // Adding an account hides the phone row, so only the account number can be entered for this
      // flow.
      phoneContainer.setVisibility(View.GONE);
      continueBtn.setText("ADD");
    } else if (currentAccountNavType == AccountInfoNavType.OUTAGE) {
      accountInfoHeading.setText(SOFT_AUTH_TITLE);
      continueBtn.setText("CONTINUE");
      zipFormEt.setHeader(getString(R.string.outage_zip_code_prompt));
    }

    // These two watchers keep the identifiers mutually exclusive. Typing "1" into the account
    // number disables the phone field, and deleting back to an empty field re-enables it; the
    // phone watcher does the same for the account field.
    accountNumberEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (accountNumberEt.getText().toString().length() == 0) {
          enableField(phoneNumberEt);
        } else {
          disableField(phoneNumberEt);
        }

      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    phoneNumberEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (phoneNumberEt.getText().toString().length() == 0) {
          enableField(accountNumberEt);
        } else {
          disableField(accountNumberEt);
        }

      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    return view;
  }

  /**
   * Restores the white background and clears any error left by a failed submit.
   */
  private void enableField(EditText et) {
    et.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
    et.setEnabled(true);
    et.setError(null);
  }

  /**
   * Clears the error too, so a "fill one field" message from onClick does not stay on a field the
   * user can no longer edit.
   */
  private void disableField(EditText et) {
    et.setEnabled(false);
    et.setError(null);
    et.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.form_disable_color));
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistering here means callbacks that finish while paused are not delivered to this
    // fragment.
    StitchServiceBus.getInstance().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // After re-registering, the dialog is shown again if any of the three tagged requests this
    // fragment starts is still running, so it covers the pending result.
    StitchServiceBus.getInstance().register(this);
    StitchServiceManager manager = StitchManager.getInstance(getActivity());
    //check if there are any request running
    if (manager.isServiceRequestRunning(getString(R.string.add_energy_account_tag)) ||
        manager.isServiceRequestRunning(getString(R.string.get_user_details_tag)) ||
        manager.isServiceRequestRunning(getString(R.string.look_up_account_tag))) {
      getProgressDialog().show();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.account_info_continue_btn:
        // With both identifiers empty, both fields get the error and the validator is skipped;
        // otherwise validate() checks the zip.
        if (accountNumberEt.getText().toString().length() == 0 && phoneNumberEt.getText().toString().length() == 0) {
          accountNumberEt.setError(getString(R.string.account_info_validation_msg));
          phoneNumberEt.setError(getString(R.string.account_info_validation_msg));
        } else
          validator.validate();
        break;
      default:
    }
  }

  @Override
  public void onValidationSucceeded() {
    // Adding with an account number sends the add request; adding without one, and every other nav
    // type, falls back to a lookup.
    if (currentAccountNavType == AccountInfoNavType.ADD_ACCOUNT) {
      //validate optional account number and then make the add account request if its populated
      if (accountNumberEt.getText().toString().length() > 0) {
        makeAddAccountRequest();
      } else { //else make the look up account request
        makeLookUpAccountRequest();
      }
    } else {
      makeLookUpAccountRequest();
    }
  }

  @Override
  public void onValidationFailed(List<ValidationError> errors) {
    for (ValidationError error : errors) {
      View view = error.getView();
      ((EditText) view).setError(error.getCollatedErrorMessage(getContext()));
    }
  }

  /**
   * The phone number wins if it is non-empty, although the watchers normally leave only one field
   * filled. The webToken header is set on the manager before sending, and the callback tag matches
   * the one onResume checks.
   */
  private void makeAddAccountRequest() {
    getProgressDialog().show();
    logAnalyticsEvent(getString(R.string.add_account_request_submitted));
    RequestFactory.AccountInfoIdentifier identifierType;
    String identifier;
    if (phoneNumberEt.getText().toString().length() != 0) {
      identifierType = RequestFactory.AccountInfoIdentifier.PHONE;
      identifier = phoneNumberEt.getText().toString();
    } else {
      identifierType = RequestFactory.AccountInfoIdentifier.ACCOUNT_ID;
      identifier = accountNumberEt.getText().toString();
    }

    StitchServiceManager manager = StitchManager.getInstance(getActivity());
    Map<String, String> optionalHeaders = new HashMap<>();
    optionalHeaders.put("webToken", UserManager.getInstance().getWebToken());
    manager.addOptionalHeaders(optionalHeaders);
    AddEnergyAccountRequest request = RequestFactory.getAddEnergyAccountRequest(zipEt.getText().toString(), identifierType, identifier);
    AddEnergyAccountCallback serviceCallback = new AddEnergyAccountCallback(manager, getString(R.string.add_energy_account_tag));
    manager.getCommonService().addEnergyAccount(request, serviceCallback);
  }

  /**
   * On success the progress dialog is stopped here and shown again by updateAccounts while the
   * account list is refetched; on failure an error dialog is shown and the form stays open.
   */
  @Subscribe
  public void onAddAccountRequestComplete(AddEnergyAccountCallback callback) {
    stopProgressDialog();
    if (!callback.hasError()) {
      logAnalyticsEvent(getString(R.string.add_account_request_succesful));
      updateAccounts();
    } else {
      logAnalyticsEvent(getString(R.string.add_account_request_failed));
      SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
    }
  }

  /**
   * Also sends the webToken header, tagged with get_user_details_tag so onResume can detect that
   * it is still running.
   */
  private void updateAccounts() {
    getProgressDialog().show();
    StitchServiceManager manager = StitchManager.getInstance(getActivity());
    Map<String, String> optionalHeaders = new HashMap<>();
    optionalHeaders.put("webToken", UserManager.getInstance().getWebToken());
    manager.addOptionalHeaders(optionalHeaders);
    UserAccountDetailsRequest userAccountRequest = RequestFactory.getUserAccountDetailsRequest();
    UserAccountDetailsCallback serviceCallbackaddaccount = new UserAccountDetailsCallback(manager,
        getString(R.string.get_user_details_tag));
    manager.getCommonService().getUserDetails(userAccountRequest, serviceCallbackaddaccount);
  }

  /**
   * On success the fetched accounts replace the global list, the back stack is popped to the
   * SelectAccountFragment entry and the thank-you screen is pushed. On error, pressing the
   * dialog's positive button pops this screen.
   */
  @Subscribe
  public void onUserAccountDetailsRequestComplete(UserAccountDetailsCallback callback) {
    stopProgressDialog();
    if (!callback.hasError()) {
      //If there are any accounts put that list in the global object
      UserManager.getInstance().setEnergyAccountList(((UserResponse) callback.getResponse()).getEnergyAccounts());
      popToFragment(SelectAccountFragment.class.getName());
      ThankYouFragment newFrag = ThankYouFragment.newInstance(getString(R.string.add_account_complete));
      pushScreen(newFrag, ThankYouFragment.class.getName(), R.id.fragment_container);
    } else {
      SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), new SmecoDialogUtil.PositiveActionCallback() {
        @Override
        public void onPositiveActionClicked() {
          popScreen();
        }
      });
    }
  }

  /**
   * The account number is preferred when present, otherwise the phone number is used. This call
   * sends no webToken header and goes through the SmecoStitchClient service obtained from the
   * manager.
   */
  private void makeLookUpAccountRequest() {
    getProgressDialog().show();
    LookupAccountRequest request;
    if (accountNumberEt.getText().toString().length() > 0) {
      request = RequestFactory.getLookUpAccountRequest(RequestFactory.AccountInfoIdentifier.ACCOUNT_ID,
          accountNumberEt.getText().toString(),
          zipEt.getText().toString());
    } else {
      request = RequestFactory.getLookUpAccountRequest(RequestFactory.AccountInfoIdentifier.PHONE,
          phoneNumberEt.getText().toString(),
          zipEt.getText().toString());
    }

    StitchServiceManager manager = StitchManager.getInstance(getActivity());
    LookupAccountCallback lookupAccountCallback = new LookupAccountCallback(manager, getString(R.string.look_up_account_tag));
    SmecoStitchClient client = ((SmecoStitchClient) manager.getService(SmecoStitchClient.class));
    client.lookUpAccount(request, lookupAccountCallback);
  }

  @Subscribe
  public void onLookUpAccountRequestComplete(LookupAccountCallback callback) {
    stopProgressDialog();
    if (!callback.hasError()) {
      // An empty result shows the no-accounts dialog and returns early, so
      // handleLookUpAccountResponse always receives at least one account for its get(0) calls.
      if (callback.getResponse().size() == 0) {
        SmecoDialogUtil.showCloseErrorDialog(getActivity(), getString(R.string.no_accounts_found_error_msg), null);
        return;
      }

      //retrieve payment token from headers and store globally
      setPaymentToken(callback.getHeaderList());
      handleLookUpAccountResponse((List) callback.getResponse());
    } else {
      SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
    }
  }

  /**
   * For an outage lookup made by account number, the first account becomes the selected account
   * and its outage status is opened. Otherwise the full list, the zip and the nav type go to
   * LookUpAccountFragment so the user can choose.
   */
  private void handleLookUpAccountResponse(List<EnergyAccount> response) {

    String zipCode = zipEt.getText().toString();
    String customerAccount = response.get(0).getAccountSummary().getCustomerAccount();
    //If an account id is used for the outage soft auth, go straight to the first account's outage status; otherwise show the lookup account screen
    if (accountNumberEt.getText().length() > 0 && currentAccountNavType == AccountInfoNavType.OUTAGE) {
      UserManager.getInstance().setSelectedEnergyAccount(response.get(0));
      pushScreen(OutageStatusFragment.newInstance(customerAccount), OutageStatusFragment.class.getName());
    } else {
      pushScreen(LookUpAccountFragment.newInstance((ArrayList<EnergyAccount>) response, zipCode, currentAccountNavType),
          LookUpAccountFragment.class.getName());
    }

  }

  /**
   * Every header is checked, so if the name appears twice the last value wins; with no match the
   * stored token is left unchanged.
   */
  private void setPaymentToken(List<Header> headers) {
    for (Header header : headers) {
      if (header.getName().equals(PAYMENT_TOKEN_KEY)) {
        UserManager.getInstance().setPaymentToken(header.getValue());
      }
    }
  }
}
