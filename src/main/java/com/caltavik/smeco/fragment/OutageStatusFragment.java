/*
 * Shows the outage status of the selected account's first service point and lets a logged-in user
 * switch outage alerts on or off. onResume registers with the event bus and requests the status;
 * its result fills the known or unknown outage layout and triggers an enrollments fetch that sets
 * the alerts checkbox. Ticking or unticking the checkbox sends an add or remove enrollment
 * request, and each result arrives through a @Subscribe method. The checkbox listener is detached
 * while a request is in flight and attached again when its result is handled. The outage map links
 * open a map screen unless that feature is switched off.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltavik.notifiui.util.DeviceTokenHandler;
import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.dto.callback.AddEnrollmentCallback;
import com.caltavik.smeco.dto.requests.AddEnrollmentRequest;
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
import com.caltavik.stitchclientandroid.callbacks.GetOutageStatusCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveEnrollmentsCallback;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.caltavik.stitchclientandroid.dto.Enrollments;
import com.caltavik.stitchclientandroid.dto.OutageDetail;
import com.caltavik.stitchclientandroid.dto.ServicePoint;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.request.GetEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.GetOutageStatusRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.response.GetOutageStatusResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.otto.Subscribe;

import java.util.Map;

public class OutageStatusFragment extends BaseFragment implements View.OnClickListener, DeviceTokenHandler {

    public static final String ACCOUNT_ID_KEY = "accountIdKey";

    private SmcButton reportOutageBtn;

    private SmcButton doneBtn;

    private LinearLayout knownOutageLayout;

    private LinearLayout unknownOutageLayout;

    private TextView outageReportAddress;

    private TextView estimatedRestorationTime;

    private TextView emergenciesMsg;

    private CheckBox signUpAlertsCb;

    private TextView viewMapText_1;

    private TextView viewMapText_2;

    /**
     * Set from the outage status response rather than from the account, and passed on when
     * reporting an outage; it stays null until the first status response arrives.
     */
    private String servicePointId;

    private EnergyAccount selectedEnergyAccount;

    /**
     * The outage enrollment found in the last enrollments fetch; its ids are what
     * removeOutageEnrollment sends, so while it is null unticking only resets the box.
     */
    private Enrollment outageEnrollment;

    /**
     * Stays null until onTokenReceived runs, and is sent with the enrollment requests.
     */
    private String deviceToken;

    public static OutageStatusFragment newInstance(final String accountId) {
        final OutageStatusFragment outageStatusFragment = new OutageStatusFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_ID_KEY, accountId);
        outageStatusFragment.setArguments(bundle);
        return outageStatusFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_outage_status, container, false);

        // Asks for the device token; the fragment receives it through onTokenReceived.
        NotificationRegistrationManager.getToken(this);

        knownOutageLayout = view.findViewById(R.id.outage_report_known_layout);
        unknownOutageLayout = view.findViewById(R.id.outage_report_unknown_layout);

        doneBtn = view.findViewById(R.id.outage_report_done_btn);
        reportOutageBtn = view.findViewById(R.id.outage_report_report_btn);

        outageReportAddress = view.findViewById(R.id.outage_report_address);

        estimatedRestorationTime = view.findViewById(R.id.outage_report_restoration_time);
        emergenciesMsg = view.findViewById(R.id.outage_status_emergencies_msg);
        signUpAlertsCb = view.findViewById(R.id.outage_report_sign_up_alerts);
        viewMapText_1 = view.findViewById(R.id.outage_report_view_map_text_1);
        viewMapText_2 = view.findViewById(R.id.outage_report_view_map_text_2);

        doneBtn.setOnClickListener(this);
        reportOutageBtn.setOnClickListener(this);

        // The account comes from UserManager, not from the fragment arguments.
        selectedEnergyAccount = UserManager.getInstance().getSelectedEnergyAccount();
        final ServicePoint servicePoint = getPrimaryServicePoint(selectedEnergyAccount);
        // Without a first service point that has an address there is nothing to show, so the error
        // dialog closes the screen when dismissed.
        if (servicePoint == null || servicePoint.getAddress() == null) {
            SmecoDialogUtil.createOkDialog(getActivity(), "Error", getString(R.string.generic_error_message),
                    new SmecoDialogUtil.PositiveActionCallback() {
                        @Override
                        public void onPositiveActionClicked() {
                            popScreen();
                        }
                    });
        } else {
            outageReportAddress.setText(ViewUtils.getPrettyAddress(servicePoint.getAddress()));
            ViewUtils.setUpPhoneNumber(getActivity(), "1-800-555-0199", getString(R.string.outage_report_known_3), emergenciesMsg);
            logAnalyticsEvent(getString(R.string.outage_status_view));
        }
        return view;
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs after onCreateView each time the view is created, so both text views exist when
        // their link spans are set.
        setOutageMapClickableText(viewMapText_1);
        setOutageMapClickableText(viewMapText_2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Otto only delivers results to the @Subscribe methods while the fragment is registered,
        // so results that arrive after onPause are not handled here. The status is requested again
        // on every resume.
        StitchServiceBus.getInstance().register(this);

        final ServicePoint servicePoint = getPrimaryServicePoint(selectedEnergyAccount);
        if (servicePoint != null) {
            getOutageStatusRequest(servicePoint.getId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StitchServiceBus.getInstance().unregister(this);
    }

    private void getOutageStatusRequest(final String servicePointId) {
        getProgressDialog().show();

        final GetOutageStatusRequest getOutageStatusRequest = RequestFactory.getOutageStatusRequest(servicePointId);
        final StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());

        // The callback is built with the outage status tag from resources.
        final GetOutageStatusCallback outageStatusCallback = new GetOutageStatusCallback(stitchServiceManager, getOutageStatusTag());
        stitchServiceManager.getService(SmecoStitchClient.class).getOutageStatus(getOutageStatusRequest, outageStatusCallback);
    }

    @Subscribe
    public void onGetOutageStatusComplete(final GetOutageStatusCallback outageStatusCallback) {
        stopProgressDialog();
        if (!outageStatusCallback.hasError()) {
            // The enrollments fetch starts before the views are updated, and it also runs when no
            // outage is reported.
            getoutageEnrollments();
            updateViews(outageStatusCallback.getResponse());
        } else {
            SmecoDialogUtil.createOkDialog(getActivity(), outageStatusCallback.getErrorTitle(), outageStatusCallback.getErrorMessage(),
                    new SmecoDialogUtil.PositiveActionCallback() {
                        @Override
                        public void onPositiveActionClicked() {
                            popScreen();
                        }
                    });
        }
    }

    private void updateViews(final GetOutageStatusResponse response) {
        // Only the first outage entry is read, so the response must hold at least one.
        final OutageDetail updatedOutage = response.getOutages().get(0);
        servicePointId = updatedOutage.getServicePointId();
        // getReported returns a nullable Boolean, so null is treated the same as false and shows
        // the unknown-outage layout.
        if (updatedOutage.getReported() != null && updatedOutage.getReported()) {
            knownOutageLayout.setVisibility(LinearLayout.VISIBLE);
            unknownOutageLayout.setVisibility(LinearLayout.INVISIBLE);
            // A restoration time already in the past shows the assessing-conditions prompt
            // instead. With no restoration time the text is left as it was.
            if (updatedOutage.getEtr() != null) {
                if (updatedOutage.getEtr().isBeforeNow()) {
                    estimatedRestorationTime.setText(R.string.prompt_assessing_conditions);
                } else {
                    estimatedRestorationTime.setText(updatedOutage.getEtr().toString());
                }
            }
        } else {
            knownOutageLayout.setVisibility(LinearLayout.INVISIBLE);
            unknownOutageLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.outage_report_done_btn) {
            // Done finishes the whole host activity, not only this fragment.
            getActivity().finish();
        } else if (v.getId() == R.id.outage_report_report_btn) {
            // servicePointId is null if no status response has been handled yet.
            pushScreen(ConfirmOutageFragment.newInstance(servicePointId), ConfirmOutageFragment.class.getName(), R.id.fragment_container);
        }
    }

    private String getOutageStatusTag() {
        return getResources().getString(R.string.get_outage_status_tag);
    }

    private void getoutageEnrollments() {
        // Logged-out users do not see the alerts checkbox. A logged-in account without an account
        // summary gets an unchecked box with the listener attached, so a later tick still reaches
        // addOutageEnrollment.
        if (UserManager.getInstance().isUserLoggedIn()) {
            //show progress dialog
            getProgressDialog().show();
            //get enrollments
            if (selectedEnergyAccount != null && selectedEnergyAccount.getAccountSummary() != null) {
                final String customerAccount = selectedEnergyAccount.getAccountSummary().getCustomerAccount();

                final StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());
                final GetEnrollmentsRequest getEnrollmentsRequest = RequestFactory.getEnrollmentsRequest(customerAccount, deviceToken);
                // This callback uses the same outage status tag as the status request.
                final GetEnrollmentsCallback getEnrollmentsCallback = new GetEnrollmentsCallback(stitchServiceManager, getString(R.string.get_outage_status_tag));

                stitchServiceManager.getCommonService().getEnrollments(getEnrollmentsRequest, getEnrollmentsCallback);
            } else {
                stopProgressDialog();
                signUpAlertsCb.setChecked(false);
                signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
            }
        } else {
            signUpAlertsCb.setVisibility(CheckBox.GONE);
        }
    }

    @Subscribe
    public void onGetEnrollmentsRequestComplete(final GetEnrollmentsCallback getEnrollmentsCallback) {
        stopProgressDialog();
        if (!getEnrollmentsCallback.hasError()) {

            final String customerAccount = selectedEnergyAccount.getAccountSummary().getCustomerAccount();
            final Map<String, Enrollments> enrollmentsMap = getEnrollmentsCallback.getResponse().getEnrollments();
            // Enrollments are keyed by customer account, so only the entry for the selected
            // account is applied.
            final Enrollments enrollments = enrollmentsMap.get(customerAccount);
            setOutageSignUpStatus(enrollments);

        } else {
            //if error turn off and setup listener again
            signUpAlertsCb.setChecked(false);
            signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
        }
    }

    private void setOutageSignUpStatus(final Enrollments enrollments) {
        // Only the enrollment whose program code matches the outage key counts. A missing or
        // inactive one leaves the box unchecked.
        outageEnrollment = enrollments.getEnrollmentByProgramCode(getString(R.string.outage_key));
        if (outageEnrollment != null) {
            signUpAlertsCb.setChecked(outageEnrollment.getActive());
        } else {
            signUpAlertsCb.setChecked(false);
        }
        //setup listener
        signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
    }

    /**
     * A new listener is built each time it is attached. Because setChecked fires the listener,
     * every programmatic setChecked in this class runs while the listener is detached, so it does
     * not send another add or remove request.
     */
    private CompoundButton.OnCheckedChangeListener getCheckBoxListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    addOutageEnrollment();
                } else {
                    removeOutageEnrollment();
                }
            }
        };
    }

    private void addOutageEnrollment() {
        getProgressDialog().show();
        // Detached so that the setChecked calls in the failure paths below and in
        // onAddEnrollmentRequestComplete do not start a remove request.
        signUpAlertsCb.setOnCheckedChangeListener(null); //remove listener
        if (selectedEnergyAccount != null && selectedEnergyAccount.getAccountSummary() != null) {
            final StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());
            final AddEnrollmentRequest addEnrollmentRequest = RequestFactory.getAddEnrollmentRequest(selectedEnergyAccount.getAccountSummary().getCustomerAccount(), getString(R.string.outage_key), deviceToken);
            // The callback is built with the outage key from resources.
            final AddEnrollmentCallback addEnrollmentCallback = new AddEnrollmentCallback(stitchServiceManager, getString(R.string.outage_key));
            stitchServiceManager.getService(SmecoStitchClient.class).addEnrollment(addEnrollmentRequest, addEnrollmentCallback);
        } else {
            stopProgressDialog();
            signUpAlertsCb.setChecked(false);
            signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
        }
    }

    @Subscribe
    public void onAddEnrollmentRequestComplete(final AddEnrollmentCallback addEnrollmentCallback) {
        stopProgressDialog();
        if (!addEnrollmentCallback.hasError()) {
            // After a successful add the enrollments are fetched again, so outageEnrollment holds
            // the new record that a later untick needs for its remove request.
            signUpAlertsCb.setChecked(true);
            getoutageEnrollments();
        } else if (addEnrollmentCallback.getResponseCode() == 404) {
            //Device Is Not Registered User needs to be prompted to register or cancel
            SmecoDialogUtil.createCancelableDialog(getActivity(), getString(R.string.device_not_registered_prompt), getString(R.string.device_registration_prompt), "Register", "Cancel", new SmecoDialogUtil.PositiveActionCallback() {
                @Override
                public void onPositiveActionClicked() {
                    pushScreen(SmecoContactsFragment.createInstance(selectedEnergyAccount.getAccountSummary().getCustomerAccount()), SmecoContactsFragment.class.getName());
                }
            }, null);

            signUpAlertsCb.setChecked(false);
        } else {
            SmecoDialogUtil.showCloseErrorDialog(getActivity(), addEnrollmentCallback.getErrorMessage(), null);
            signUpAlertsCb.setChecked(false);
        }

        //setup listener again
        signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
    }

    private void removeOutageEnrollment() {
        getProgressDialog().show();
        signUpAlertsCb.setOnCheckedChangeListener(null);

        // With no known outage enrollment there is nothing to remove, so the box is only reset to
        // unchecked.
        if (outageEnrollment == null) {
            stopProgressDialog();
            signUpAlertsCb.setChecked(false);
            signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
        } else {

            final StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());
            // The request is built from the enrollment's ref id and id, and the callback from its
            // program code.
            final RemoveEnrollmentsRequest removeEnrollmentsRequest = RequestFactory.getRemoveEnrollmentRequest(outageEnrollment.getRefId(), outageEnrollment.getId());
            final RemoveEnrollmentsCallback removeEnrollmentsCallback = new RemoveEnrollmentsCallback(stitchServiceManager, outageEnrollment.getProgramCode());
            stitchServiceManager.getCommonService().removeEnrollmentsWithNotifiId(removeEnrollmentsRequest, removeEnrollmentsCallback);
        }
    }

    @Subscribe
    public void onRemoveEnrollmentRequestComplete(final RemoveEnrollmentsCallback removeEnrollmentsCallback) {
        stopProgressDialog();

        if (!removeEnrollmentsCallback.hasError()) {
            signUpAlertsCb.setChecked(false);
        } else {
            SmecoDialogUtil.showCloseErrorDialog(getActivity(), removeEnrollmentsCallback.getErrorMessage(), null);
            // A failed remove puts the tick back, so the box still matches the enrollment on the
            // server.
            signUpAlertsCb.setChecked(true);
        }
        signUpAlertsCb.setOnCheckedChangeListener(getCheckBoxListener());
    }

    private void setOutageMapClickableText(final TextView viewMapText) {
        // The resource string must be at least 32 characters long. setSpan throws
        // IndexOutOfBoundsException if an end offset is past the end of the text.
        final String outageMapText = getString(R.string.outage_report_view_map_string);
        final SpannableString clickableString = new SpannableString(outageMapText);

        //set click listener to text;
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                // The outageMap feature flag is checked on every tap, not when the span is built,
                // so a change to the flag applies to the next tap.
                if (FeatureDisabledWrapper.isFeatureDisabled("outageMap")) {
                    SmecoDialogUtil.createOkDialog(getActivity(), getString(R.string.feature_disabled_prompt), FeatureDisabledWrapper.getDisabledMessage("outageMap"), null);
                } else {
                    pushScreen(OutageMapFragment.newInstance(), OutageMapFragment.class.getName());
                }
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the ClickableSpan's other default drawing but removes the underline.
                ds.setUnderlineText(false);
            }
        };
        // fixed character range of the link inside the message
        clickableString.setSpan(clickableSpan, 22, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //set clickable text color
        clickableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.customTextColor)), 22, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        viewMapText.setText(clickableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        viewMapText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private ServicePoint getPrimaryServicePoint(final EnergyAccount energyAccount) {
        // Returns null for a null account, a null list or an empty list of service points;
        // otherwise it returns the first service point.
        if (energyAccount == null || energyAccount.getServicePoints() == null ||
                energyAccount.getServicePoints().isEmpty()) {
            return null;
        } else {
            return energyAccount.getServicePoints().get(0);
        }
    }

    @Override
    public void onTokenReceived(final String token) {
        deviceToken = token;
    }
}
