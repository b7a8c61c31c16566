/*
 * Asks the server to recover the password for an entered username. The button runs the Saripaar
 * validator, which requires the username field to be non-empty, and only a passing validation
 * sends the request. The result arrives as a RecoverPasswordCallback on StitchServiceBus and is
 * handled while the fragment is registered between onResume and onPause; a success shows a dialog
 * and pops the screen.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.dto.callback.RecoverPasswordCallback;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.RequestFactory;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.utils.ViewUtils;
import com.caltavik.smeco.views.FormEditText;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.request.RecoverPasswordRequest;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ForgotPwUnFragment extends BaseFragment implements Validator.ValidationListener {
    @NotEmpty
            EditText username;
    Button forgotUnPwBtn;
    Validator validator;
    TextView forgotUnText;

    public static ForgotPwUnFragment newInstance() {
        return new ForgotPwUnFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_un_pw, container, false);
        // The validator scans this fragment's annotated fields, and this fragment also receives
        // the pass or fail result.
        validator = new Validator(this);
        validator.setValidationListener(this);
        username = ((FormEditText) view.findViewById(R.id.forgot_un_pw_username)).getEditText();
        forgotUnPwBtn = (Button) view.findViewById(R.id.forgot_un_pw_btn);
        forgotUnText = (TextView) view.findViewById(R.id.forgot_un_text);
        forgotUnPwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validation outcome arrives in onValidationSucceeded or onValidationFailed,
                // never as a return value here.
                validator.validate();
            }
        });
        ViewUtils.setUpPhoneNumber(getActivity(), "1-800-555-0100",
                getString(R.string.forgot_username_text), forgotUnText);
        logAnalyticsEvent(getString(R.string.reset_password_view));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StitchServiceBus.getInstance().register(this);
    }

    @Override
    public void onValidationSucceeded() {
        logAnalyticsEvent(getString(R.string.reset_password_tapped));
        makeRecoverPasswordRequest();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            EditText editText = (EditText) error.getView();
            editText.setError(error.getCollatedErrorMessage(getContext()));
        }
    }

    /**
     * Sends the typed username through SmecoStitchClient; the progress dialog stays up until the
     * bus handler stops it.
     */
    private void makeRecoverPasswordRequest() {
        getProgressDialog().show();
        StitchServiceManager manager = StitchManager.getInstance(getActivity());
        RecoverPasswordRequest request = RequestFactory.getRecoverPasswordRequest(username.getText().
                toString());
        RecoverPasswordCallback callback = new RecoverPasswordCallback(manager, getString(R.string.forgot_password_tag));
        SmecoStitchClient smecoClient = manager.getService(SmecoStitchClient.class);
        smecoClient.recoverPassword(request, callback);
    }

    /**
     * Handles the password-recovery result. A success logs, shows the success dialog and pops this
     * screen; a failure logs and shows the server's message while the form stays open.
     */
    @Subscribe
    public void onRegisterRequestComplete(RecoverPasswordCallback callback) {
        stopProgressDialog();
        if (!callback.hasError()) {
            logAnalyticsEvent(getString(R.string.reset_password_succeeded));
            SmecoDialogUtil.createOkDialog(getActivity(), "Success", getString(R.string.reset_password_success), null);
            popScreen();
        } else {
            logAnalyticsEvent(getString(R.string.reset_password_failed));
            SmecoDialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
        }
    }


}
