/*
 * Drives the sign-in screen (LoginActivity) and the screens around it under Robolectric, tapping
 * through them as a user would, against the local servers that SmecoTestCase starts and resets
 * before each test. Each test builds activities, fills FormEditText fields through type and clicks
 * buttons. It then either idles the main looper once or polls with waitFor until StitchServer's
 * answer, which arrives on another thread, has been handled. Session state is read from the
 * UserManager singleton, which SmecoTestCase drops after each test. Every sign-out path ends in
 * assertSignedOut, which also opens the home screen from the returned intent and checks its
 * header.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.caltavik.smeco.activity.LoginActivity;
import com.caltavik.smeco.activity.MainActivity;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.fragment.ForgotPwUnFragment;
import com.caltavik.smeco.fragment.LoginFragment;
import com.caltavik.smeco.fragment.NewUserFragment;
import com.caltavik.smeco.fragment.ThankYouFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.ConfigManager;
import com.caltavik.smeco.utils.IntentFactory;
import com.caltavik.smeco.utils.LoginManagerWrapper;
import com.caltavik.smeco.views.FormEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import stubs.StitchServer;

/** Sign in, sign out, forgot password and new user, from the sign-in screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SmecoTestCase {

    @Test
    public void rightPasswordSignsInStoresTheAccountsAndOpensThePath() throws Exception {
        // signIn hands back the intent the login activity started after it finished, so the test
        // can check where the user is sent next.
        Intent next = signIn(LoginPath.PAY_BILL, USER, PASSWORD);

        // The path given to the login intent travels on to MainContainerActivity under the
        // "MainContainerPath" extra, so the container knows which flow to open.
        assertEquals(MainContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginPath.PAY_BILL, next.getSerializableExtra("MainContainerPath"));
        UserManager user = UserManager.getInstance();
        assertTrue(user.isUserLoggedIn());
        assertEquals(USER, user.getLoggedInUserId());
        // accountNumbers maps each EnergyAccount to its customer account number, in list order, so
        // this checks both which accounts were stored and their order.
        assertEquals(List.of("1000000001", "1000000002"), accountNumbers(user.getEnergyAccountList()));
        // The payment token kept by UserManager is looked up on StitchServer, which must map it to
        // the same two accounts.
        assertEquals(List.of("1000000001", "1000000002"), StitchServer.paymentAccounts(user.getPaymentToken()));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentialsAndClearsThePassword() throws Exception {
        LoginActivity login = openLogin(LoginPath.ACCOUNT_MANAGER);
        type(login.findViewById(R.id.login_username), USER);
        type(login.findViewById(R.id.login_password), "Rainy-Day-42");
        login.findViewById(R.id.login_sign_in_btn).performClick();

        // The progress dialog has no message, so dialogMessage stays null until the error dialog
        // is showing; waitFor keeps idling until then.
        waitFor(() -> dialogMessage() != null);
        assertEquals(login.getString(R.string.invalid_credentials_msg), dialogMessage());
        // After a refused attempt the password field is emptied but the user name is kept.
        assertEquals("", field(login, R.id.login_password).getText().toString());
        assertFalse(UserManager.getInstance().isUserLoggedIn());
        // The login screen stays open so the user can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyFieldShowsTheFormMessageAndSendsNothing() throws Exception {
        LoginActivity login = openLogin(LoginPath.ACCOUNT_MANAGER);
        type(login.findViewById(R.id.login_username), USER);
        login.findViewById(R.id.login_sign_in_btn).performClick();
        // No request is involved, so idling the looper once is enough for validation to run.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the empty password gets the required-field error; the filled user name has none.
        assertEquals("This field is required", String.valueOf(field(login, R.id.login_password).getError()));
        assertNull(field(login, R.id.login_username).getError());
        // No request went out: sending one shows the progress dialog first.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedUserNameRefillsTheFieldNextTime() throws Exception {
        LoginActivity login = openLogin(LoginPath.ACCOUNT_MANAGER);
        type(login.findViewById(R.id.login_username), USER);
        type(login.findViewById(R.id.login_password), PASSWORD);
        ((CheckBox) login.findViewById(R.id.login_save_un_check_box)).setChecked(true);
        login.findViewById(R.id.login_sign_in_btn).performClick();
        // The screen finishes only after a successful sign-in, so waiting for isFinishing waits
        // for the server's answer.
        waitFor(login::isFinishing);

        // A fresh LoginActivity reads the saved name back and shows the box ticked.
        LoginActivity again = openLogin(LoginPath.ACCOUNT_MANAGER);
        assertEquals(USER, field(again, R.id.login_username).getText().toString());
        CheckBox save = again.findViewById(R.id.login_save_un_check_box);
        assertTrue(save.isChecked());

        // Signing in with the box cleared forgets the name.
        type(again.findViewById(R.id.login_password), PASSWORD);
        // Clearing the box on the next sign-in must erase the saved name, not just leave it
        // unused.
        save.setChecked(false);
        again.findViewById(R.id.login_sign_in_btn).performClick();
        waitFor(again::isFinishing);
        // A third login screen opens with an empty user name field.
        assertEquals("", field(openLogin(LoginPath.ACCOUNT_MANAGER), R.id.login_username).getText().toString());
    }

    @Test
    public void signOutFromTheDrawerClearsTheSessionAndShowsHomeSignedOut() throws Exception {
        // The sign-in intent is passed straight to buildActivity, so the container starts with the
        // same extras it gets after a real sign-in.
        MainContainerActivity container = Robolectric.buildActivity(MainContainerActivity.class,
                signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD)).setup().get();
        DrawerLayout drawer = container.findViewById(R.id.nav_drawer_layout);
        // Passing false opens the drawer without animation, so the logout button in its header can
        // be clicked at once.
        drawer.openDrawer(GravityCompat.START, false);
        container.findViewById(R.id.nav_header_logout_btn).performClick();
        // Closing the drawer and then idling lets whatever the logout click queued on the main
        // looper run before the checks.
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Here the home screen is started by the container, so the intent is read from the
        // container's shadow.
        assertSignedOut(shadowOf(container).getNextStartedActivity());
    }

    @Test
    public void aRefusedSessionSignsOutTheSameWay() throws Exception {
        MainContainerActivity container = Robolectric.buildActivity(MainContainerActivity.class,
                signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD)).setup().get();
        // The server forgets the session, so the next signed-in call is refused with 401.
        StitchServer.reset();
        // A long press on the first account opens a dialog whose positive button sends a signed-in
        // request, which the reset server now refuses.
        ListView list = container.findViewById(R.id.account_selection_list_view);
        // populateItems makes the ListView create its child views, so getChildAt(0) returns a view
        // to press.
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> !UserManager.getInstance().isUserLoggedIn());
        // Here the home intent is read from the application's shadow rather than the container's.
        assertSignedOut(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void comingBackAfterTheInactivityThresholdSignsOut() throws Exception {
        ActivityController<MainContainerActivity> container = Robolectric.buildActivity(MainContainerActivity.class,
                signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD)).setup();
        // The threshold is read from the configuration ConfigManager loads, so the test follows
        // whatever value it holds instead of a fixed number.
        Duration threshold = Duration.ofMinutes(ConfigManager.getInstance((SmecoApp) RuntimeEnvironment.getApplication())
                .getConfig().getInactivityThresholdInMinutes());
        // Pausing, moving the clock and resuming mimics leaving the app. With a 20-minute
        // threshold, 19 minutes away keeps the session and 21 minutes away ends it.
        container.pause();
        ShadowSystemClock.advanceBy(threshold.minusMinutes(1));
        container.resume();
        assertTrue(UserManager.getInstance().isUserLoggedIn());

        container.pause();
        ShadowSystemClock.advanceBy(threshold.plusMinutes(1));
        container.resume();
        assertSignedOut(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void afterAProcessRestartTheStoredLastActivityDecides() throws Exception {
        // Only the session state matters here, so the returned intent is ignored.
        signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD);
        Duration threshold = Duration.ofMinutes(ConfigManager.getInstance((SmecoApp) RuntimeEnvironment.getApplication())
                .getConfig().getInactivityThresholdInMinutes());
        UserManager user = UserManager.getInstance();
        // A new process has no LoginManager yet; only the stored stamp knows the last activity.
        LoginManagerWrapper.loginManager = null;
        // The stamp is stored as a string of epoch milliseconds, placed one minute inside the
        // threshold.
        user.setLoggedInTime(String.valueOf(System.currentTimeMillis() - threshold.minusMinutes(1).toMillis()));
        // Setting up MainActivity makes the app decide on the session from the stored stamp alone.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(user.isUserLoggedIn());

        // The login manager is cleared again, so the second start also has only the stamp to go
        // on.
        LoginManagerWrapper.loginManager = null;
        user.setLoggedInTime(String.valueOf(System.currentTimeMillis() - threshold.plusMinutes(1).toMillis()));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSignedOut(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsSuccessOrTheServersError() throws Exception {
        LoginActivity login = openLogin(LoginPath.ACCOUNT_MANAGER);
        // The link swaps in ForgotPwUnFragment; idling commits that fragment transaction before
        // its fields are looked up.
        login.findViewById(R.id.login_forgot_un_pw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(login.findViewById(R.id.forgot_un_pw_username), "nobody");
        login.findViewById(R.id.forgot_un_pw_btn).performClick();
        waitFor(() -> dialogMessage() != null);
        // The server's error text is shown as is, and the screen stays on the recovery form.
        assertEquals("No user was found with that user name or e-mail.", dialogMessage());
        assertTrue(current(login) instanceof ForgotPwUnFragment);

        // Dismissing the error dialog makes dialogMessage return null until the next dialog shows,
        // so the wait below sees only the new answer.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The same field accepts an e-mail address instead of a user name.
        type(login.findViewById(R.id.forgot_un_pw_username), "john.smith@example.com");
        login.findViewById(R.id.forgot_un_pw_btn).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(login.getString(R.string.reset_password_success), dialogMessage());
        // On success the screen returns to LoginFragment beneath the success dialog.
        assertTrue(current(login) instanceof LoginFragment);
    }

    @Test
    public void newUserRegistersOrShowsTheServersError() throws Exception {
        LoginActivity login = openLogin(LoginPath.ACCOUNT_MANAGER);
        login.findViewById(R.id.login_new_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // USER is already taken on the server, so the first attempt must fail with the server's
        // message naming it.
        type(login.findViewById(R.id.new_user_username), USER);
        type(login.findViewById(R.id.new_user_first_name), "Jane");
        type(login.findViewById(R.id.new_user_last_name), "Smith");
        type(login.findViewById(R.id.new_user_email), "jane.smith@example.com");
        type(login.findViewById(R.id.new_user_confirm_email), "jane.smith@example.com");
        type(login.findViewById(R.id.new_user_password), "Green-Hill-3");
        type(login.findViewById(R.id.new_user_confirm_password), "Green-Hill-3");
        login.findViewById(R.id.new_user_register_btn).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("The user name jsmith is already taken.", dialogMessage());

        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only the user name changes; the other fields keep the values typed above.
        type(login.findViewById(R.id.new_user_username), "jane");
        login.findViewById(R.id.new_user_register_btn).performClick();
        // Success shows a thank-you fragment rather than a dialog, so the wait watches the
        // fragment container.
        waitFor(() -> current(login) instanceof ThankYouFragment);
        assertEquals(login.getString(R.string.create_account_complete),
                ((TextView) login.findViewById(R.id.thank_you_message)).getText().toString());
        // Signing in with the new name and password proves the account exists on the server.
        assertEquals(MainContainerActivity.class.getName(),
                signIn(LoginPath.ACCOUNT_MANAGER, "jane", "Green-Hill-3").getComponent().getClassName());
    }

    @Test
    public void newUserFormChecksEachField() throws Exception {
        LoginActivity login = openLogin(LoginPath.ACCOUNT_MANAGER);
        login.findViewById(R.id.login_new_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each entry is meant to trip one rule: the names are left empty, the e-mail is rejected,
        // the confirmation e-mail differs, the password is rejected and its confirmation differs
        // only in case.
        type(login.findViewById(R.id.new_user_username), "jane");
        type(login.findViewById(R.id.new_user_email), "jane.smith@example");
        type(login.findViewById(R.id.new_user_confirm_email), "jane@example.com");
        type(login.findViewById(R.id.new_user_password), "short");
        type(login.findViewById(R.id.new_user_confirm_password), "Short");
        login.findViewById(R.id.new_user_register_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The user name is the only valid field, so it alone has no error.
        assertNull(field(login, R.id.new_user_username).getError());
        assertEquals("This field is required", String.valueOf(field(login, R.id.new_user_first_name).getError()));
        assertEquals("This field is required", String.valueOf(field(login, R.id.new_user_last_name).getError()));
        assertEquals("Invalid email", String.valueOf(field(login, R.id.new_user_email).getError()));
        assertEquals("Emails don't match", String.valueOf(field(login, R.id.new_user_confirm_email).getError()));
        assertEquals("Invalid password", String.valueOf(field(login, R.id.new_user_password).getError()));
        assertEquals("Passwords don't match", String.valueOf(field(login, R.id.new_user_confirm_password).getError()));
        assertTrue(current(login) instanceof NewUserFragment);
        // No dialog shows, because nothing was sent to the server.
        assertNull(dialogMessage());
    }

    /**
     * Checks that every part of the session in UserManager is cleared, that the intent targets
     * MainActivity, and that the opened home screen shows the account-manager button and hides
     * logout.
     */
    private static void assertSignedOut(Intent home) {
        UserManager user = UserManager.getInstance();
        assertFalse(user.isUserLoggedIn());
        assertNull(user.getLoggedInUserId());
        assertNull(user.getEnergyAccountList());
        assertNull(user.getUserAuthToken());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_header_account_manager_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nav_header_logout_btn).getVisibility());
    }

    /**
     * Builds the sign-in screen from the same intent the app makes through IntentFactory; setup
     * runs it through create, start and resume.
     */
    private static LoginActivity openLogin(LoginPath path) {
        return Robolectric.buildActivity(LoginActivity.class,
                IntentFactory.makeLoginIntent(RuntimeEnvironment.getApplication(), path)).setup().get();
    }

    /**
     * FormEditText wraps an EditText, and both the text and the validation error sit on that inner
     * field.
     */
    private static EditText field(Activity activity, int id) {
        return ((FormEditText) activity.findViewById(id)).getEditText();
    }

    /**
     * The fragment the login activity currently shows in its container.
     */
    private static Fragment current(LoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
