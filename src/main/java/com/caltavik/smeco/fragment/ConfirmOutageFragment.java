/*
 * Shows the outage-report confirmation screen. The user toggles a lights-out YES/NO label, enters
 * a callback phone number and submits a report for the service point passed in the arguments, and
 * can turn outage alerts on or off with a checkbox. Each server call goes through the Stitch
 * service manager, and its finished callback object reaches the @Subscribe methods on
 * StitchServiceBus while the fragment is registered between onResume and onPause. The checkbox
 * mirrors the outage enrollment fetched for the selected account and device token, and its change
 * listener is detached whenever the code sets the box itself, so only user taps start add or
 * remove requests.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.caltavik.notifiui.util.DeviceTokenHandler;
import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.dto.callback.AddEnrollmentCallback;
import com.caltavik.smeco.dto.requests.AddEnrollmentRequest;
import com.caltavik.smeco.dto.requests.SubmitOutageReportRequest;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.NotificationRegistrationManager;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.FeatureDisabledWrapper;
import com.caltavik.smeco.utils.RequestFactory;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.utils.ViewUtils;
import com.caltavik.smeco.views.SmcButton;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.GetEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.SubmitOutageReportCallback;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.caltavik.stitchclientandroid.dto.Enrollments;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.request.GetEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.response.GetEnrollmentResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.otto.Subscribe;

public class ConfirmOutageFragment extends BaseFragment implements View.OnClickListener, DeviceTokenHandler {
    /**
     * Argument key under which newInstance stores the service point id that submitOutageReport
     * reads back.
     */
    public static final String SERVICE_POINT_ID_KEY = "ServicePointIdKey";
    /**
     * Account read from UserManager in onCreateView; its customer account number keys every
     * enrollment request and the lookup in the enrollments response.
     */
    EnergyAccount selectedEnergyAccount;
    TextView lightsOutCondition;
    TextView outageReportSloContact;
    EditText callBackNumberEt;
    SmcButton confirmOutageDoneBtn;
    TextView viewOutageMapTv;
    CheckBox signUpAlertsCb;
    /**
     * Outage enrollment found by the last successful enrollment fetch, or null if there was none;
     * removeOutageEnrollment takes its ref id, id and program code from here.
     */
    Enrollment outageEnrollment;
    /**
     * Device token from NotificationRegistrationManager; it stays null until onTokenReceived sets
     * it, and onResume only fetches enrollments once it is set.
     */
    private String deviceToken;

    /**
     * The id goes into the arguments Bundle rather than a field, so it is still there when the
     * framework re-creates the fragment.
     */
    public static ConfirmOutageFragment newInstance(String servicePointId) {
        Bundle args = new Bundle();
        args.putString(SERVICE_POINT_ID_KEY, servicePointId);
        ConfirmOutageFragment fragment = new ConfirmOutageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_outage, container, false);
        // The token arrives through onTokenReceived, which makes the first enrollment fetch.
        NotificationRegistrationManager.getToken(this);
        confirmOutageDoneBtn = (SmcButton) view.findViewById(R.id.confirm_outage_done_btn);
        signUpAlertsCb = (CheckBox) view.findViewById(R.id.confirm_outage_sign_up_alerts);
        callBackNumberEt = (EditText) view.findViewById(R.id.confirm_outage_contact_phone);
        lightsOutCondition = (TextView) view.findViewById(R.id.confirm_outage_lights_out_condition);
        outageReportSloContact = (TextView) view.findViewById(R.id.outage_report_slo_contact);
        viewOutageMapTv = (TextView) view.findViewById(R.id.confirm_outage_view_map_text);
        // The screen opens with YES, which submitOutageReport sends as the flag "0".
        lightsOutCondition.setText(LightsOutState.YES.toString());
        selectedEnergyAccount = UserManager.getInstance().getSelectedEnergyAccount();

        lightsOutCondition.setOnClickListener(this);
        confirmOutageDoneBtn.setOnClickListener(this);
        logAnalyticsEvent(getString(R.string.outage_report_view));
        ViewUtils.setUpPhoneNumber(getActivity(), "1-800-555-0100", getString(R.string.outage_report_unknown_4), outageReportSloContact);
        setOutageMapClickableText(viewOutageMapTv);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the enrollment request goes out so its completion event can reach the
        // @Subscribe handlers here. Enrollments are fetched again on every resume once the device
        // token is known.
        StitchServiceBus.getInstance().register(this);
        if (deviceToken != null) {
            getoutageEnrollments();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Otto does not queue events for absent subscribers, so results posted while paused never
        // reach these handlers.
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_outage_lights_out_condition) {
            toggleLightsCondition();
        } else if (v.getId() == R.id.confirm_outage_done_btn) {
            submitOutageReport();
        }
    }

    /**
     * Flips the label text between the YES and NO enum names; text matching neither is left as it
     * is.
     */
    private void toggleLightsCondition() {
        if (lightsOutCondition.getText().toString().equals(LightsOutState.NO.toString())) {
            lightsOutCondition.setText(LightsOutState.YES.toString());
        } else if (lightsOutCondition.getText().toString().equals(LightsOutState.YES.toString())) {
            lightsOutCondition.setText(LightsOutState.NO.toString());
        }
    }

    /**
     * Sends the typed phone number, the service point id and a lights flag; the progress dialog
     * shown here stays up until onSubmitOutageReportComplete stops it.
     */
    private void submitOutageReport() {
        getProgressDialog().show();
        String servicePointId = getArguments().getString(SERVICE_POINT_ID_KEY);
        String phoneNumber = callBackNumberEt.getText().toString();
        String lightsFlag = "";
        // The flag is "0" when the label reads YES and "1" otherwise; for example, after one tap
        // the label reads NO and "1" is sent.
        if (lightsOutCondition.getText().toString().equals(LightsOutState.YES.toString())) {
            lightsFlag = "0";
        } else {
            lightsFlag = "1";
        }

        StitchServiceManager manager = StitchManager.getInstance(getActivity());
        SubmitOutageReportRequest request = RequestFactory.getSubmitOutageReportRequest(phoneNumber, lightsFlag, servicePointId);
        SubmitOutageReportCallback callback = new SubmitOutageReportCallback(manager, getString(R.string.submit_outage_report_tag));
        manager.getCommonService().submitOutageReport(request, callback);
        logAnalyticsEvent(getString(R.string.outage_report_submit_tapped));
    }

    /**
     * Fetches enrollments for the selected account and current device token only for a logged-in
     * user; for a guest the alerts checkbox is hidden and no request is made.
     */
    private void getoutageEnrollments() {
        if (UserManager.getInstance().isUserLoggedIn()) {
            getProgressDialog().show();
            String customerAccount = selectedEnergyAccount.getAccountSummary().getCustomerAccount();
            StitchServiceManager manager = StitchManager.getInstance(getActivity());
            GetEnrollmentsRequest getEnrollmentsRequest = RequestFactory.getEnrollmentsRequest(customerAccount, deviceToken);
            GetEnrollmentsCallback callback = new GetEnrollmentsCallback(manager, getString(R.string.get_outage_status_tag));
            manager.getCommonService().getEnrollments(getEnrollmentsRequest, callback);
        } else {
            signUpAlertsCb.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the listener first keeps the setChecked calls below from firing add or remove
     * requests.
     */
    @Subscribe
    public void onGetEnrollmentsRequestComplete(GetEnrollmentsCallback callback) {
        stopProgressDialog();
        signUpAlertsCb.setOnCheckedChangeListener(null);
        if (!callback.hasError()) {
            String customerAccount = selectedEnergyAccount.getAccountSummary().getCustomerAccount();
            GetEnrollmentResponse response = callback.getResponse();
            // The response maps customer account numbers to enrollments; only the selected
            // account's entry is used.
            Enrollments enrollments = response.getEnrollments().get(customerAccount);
            setOutageSignUpStatus(enrollments);
        } else {
            // On error the box shows unchecked, and outageEnrollment keeps whatever the last
            // successful fetch set.
            signUpAlertsCb.setChecked(false);
            signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
        }
    }

    /**
     * Looks up the enrollment whose program code equals the outage key resource and checks the box
     * if that enrollment is active; with no match the box is unchecked and outageEnrollment
     * becomes null.
     */
    private void setOutageSignUpStatus(Enrollments enrollments) {
        Enrollment outageEnrollment = enrollments.getEnrollmentByProgramCode(getString(R.string.outage_key));
        this.outageEnrollment = outageEnrollment;
        if (outageEnrollment != null) {
            signUpAlertsCb.setChecked(outageEnrollment.getActive());
        } else {
            signUpAlertsCb.setChecked(false);
        }
        // The listener goes back on only after the box reflects the server state.
        signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
    }

    /**
     * Builds a new listener on each call; checking the box calls addOutageEnrollment and
     * unchecking calls removeOutageEnrollment.
     */
    private CompoundButton.OnCheckedChangeListener getCheckBoxListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addOutageEnrollment();
                } else {
                    removeOutageEnrollment();
                }
            }
        };
    }

    /**
     * Enrolls the selected account in the outage program for this device token through
     * SmecoStitchClient. The listener stays cleared until onAddEnrollmentRequestComplete restores
     * it, so taps during the request change the box without sending anything.
     */
    private void addOutageEnrollment() {
        getProgressDialog().show();
        signUpAlertsCb.setOnCheckedChangeListener(null);
        StitchServiceManager manager = StitchManager.getInstance(getActivity());
        AddEnrollmentRequest addEnrollmentRequest = RequestFactory.getAddEnrollmentRequest(selectedEnergyAccount.getAccountSummary().getCustomerAccount(), getString(R.string.outage_key), deviceToken);
        AddEnrollmentCallback callback = new AddEnrollmentCallback(manager, getString(R.string.outage_key));
        SmecoStitchClient smecoClient = manager.getService(SmecoStitchClient.class);
        smecoClient.addEnrollment(addEnrollmentRequest, callback);
    }

    /**
     * A success keeps the box checked and fetches enrollments again, which refreshes
     * outageEnrollment so that a later uncheck removes the new enrollment by its ids.
     */
    @Subscribe
    public void onAddEnrollmentRequestComplete(final AddEnrollmentCallback callback) {
        stopProgressDialog();
        if (!callback.hasError()) {
            signUpAlertsCb.setChecked(true);
            getoutageEnrollments();
        } else {
            // A 404 offers a dialog whose positive button pushes SmecoContactsFragment for the
            // selected account; any other error shows the callback's error message.
            if (callback.getResponseCode() == 404) {
                SmecoDialogUtil.createCancelableDialog(getActivity(), getString(R.string.device_not_registered_prompt), getString(R.string.device_registration_prompt),
                        "Register", "Cancel", new SmecoDialogUtil.PositiveActionCallback() {
                            @Override
                            public void onPositiveActionClicked() {
                                pushScreen(SmecoContactsFragment.createInstance(selectedEnergyAccount.getAccountSummary().getCustomerAccount()), SmecoContactsFragment.class.getName());
                            }
                        }, null);
            } else {
                SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
            }
            // Both error paths put the box back to unchecked before the listener is restored.
            signUpAlertsCb.setChecked(false);
        }
        signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
    }

    /**
     * Removes the enrollment held in outageEnrollment by its ref id and id; the callback is tagged
     * with that enrollment's program code.
     */
    private void removeOutageEnrollment() {
        getProgressDialog().show();
        signUpAlertsCb.setOnCheckedChangeListener(null);
        StitchServiceManager manager = StitchManager.getInstance(getActivity());
        RemoveEnrollmentsRequest request = RequestFactory.getRemoveEnrollmentRequest(outageEnrollment.getRefId(), outageEnrollment.getId());
        RemoveEnrollmentsCallback callback = new RemoveEnrollmentsCallback(manager, outageEnrollment.getProgramCode());
        manager.getCommonService().removeEnrollmentsWithNotifiId(request, callback);
    }

    /**
     * A success leaves the box unchecked; a failure shows the error and sets the box back to
     * checked, then the listener is restored either way.
     */
    @Subscribe
    public void onRemoveEnrollmentRequestComplete(RemoveEnrollmentsCallback callback) {
        stopProgressDialog();
        if (!callback.hasError()) {
            signUpAlertsCb.setChecked(false);
        } else {
            SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
            signUpAlertsCb.setChecked(true);
        }
        signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
    }

    /**
     * Turns part of the map string into a colored link with no underline. Tapping it shows the
     * disabled-feature message if the outageMap feature is off, and otherwise pushes
     * OutageMapFragment.
     */
    private void setOutageMapClickableText(TextView textView) {
        SpannableString ss = new SpannableString(getString(R.string.outage_report_view_map_string));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (FeatureDisabledWrapper.isFeatureDisabled("outageMap")) {
                    SmecoDialogUtil.createOkDialog(getActivity(), getString(R.string.feature_disabled_prompt), FeatureDisabledWrapper.getDisabledMessage("outageMap"), null);
                } else {
                    pushScreen(OutageMapFragment.newInstance(), OutageMapFragment.class.getName());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Characters 22..32 of the string form the map link
        ss.setSpan(clickableSpan, 22, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.customTextColor)), 22, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * On success the stack is popped to SelectAccountFragment and the confirmation screen is then
     * pushed into fragment_container; on failure an error dialog is shown and the form stays.
     */
    @Subscribe
    public void onSubmitOutageReportComplete(SubmitOutageReportCallback callback) {
        stopProgressDialog();
        if (!callback.hasError()) {
            logAnalyticsEvent(getString(R.string.outage_report_submit_succeeded));
            popToFragment(SelectAccountFragment.class.getName());
            pushScreen(ReportOutageConfirmationFragment.newInstance(), ReportOutageConfirmationFragment.class.getName(), R.id.fragment_container);
        } else {
            logAnalyticsEvent(getString(R.string.outage_report_submit_failed));
            SmecoDialogUtil.createErrorDialog(getActivity(), "Error", callback.getErrorMessage(), "Ok", null);
        }
    }

    @Override
    public void onTokenReceived(String token) {
        // Arrives after onResume, with null if no token could be had; the enrollments are fetched
        // for this token then.
        deviceToken = token;
        // When the fragment is not resumed, the fetch is left to onResume, which checks
        // deviceToken.
        if (isResumed()) {
            getoutageEnrollments();
        }
    }

    /**
     * The enum names double as the label text, so toggleLightsCondition and submitOutageReport
     * compare the label with toString().
     */
    private enum LightsOutState {
        YES,
        NO
    }


}
