/*
 * Drives the outage-reporting screens end to end under Robolectric. Each test signs in through the
 * base class, opens the container activity on the report-outage path, and picks an account from
 * its list. It then checks the status screen, the report form, the confirmation screen, the alerts
 * checkbox or the outage map. The status, reportForm and resume helpers each wait until the
 * current fragment's progress dialog closes, because every screen loads from the server off the
 * main thread. The controller and container fields hold the activity built by the latest status
 * call, so current and text always read that one.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltavik.smeco.activity.LoginActivity;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.fragment.ConfirmOutageFragment;
import com.caltavik.smeco.fragment.OutageMapFragment;
import com.caltavik.smeco.fragment.ReportOutageConfirmationFragment;
import com.caltavik.smeco.fragment.SelectAccountFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.utils.IntentFactory;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutagesTest extends SmecoTestCase {
    /**
     * Kept so that resume can pause and resume the same activity that status built.
     */
    private ActivityController<MainContainerActivity> controller;
    private MainContainerActivity container;

    @Test
    public void statusShowsAKnownOutageWithItsRestorationTimeOrTheReportButton() throws Exception {
        signIn(LoginPath.REPORT_OUTAGE, USER, PASSWORD);
        // Picking position 1 must give the known-outage layout. Position 0, used below and in the
        // other tests, gives the unknown layout with the report button instead.
        status(1);
        assertEquals(View.VISIBLE, container.findViewById(R.id.outage_report_known_layout).getVisibility());
        assertEquals(View.INVISIBLE, container.findViewById(R.id.outage_report_unknown_layout).getVisibility());
        assertEquals("34 Oak Ave" + System.lineSeparator() + "Springfield, NY 12345", text(R.id.outage_report_address));
        // The restoration time must be text that parses as a date-time still in the future. When
        // the time has passed, the screen shows a prompt instead, as the guest test checks.
        assertTrue(DateTime.parse(text(R.id.outage_report_restoration_time)).isAfterNow());

        // Back returns to the account list. Idling the main looper lets that transaction finish
        // before status builds a fresh container.
        container.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        status(0);
        assertEquals(View.VISIBLE, container.findViewById(R.id.outage_report_unknown_layout).getVisibility());
        assertEquals(View.INVISIBLE, container.findViewById(R.id.outage_report_known_layout).getVisibility());
    }

    @Test
    public void aGuestLooksUpAnAccountAndSeesItsStatusWithoutTheAlertsBox() throws Exception {
        // A guest does not sign in. The login activity is built directly on the report-outage
        // path, and the account-information button leads to a lookup by account number and ZIP
        // code.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                IntentFactory.makeLoginIntent(RuntimeEnvironment.getApplication(), LoginPath.REPORT_OUTAGE)).setup().get();
        login.findViewById(R.id.login_sign_in_acc_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(login.findViewById(R.id.account_info_acc_number), "1000000003");
        type(login.findViewById(R.id.account_info_acc_zip), "54321");
        login.findViewById(R.id.account_info_continue_btn).performClick();
        // The lookup result arrives off the main thread, so a single idle is not enough. The test
        // polls until the known layout both exists and is visible.
        waitFor(() -> login.findViewById(R.id.outage_report_known_layout) != null
                && login.findViewById(R.id.outage_report_known_layout).getVisibility() == View.VISIBLE);
        // Its restoration time has passed.
        TextView time = login.findViewById(R.id.outage_report_restoration_time);
        // This account's restoration time is in the past, so the prompt string replaces the time.
        assertEquals(login.getString(R.string.prompt_assessing_conditions), time.getText().toString());
        // The checkbox is GONE rather than INVISIBLE, so it takes no room in a guest's layout.
        assertEquals(View.GONE, login.findViewById(R.id.outage_report_sign_up_alerts).getVisibility());
    }

    @Test
    public void aReportReturnsToTheAccountsWithItsConfirmationAndTheNextStatusShowsTheOutage() throws Exception {
        // reportForm waits until the form holds exactly this token, so the token must be set
        // before the report button is tapped.
        firebaseHoldsToken("device-token-1");
        signIn(LoginPath.REPORT_OUTAGE, USER, PASSWORD);
        status(0);
        assertTrue(reportForm() instanceof ConfirmOutageFragment);
        TextView lightsOut = container.findViewById(R.id.confirm_outage_lights_out_condition);
        // The lights-out condition is a text toggle that starts at YES; one click flips it to NO.
        assertEquals("YES", lightsOut.getText().toString());
        lightsOut.performClick();
        assertEquals("NO", lightsOut.getText().toString());
        ((EditText) container.findViewById(R.id.confirm_outage_contact_phone)).setText("2125550123");
        container.findViewById(R.id.confirm_outage_done_btn).performClick();
        waitFor(() -> current() instanceof ReportOutageConfirmationFragment);
        // Two back-stack entries remain and the account list is the bottom one. That is what
        // returning to the accounts with the confirmation means here.
        assertEquals(2, container.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(SelectAccountFragment.class.getName(), container.getSupportFragmentManager().getBackStackEntryAt(0).getName());

        // The complete button finishes the whole container activity. status then builds a new one,
        // and the same account now shows the known layout because the report was recorded.
        container.findViewById(R.id.outage_report_complete_btn).performClick();
        assertTrue(container.isFinishing());
        status(0);
        assertEquals(View.VISIBLE, container.findViewById(R.id.outage_report_known_layout).getVisibility());
    }

    @Test
    public void serverErrorsShowTheirMessageAndTheStatusErrorGoesBack() throws Exception {
        firebaseHoldsToken("device-token-1");
        signIn(LoginPath.REPORT_OUTAGE, USER, PASSWORD);
        status(0);
        reportForm();
        // The server no longer has this service point on the account.
        UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().setCustomerAccount("1000000003");
        container.findViewById(R.id.confirm_outage_done_btn).performClick();
        // The dialog text is the server's own message, passed through unchanged. The form stays
        // current so the user can try again.
        waitFor(() -> "Service point SP-1001 is not on account 1000000003.".equals(dialogMessage()));
        assertEquals("Error", dialogTitle());
        assertTrue(current() instanceof ConfirmOutageFragment);

        // Clearing the recorded dialogs makes dialogTitle read the next dialog rather than the
        // error that is still on record.
        ShadowDialog.reset();
        container.getOnBackPressedDispatcher().onBackPressed();
        // Back reloads the status for the altered account, and that fails with its own titled
        // dialog. Confirming it leads back to the account list.
        waitFor(() -> "Service point not found".equals(dialogTitle()));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(current() instanceof SelectAccountFragment);
    }

    @Test
    public void theOutageAlertsBoxFollowsThisDevicesEnrollment() throws Exception {
        firebaseHoldsToken("device-token-1");
        signIn(LoginPath.REPORT_OUTAGE, USER, PASSWORD);
        BaseFragment status = status(0);
        // The box is built on each resume; once this screen has its device token it shows the
        // enrollment of this device (the stand-in's seed enrolls device-token-1 in outage alerts).
        waitFor(() -> "device-token-1".equals(ReflectionHelpers.getField(status, "deviceToken")));
        CheckBox box = container.findViewById(R.id.outage_report_sign_up_alerts);
        // The resume forces a fresh server request, so the box shows the server's enrollment
        // rather than the state left by a click.
        resume(status);
        assertTrue(box.isChecked());

        // Each click sends an enroll or unenroll request behind the progress dialog. Waiting for
        // the dialog to close and then resuming proves the change reached the server.
        box.performClick();
        waitFor(() -> !status.getProgressDialog().isShowing());
        resume(status);
        assertFalse(box.isChecked());

        box.performClick();
        waitFor(() -> !status.getProgressDialog().isShowing());
        resume(status);
        assertTrue(box.isChecked());

        // The report form's box asks once the form has its device token.
        reportForm();
        // The second click enrolled the device again, so the form's own box starts checked.
        assertTrue(((CheckBox) container.findViewById(R.id.confirm_outage_sign_up_alerts)).isChecked());
    }

    @Test
    public void theMapLinkOpensTheOutageMapWhichAsksForTheLocationWithItsRationale() throws Exception {
        signIn(LoginPath.REPORT_OUTAGE, USER, PASSWORD);
        status(1);
        TextView link = container.findViewById(R.id.outage_report_view_map_text_1);
        Spanned text = (Spanned) link.getText();
        // The test takes the first clickable span in the link text as the map link. The text that
        // span covers must be the label.
        ClickableSpan map = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("OUTAGE MAP", text.subSequence(text.getSpanStart(map), text.getSpanEnd(map)).toString());
        map.onClick(link);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = current();
        assertTrue(shown instanceof OutageMapFragment);
        WebView page = shown.getView().findViewById(R.id.webview);
        assertEquals("http://localhost:8080/outage-map/", shadowOf(page).getLastLoadedUrl());

        // Forcing the rationale flag to true makes the map show an explanation dialog before it
        // asks the system for the permission.
        shadowOf(container.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        List<Boolean> answers = new ArrayList<>();
        // Calls the page's chrome client the way the WebView would when a page asks for
        // geolocation. The callback records whether the origin was allowed.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8080",
                (origin, allow, retain) -> answers.add(allow));
        assertEquals(container.getString(R.string.location_permission_rationale), dialogMessage());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(container).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests itself, so the test delivers a grant
        // with the request's own code. The activity must pass it on to the WebView callback, which
        // must run once with allow true.
        container.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(true), answers);
    }

    /** Opens the report-outage screens and the status of the signed-in user's account at the position. */
    private BaseFragment status(int position) throws InterruptedException {
        // Each call builds a new container on the report-outage path, which opens on the account
        // list. It replaces both fields.
        controller = Robolectric.buildActivity(MainContainerActivity.class,
                IntentFactory.makeContainerIntent(RuntimeEnvironment.getApplication(), LoginPath.REPORT_OUTAGE)).setup();
        container = controller.get();
        ListView accounts = container.findViewById(R.id.account_selection_list_view);
        // The click passes a null row view and uses the position as the id, so the list's click
        // handling must not depend on the view.
        accounts.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        BaseFragment status = (BaseFragment) current();
        // The dialog closes once the account's status has come back from the server.
        waitFor(() -> !status.getProgressDialog().isShowing());
        return status;
    }

    /** Taps report; the form is returned once it has the device token Firebase holds and its enrollments. */
    private BaseFragment reportForm() throws InterruptedException {
        container.findViewById(R.id.outage_report_report_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseFragment form = (BaseFragment) current();
        // Both conditions must hold: the fragment's private deviceToken must match the token set
        // through firebaseHoldsToken, and the enrollment request must have finished. Callers that
        // set no token never satisfy this.
        waitFor(() -> "device-token-1".equals(ReflectionHelpers.getField(form, "deviceToken"))
                && !form.getProgressDialog().isShowing());
        return form;
    }

    /** The screen comes back to the front, as after another app: it asks the server again. */
    private void resume(BaseFragment screen) throws InterruptedException {
        // Pausing and then resuming runs the fragment's resume code again, which is where the
        // screen asks the server again.
        controller.pause().resume();
        waitFor(() -> !screen.getProgressDialog().isShowing());
    }

    /**
     * The fragment that is now in the container view, which is the screen on top.
     */
    private Fragment current() {
        return container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    /**
     * Reads the title view of the newest dialog by the AppCompat alert-title id. It returns null
     * when no dialog has been recorded since the last reset, or when the dialog has no title view,
     * so waitFor conditions can use equals without a null check.
     */
    private static String dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }
}
