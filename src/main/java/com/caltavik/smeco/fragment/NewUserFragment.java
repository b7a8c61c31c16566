/*
 * Lets a new user register through a seven-field form. Saripaar reads the annotated EditText
 * fields, which onCreateView fills from the inflated layout before the submit button can be
 * clicked. Tapping submit runs the validator: failures put error text on each bad field, and
 * success sends one register request through the Stitch client. The Otto subscriber handles the
 * reply, but only while the fragment is registered on the bus, between onResume and onPause. On
 * success it pops this screen and pushes a thank-you screen; on failure it shows an error dialog.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.dto.callback.RegisterAccountCallback;
import com.caltavik.smeco.dto.requests.RegisterAccountRequest;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.utils.ViewUtils;
import com.caltavik.smeco.views.FormEditText;
import com.caltavik.smeco.views.SmcButton;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmEmail;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * This class allows an unauthenticated user to register. This view presents a form whose fields in this class are
 * annotated with corresponding validation. All the input fields are required. After submitting a valid form, a
 * request is sent to register the user.
 */

public class NewUserFragment extends BaseFragment implements Validator.ValidationListener {

    Validator validator;
    @NotEmpty
    EditText username;
    @NotEmpty
    EditText firstName;
    @NotEmpty
    EditText lastName;
    @Email
    @NotEmpty
    EditText email;
    @ConfirmEmail
    @NotEmpty
    EditText confirmEmail;
    @NotEmpty
    @Password
    EditText password;
    @ConfirmPassword
    @NotEmpty
    EditText confirmPassword;
    SmcButton newUserSubmitButton;
    TextView termsAndConditionsTv;

    public static NewUserFragment newInstance() {
        return new NewUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_user, container, false);

        termsAndConditionsTv = (TextView) view.findViewById(R.id.new_user_terms_and_conditions);

        // The validator reads these fields when validate() runs, so all seven must be assigned
        // here. If any were left null, the click handler could not validate them.
        password = ((FormEditText) view.findViewById(R.id.new_user_password)).getEditText();
        confirmPassword = ((FormEditText) view.findViewById(R.id.new_user_confirm_password)).getEditText();
        username = ((FormEditText) view.findViewById(R.id.new_user_username)).getEditText();
        firstName = ((FormEditText) view.findViewById(R.id.new_user_first_name)).getEditText();
        lastName = ((FormEditText) view.findViewById(R.id.new_user_last_name)).getEditText();

        email = ((FormEditText) view.findViewById(R.id.new_user_email)).getEditText();
        confirmEmail = ((FormEditText) view.findViewById(R.id.new_user_confirm_email)).getEditText();


        // The validator is built from this fragment so that it can find the annotated fields. It
        // calls this fragment back with the result, which is why it is set up before the click
        // listener exists.
        validator = new Validator(this);
        validator.setValidationListener(this);
        newUserSubmitButton = (SmcButton) view.findViewById(R.id.new_user_register_btn);
        newUserSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();
            }
        });
        ViewUtils.setUpTermsAndConditionsText(getActivity(), getString(R.string.sign_in_terms_and_conditions), getString(R.string.sign_in_terms_and_conditions_url), termsAndConditionsTv);
        logAnalyticsEvent(getString(R.string.new_user_view));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this point a register reply is no longer delivered to onRegisterRequestComplete.
        // The progress dialog shown by makeResisterUserRequest is only stopped by that handler.
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StitchServiceBus.getInstance().register(this);
    }

    @Override
    public void onValidationSucceeded() {
        makeResisterUserRequest();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            // The cast works because every annotated field in this class is an EditText. A field
            // of another view type would throw here.
            EditText editText = (EditText) error.getView();
            String message = error.getCollatedErrorMessage(getContext());
            editText.setError(message);
        }
    }

    /**
     * Sends request to register this user using a valid {@link RegisterAccountRequest}.
     */
    private void makeResisterUserRequest() {
        getProgressDialog().show();

        // Only the username, names, email and password are copied into the request. The two
        // confirm fields exist only for validation.
        RegisterAccountRequest registerAccountRequest = new RegisterAccountRequest();
        registerAccountRequest.setUserId(username.getText().toString());
        registerAccountRequest.setFirstName(firstName.getText().toString());
        registerAccountRequest.setLastName(lastName.getText().toString());
        registerAccountRequest.setEmail(email.getText().toString());
        registerAccountRequest.setPassword(password.getText().toString());

        StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());
        // The reply reaches onRegisterRequestComplete through the Stitch bus, tagged with
        // register_account_tag.
        RegisterAccountCallback registerAccountCallback = new RegisterAccountCallback(stitchServiceManager, getString(R.string.register_account_tag));
        ((SmecoStitchClient) stitchServiceManager.getService(SmecoStitchClient.class)).registerAccount(registerAccountRequest, registerAccountCallback);
    }

    /**
     * On success the thank-you screen is shown. If the response is not successful an error dialog is shown.
     *
     * @param registerAccountCallback stitch response for the register request
     */
    @Subscribe
    public void onRegisterRequestComplete(RegisterAccountCallback registerAccountCallback) {
        // The dialog is stopped first, so it closes on both the success path and the error path.
        stopProgressDialog();
        if (registerAccountCallback.hasError()) {
            logAnalyticsEvent(getString(R.string.new_user_register_failed));
            SmecoDialogUtil.showCloseErrorDialog(getActivity(), registerAccountCallback.getErrorMessage(), null);
        } else {
            logAnalyticsEvent(getString(R.string.new_user_register_succeeded));
            // This screen is popped before the thank-you screen is pushed, so the form sits
            // beneath it no longer.
            popScreen();
            pushScreen(ThankYouFragment.newInstance(getString(R.string.create_account_complete)), ThankYouFragment.class.getName());
        }
    }
}
