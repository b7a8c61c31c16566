package com.caltavik.smeco.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.caltavik.smeco.R;
import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.dto.callback.AuthenticateUserCallback;
import com.caltavik.smeco.model.AccountInfoNavType;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.model.UserResponse;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.LoginManagerWrapper;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.utils.ViewUtils;
import com.caltavik.smeco.views.FormEditText;
import com.caltavik.smeco.views.SmcButton;
import com.caltavik.smeco.views.TitleChevronView;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.request.AuthenticateUserRequest;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * This class lets the user log in to his account. The factory method requires a LoginPath enum which tells which
 * "source page" opened the Login fragment. The fragment implements OnClickListener and ValidationListener interfaces
 * to handle views actions and form validation respectively. Validation of the input fields is done using Saripaar.
 * After a successful login, the username and the current Stitch token are concatenated using colon as a delimiter,
 * encoded in base64 and used as the new token.
 */

public class LoginFragment extends BaseFragment implements View.OnClickListener, Validator.ValidationListener {


    /**
     * Bundle key for the LoginPath. newInstance writes it and onCreateView reads it back, so both
     * sides must use this same constant.
     */
    public static final String LOGIN_FRAGMENT_PATH_KEY = "loginViewFor";
    LoginPath loginPath;

    CheckBox saveUsernameCb;
    SmcButton signInBtn;
    TitleChevronView signIntoAccount;
    TitleChevronView signInWithAccountInfo;
    TitleChevronView newUser;
    TitleChevronView forgotUserName;
    TextView termsAndConditionsText;

    /**
     * Saripaar checks the annotated fields when validate() runs. setUpViews must therefore assign
     * these fields before the sign-in button can be clicked.
     */
    @NotEmpty
    EditText usernameEditText;

    @NotEmpty
    EditText passwordEditText;

    Validator validator;

    /**
     * This interface is implemented by the host activity to be notified when a user has been authenticated.
     */
    public interface OnUserAuthenticationListener {
        void onUserAuthentication(boolean loggedIn);
    }


    /**
     * Assigned in onAttach and used only after a successful login, to tell the host activity.
     */
    OnUserAuthenticationListener onUserAuthenticationCallback;

    /**
     * Use this factory rather than the constructor. onCreateView reads the LoginPath from the
     * arguments, and without them getArguments() returns null.
     */
    public static LoginFragment newInstance(LoginPath loginPath) {
        Bundle args = new Bundle();
        args.putSerializable(LOGIN_FRAGMENT_PATH_KEY, loginPath);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // A new Validator is created with each view. Its result comes back through
        // onValidationSucceeded or onValidationFailed on this fragment.
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Read before setUpViews, because the account-info option's visibility depends on it.
        // onClick also uses it later.
        loginPath = (LoginPath) getArguments().getSerializable(LoginFragment.LOGIN_FRAGMENT_PATH_KEY);
        setUpViews(loginPath, view);
        logAnalyticsEvent(getString(R.string.login_view));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnUserAuthenticationListener. If it does not,
            // attaching fails at once, with the activity named in the message.
            onUserAuthenticationCallback = (OnUserAuthenticationListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnUserAuthenticationListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so responses are delivered here only between onResume and
        // onPause.
        StitchServiceBus.getInstance().register(this);
        // onPause dismisses the progress dialog. If the tagged login request is still in flight on
        // return, the dialog is shown again.
        if (StitchManager.getInstance(getContext().getApplicationContext()).isServiceRequestRunning(getAuthenticateUserTag())) {
            getProgressDialog().show();
        }
        // A saved username refills the field and re-checks the box on every resume. This replaces
        // whatever was typed in that field.
        if (UserManager.getInstance().getSavedUserName() != null) {
            usernameEditText.setText(UserManager.getInstance().getSavedUserName());
            saveUsernameCb.setChecked(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StitchServiceBus.getInstance().unregister(this);
        stopProgressDialog();
    }

    /**
     * Assigns local references to views, and if the {@link LoginFragment#loginPath} is
     * {@link com.caltavik.smeco.model.LoginPath#PAY_BILL} or {@link com.caltavik.smeco.model.LoginPath#REPORT_OUTAGE},
     * the Sign in WithAccountInfo title and chevron group is shown; otherwise it is hidden.
     */

    private void setUpViews(LoginPath loginPath, View rootView) {
        usernameEditText = ((FormEditText) rootView.findViewById(R.id.login_username)).getEditText();
        passwordEditText = ((FormEditText) rootView.findViewById(R.id.login_password)).getEditText();
        saveUsernameCb = (CheckBox) rootView.findViewById(R.id.login_save_un_check_box);
        signInBtn = (SmcButton) rootView.findViewById(R.id.login_sign_in_btn);
        signIntoAccount = (TitleChevronView) rootView.findViewById(R.id.login_sign_into_account);
        signInWithAccountInfo = (TitleChevronView) rootView.findViewById(R.id.login_sign_in_acc_info);
        newUser = (TitleChevronView) rootView.findViewById(R.id.login_new_user);
        forgotUserName = (TitleChevronView) rootView.findViewById(R.id.login_forgot_un_pw);
        termsAndConditionsText = (TextView) rootView.findViewById(R.id.login_terms_and_conditions);
        // Only REPORT_OUTAGE and PAY_BILL show the account-info option. Any other path, including
        // null, hides it.
        if (loginPath == LoginPath.REPORT_OUTAGE || loginPath == LoginPath.PAY_BILL) {
            signInWithAccountInfo.setVisibility(View.VISIBLE);
        } else {
            signInWithAccountInfo.setVisibility(View.GONE);
        }

        //sets up terms and conditions TextView
        ViewUtils.setUpTermsAndConditionsText(getActivity(), getString(R.string.sign_in_terms_and_conditions), getString(R.string.sign_in_terms_and_conditions_url), termsAndConditionsText);

        signInBtn.setOnClickListener(this);
        signInWithAccountInfo.setOnClickListener(this);
        newUser.setOnClickListener(this);
        forgotUserName.setOnClickListener(this);
    }

    /**
     * Initiates validation and authentication at login, registration for a new user, account lookup for guest
     * usage, and {@link ForgotPwUnFragment} respectively.
     *
     * @param view one of the {@link LoginFragment#signInBtn}, {@link LoginFragment#newUser},
     *             {@link LoginFragment#forgotUserName}, or {@link LoginFragment#signInWithAccountInfo}
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.login_sign_in_btn:
                logAnalyticsEvent(getString(R.string.login_button_tapped));
                // Starts validation only. The login request is sent from onValidationSucceeded,
                // once both fields are non-empty.
                validator.validate();
                break;
            case R.id.login_new_user:
                logAnalyticsEvent(getString(R.string.login_new_user_selected));
                pushScreen(NewUserFragment.newInstance(), NewUserFragment.class.getName(), R.id.fragment_container);

                break;
            case R.id.login_forgot_un_pw:
                logAnalyticsEvent(getString(R.string.login_reset_password_selected));
                pushScreen(ForgotPwUnFragment.newInstance(), ForgotPwUnFragment.class.getName(), R.id.fragment_container);

                break;
            case R.id.login_sign_in_acc_info:
                logAnalyticsEvent(getString(R.string.login_soft_auth_selected));

                // Any other LoginPath does nothing here. The view is hidden for those paths
                // anyway.
                if (loginPath == LoginPath.PAY_BILL) {
                    pushScreen(UnAuthPaymentWebViewFragment.newInstance(), UnAuthPaymentWebViewFragment.class.getName());

                } else if (loginPath == LoginPath.REPORT_OUTAGE) {
                    pushScreen(AccountInfoFragment.newInstance(AccountInfoNavType.OUTAGE), AccountInfoFragment.class.getName(), R.id.fragment_container);

                }
                break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        authenticateUser();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            // The cast holds because only EditText fields carry validation annotations in this
            // class.
            EditText editText = (EditText) error.getView();
            String message = error.getCollatedErrorMessage(getContext());
            editText.setError(message);
        }
    }

    /**
     * Authenticates user through a Stitch request with a username and password. The {@link LoginFragment#getAuthenticateUserTag()}
     * tags the stitch request, and the response is handled in
     * {@link LoginFragment#onAuthenticateUserResponse(AuthenticateUserCallback)}
     */
    private void authenticateUser() {
        // Dismissed in onAuthenticateUserResponse on both success and failure, or in onPause.
        getProgressDialog().show();

        StitchServiceManager stitchServiceManager = StitchManager.getInstance(getActivity());

        String orgId = SmecoApp.getOrgId();

        AuthenticateUserRequest authenticateUserRequest = new AuthenticateUserRequest(orgId, usernameEditText.getText().toString(), passwordEditText.getText().toString());

        // This tag is the one onResume passes to isServiceRequestRunning to detect a login still
        // in flight.
        AuthenticateUserCallback authenticateUserCallback = new AuthenticateUserCallback(stitchServiceManager, getAuthenticateUserTag());

        ((SmecoStitchClient) stitchServiceManager.getService(SmecoStitchClient.class)).authenticateUser(authenticateUserRequest, authenticateUserCallback);

        StitchManager.getInstance(getActivity()).addActiveRequest(authenticateUserCallback);
    }

    /**
     * Handles the response for {@link LoginFragment#authenticateUser()} request. After getting a successful response,
     * the username is saved (or cleared) according to the checkbox, and the token and login state are stored in
     * {@link UserManager}. If the response was not successful, a corresponding error message will be shown.
     * <p>
     * A successful response also includes the list of energy accounts, which is set in {@link UserManager}.
     *
     * @param authenticateUserCallback Stitch response handler for {@link LoginFragment#authenticateUser()}
     */
    @Subscribe
    public void onAuthenticateUserResponse(AuthenticateUserCallback authenticateUserCallback) {
        // Dismissed first so the error dialog, or the host's navigation, is not covered.
        stopProgressDialog();
        if (!authenticateUserCallback.hasError()) {
            logAnalyticsEvent(getResources().getString(R.string.login_success));

            // Read from the field when the response arrives, not from the request that was sent.
            String username = usernameEditText.getText().toString();
            if (saveUsernameCb.isChecked()) {
                UserManager.getInstance().saveUserName(username);
            } else {
                UserManager.getInstance().clearSavedUserId();
            }

            // Must run before setToken, because the encoding wraps the token StitchManager
            // currently holds. Example: username "ab" and token "cd" give "ab:cd", which becomes
            // "YWI6Y2Q=". The result replaces the token in both StitchManager and UserManager.
            String encodedToken = encodeToB64(username, StitchManager.getInstance(getActivity()).getToken());
            StitchManager.getInstance(getActivity()).setToken(encodedToken);
            UserManager.getInstance().setUserAuthToken(encodedToken);

            LoginManagerWrapper.getInstance().login();
            UserManager.getInstance().setUserLoggedIn(true);

            UserManager.getInstance().setLoggedInUserId(username);
            // The response must be a UserResponse for this cast. The payment and web tokens come
            // from the same response.
            UserManager.getInstance().setEnergyAccountList(((UserResponse) authenticateUserCallback.getResponse()).getEnergyAccounts());
            UserManager.getInstance().setPaymentToken(authenticateUserCallback.getResponse().getPaymentToken());
            // The web token is stored here. Later account requests send it as the "webToken"
            // header.
            UserManager.getInstance().setWebToken(authenticateUserCallback.getResponse().getToken());
            // Called last, so the host sees login state, token and accounts already stored in
            // UserManager.
            onUserAuthenticationCallback.onUserAuthentication(true);
        } else {
            logAnalyticsEvent(getResources().getString(R.string.login_failed));
            UserManager.getInstance().setUserLoggedIn(false);
            String message;
            // Only HTTP 401 clears the password and uses the local invalid-credentials text. Every
            // other failure shows the message from the callback.
            if (authenticateUserCallback.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                message = getString(R.string.invalid_credentials_msg);
                passwordEditText.setText("");
            } else {
                message = authenticateUserCallback.getErrorMessage();
            }
            SmecoDialogUtil.createOkDialog(getActivity(), "Error", message, null);
        }
    }

    private String getAuthenticateUserTag() {
        return getResources().getString(R.string.validating_user_tag);
    }

    /**
     * The user name and the token will be concatenated using colon as a delimiter and this will be encoded as a
     * base64 string without line wrapping.
     *
     * @param userName user name
     * @param password the current token
     * @return base64 string
     */
    private String encodeToB64(String userName, String password) {
        // Neither part is escaped. A colon inside the username means the first colon no longer
        // marks where the token begins.
        String token = userName + ":" + password;

        byte[] data = null;
        try {
            // Every Java platform must support UTF-8, so the catch branch is not expected to run.
            data = token.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP yields one line with no line breaks and no trailing newline, unlike the default
        // flags.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
