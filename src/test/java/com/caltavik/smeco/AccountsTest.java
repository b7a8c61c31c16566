/*
 * Robolectric tests drive the account screens through real activities and fragments. They sign in
 * through the shared base class and build one MainContainerActivity per login path with open.
 * Results are read from the views, from the fragment in R.id.fragment_container, and from the
 * UserManager singleton. Each click that posts work is followed by idling the main looper, or by
 * waitFor when a server reply must arrive first. UserManager state lasts across containers within
 * a test, so later steps see the account list as earlier steps left it.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caltavik.smeco.activity.LoginActivity;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.fragment.AccountDashBoardFragment;
import com.caltavik.smeco.fragment.AccountInfoFragment;
import com.caltavik.smeco.fragment.BillHistoryFragment;
import com.caltavik.smeco.fragment.EnergyUsageDetailsFragment;
import com.caltavik.smeco.fragment.LookUpAccountFragment;
import com.caltavik.smeco.fragment.OutageStatusFragment;
import com.caltavik.smeco.fragment.PaymentsFragment;
import com.caltavik.smeco.fragment.SelectAccountFragment;
import com.caltavik.smeco.fragment.SmecoContactsFragment;
import com.caltavik.smeco.fragment.ThankYouFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.ConfigManager;
import com.caltavik.smeco.utils.IntentFactory;
import com.caltavik.smeco.views.FormEditText;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.StitchServer;

/** Select, add and remove accounts, the guest look-up and the account dashboard, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends SmecoTestCase {

    @Test
    public void selectAccountListsTheAccountsAndATapOpensThePathsScreen() throws Exception {
        signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD);
        // paths and screens are parallel arrays: index i pairs a login path with the fragment that
        // a tap on an account must show for it. For example, PAY_BILL at index 3 expects
        // PaymentsFragment.
        LoginPath[] paths = {LoginPath.ACCOUNT_MANAGER, LoginPath.REPORT_OUTAGE, LoginPath.NOTIFICATION_PREFERENCE,
                LoginPath.PAY_BILL, LoginPath.ENERGY_USAGE};
        Class<?>[] screens = {AccountDashBoardFragment.class, OutageStatusFragment.class, SmecoContactsFragment.class,
                PaymentsFragment.class, EnergyUsageDetailsFragment.class};
        for (int i = 0; i < paths.length; i++) {
            // A fresh container is built for each path, and each one starts on the account list.
            // UserManager keeps the signed-in user's accounts across these containers.
            MainContainerActivity container = open(paths[i]);
            ListView list = container.findViewById(R.id.account_selection_list_view);
            // populateItems lays out the ListView's rows so that getChildAt in rowText finds them.
            // Without it the list has no children and rowText fails.
            shadowOf(list).populateItems();
            // The signed-in user has two accounts. Row 1 is the second, whose address has two
            // lines joined by a newline.
            assertEquals(2, list.getCount());
            assertEquals("34 Oak Ave\nSpringfield, NY 12345", rowText(list, 1, R.id.account_selection_address));
            assertEquals("$45.10", rowText(list, 1, R.id.account_selection_item_balance));

            // The tap must do two things: store the chosen account in UserManager, checked by its
            // number below, and replace the list with the path's screen.
            shadowOf(list).performItemClick(1);
            shadowOf(Looper.getMainLooper()).idle();
            // The path's name is the failure message, so a mismatch tells which path broke.
            assertEquals(paths[i].name(), screens[i], current(container).getClass());
            assertEquals("1000000002", UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        }
    }

    @Test
    public void longPressRemovesTheAccountAndRebuildsTheList() throws Exception {
        signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD);
        MainContainerActivity container = open(LoginPath.ACCOUNT_MANAGER);
        ListView list = container.findViewById(R.id.account_selection_list_view);
        shadowOf(list).populateItems();
        // The listener is called directly for position 0, the first account, with 0 for the id
        // argument.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(container.getString(R.string.delete_account_prompt), dialogMessage());
        // Confirming sends the removal, and the list is rebuilt only after the reply, so waitFor
        // polls instead of a single idle.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> list.getCount() == 1);
        // The rebuilt list has new rows, so they are laid out again. Row 0 is now the account that
        // used to be row 1.
        shadowOf(list).populateItems();
        assertEquals("34 Oak Ave\nSpringfield, NY 12345", rowText(list, 0, R.id.account_selection_address));
        // The removal also changes UserManager's list, not only the view.
        assertEquals(List.of("1000000002"), accountNumbers(UserManager.getInstance().getEnergyAccountList()));
    }

    @Test
    public void addButtonOpensTheFormUntilTenAccounts() throws Exception {
        signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD);
        MainContainerActivity container = open(LoginPath.ACCOUNT_MANAGER);
        container.findViewById(R.id.add_account_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(container) instanceof AccountInfoFragment);
        assertEquals("Add an Account", ((TextView) container.findViewById(R.id.account_info_heading)).getText().toString());

        // Five copies of the two-account list give ten entries. Duplicates do no harm here,
        // because only the count is checked against the limit.
        List<EnergyAccount> ten = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ten.addAll(UserManager.getInstance().getEnergyAccountList());
        }
        UserManager.getInstance().setEnergyAccountList(ten);
        // A new container reads the ten-entry list. The add button then shows the max-accounts
        // dialog and leaves SelectAccountFragment in place.
        MainContainerActivity full = open(LoginPath.ACCOUNT_MANAGER);
        full.findViewById(R.id.add_account_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(full.getString(R.string.max_accounts_message), dialogMessage());
        assertTrue(current(full) instanceof SelectAccountFragment);
    }

    @Test
    public void addAnAccountByNumberAndZip() throws Exception {
        signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD);
        MainContainerActivity container = open(LoginPath.ACCOUNT_MANAGER);
        container.findViewById(R.id.add_account_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Continuing with empty fields must fail validation locally: the message goes on the
        // account-number field and no request starts, so no progress dialog shows.
        container.findViewById(R.id.account_info_continue_btn).performClick();
        assertEquals(container.getString(R.string.account_info_validation_msg),
                String.valueOf(field(container, R.id.account_info_acc_number).getError()));
        assertFalse(progressShowing(container));

        // This number with ZIP 54321 matches no account, and the dialog shows the server's message
        // word for word.
        type(container.findViewById(R.id.account_info_acc_number), "1000000004");
        type(container.findViewById(R.id.account_info_acc_zip), "54321");
        container.findViewById(R.id.account_info_continue_btn).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("No account matches that number and ZIP code.", dialogMessage());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Only the ZIP is retyped; the number field keeps 1000000004 from the first try.
        type(container.findViewById(R.id.account_info_acc_zip), "12345");
        container.findViewById(R.id.account_info_continue_btn).performClick();
        waitFor(() -> current(container) instanceof ThankYouFragment);
        assertEquals(container.getString(R.string.add_account_complete),
                ((TextView) container.findViewById(R.id.thank_you_message)).getText().toString());
        container.findViewById(R.id.thank_you_done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(container) instanceof SelectAccountFragment);
        ListView list = container.findViewById(R.id.account_selection_list_view);
        // The list now has three rows, and the new account comes after the two existing ones in
        // UserManager.
        assertEquals(3, list.getCount());
        assertEquals(List.of("1000000001", "1000000002", "1000000004"),
                accountNumbers(UserManager.getInstance().getEnergyAccountList()));
    }

    @Test
    public void guestLookUpGoesToTheOutageStatusOfTheAccountFound() throws Exception {
        // This guest path has no signIn call, so no user is logged in when the look-up runs.
        LoginActivity login = guestLookUp().get();
        type(login.findViewById(R.id.account_info_acc_number), "1000000004");
        type(login.findViewById(R.id.account_info_acc_zip), "12345");
        login.findViewById(R.id.account_info_continue_btn).performClick();

        waitFor(() -> current(login) instanceof OutageStatusFragment);
        assertEquals("1000000004", UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        // The look-up stores a payment token, and the server links that token to exactly the
        // account found.
        assertEquals(List.of("1000000004"), StitchServer.paymentAccounts(UserManager.getInstance().getPaymentToken()));
        // The account is selected without signing the guest in.
        assertFalse(UserManager.getInstance().isUserLoggedIn());
    }

    @Test
    public void guestLookUpByPhoneListsSeveralAccountsOrSaysNoneMatch() throws Exception {
        ActivityController<LoginActivity> controller = guestLookUp();
        LoginActivity login = controller.get();
        // This phone and ZIP match nothing, so an error dialog shows and no payment token is
        // stored.
        type(login.findViewById(R.id.account_info_acc_phone), "212-555-9999");
        type(login.findViewById(R.id.account_info_acc_zip), "12345");
        login.findViewById(R.id.account_info_continue_btn).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(login.getString(R.string.no_accounts_found_error_msg), dialogMessage());
        assertNull(UserManager.getInstance().getPaymentToken());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The ZIP stays as typed. This phone matches two accounts, so the app shows
        // LookUpAccountFragment to choose one instead of going straight to outage status.
        type(login.findViewById(R.id.account_info_acc_phone), "212-555-1234");
        login.findViewById(R.id.account_info_continue_btn).performClick();
        waitFor(() -> current(login) instanceof LookUpAccountFragment);
        assertEquals(List.of("1000000001", "1000000002"), StitchServer.paymentAccounts(UserManager.getInstance().getPaymentToken()));

        // The list survives the activity's state being saved, as when the app goes to the background.
        Bundle saved = new Bundle();
        // pause and then saveInstanceState fill the bundle the way the system does before it may
        // destroy the activity.
        controller.pause().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel and reading it back forces every saved value through real
        // parcelling. A value that can't be parcelled, or that loses data on the way, would fail
        // here. The test's class loader resolves the app's own classes when the bundle is read.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        // A new activity, built from the same intent and set up with the restored bundle, must
        // show the two-row list again from saved state alone.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup(restored).get();
        ListView list = again.findViewById(R.id.look_up_accounts_list);
        assertEquals(2, list.getCount());

        // Tapping the second row selects account 1000000002 and opens outage status, the same as a
        // single match would.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(again) instanceof OutageStatusFragment);
        assertEquals("1000000002", UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
    }

    @Test
    public void dashboardShowsTheAccountAndItsTilesOpenTheirScreens() throws Exception {
        // disable runs before signIn, so the changed config is stored before the sign-in and the
        // dashboard run.
        disable("energyUsage", "Energy usage is being updated.");
        signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD);
        MainContainerActivity container = dashboard(0);

        assertEquals("Account #1000000001", text(container, R.id.account_header_account_no));
        assertEquals("12 Main St\nSpringfield, NY 12345", text(container, R.id.account_header_address));
        assertEquals("Active", text(container, R.id.account_header_status));
        assertEquals("$123.45", text(container, R.id.dashboard_amount_due));
        assertEquals("07/15/2025", text(container, R.id.dashboard_due_date));
        // The layout shows the amount first, then the date, under "Last payment".
        assertEquals("$98.76", text(container, R.id.dashboard_last_payment_date));
        assertEquals("Paid 06/10/2025", text(container, R.id.dashboard_last_payment_due_amount));

        // tiles and screens are parallel arrays. Payment history and pay now both lead to
        // PaymentsFragment.
        int[] tiles = {R.id.account_dashboard_bill_history, R.id.account_dashboard_payment_history,
                R.id.account_dashboard_report_outage, R.id.account_dashboard_notifi_pref, R.id.account_dashboard_pay_now};
        Class<?>[] screens = {BillHistoryFragment.class, PaymentsFragment.class, OutageStatusFragment.class,
                SmecoContactsFragment.class, PaymentsFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            container.findViewById(tiles[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], current(container).getClass());
            // Popping the back stack returns to the dashboard, so the next tile is on screen for
            // its click.
            container.getSupportFragmentManager().popBackStackImmediate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Energy usage was disabled in config, so its tile shows the configured message and the
        // dashboard stays.
        container.findViewById(R.id.account_dashboard_energy_usage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Energy usage is being updated.", dialogMessage());
        assertTrue(current(container) instanceof AccountDashBoardFragment);
    }

    @Test
    public void paperlessBoxEnrollsAndUnenrollsThisDevice() throws Exception {
        signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD);
        MainContainerActivity container = dashboard(0);
        // The device's contact has outage alerts only; the account's e-mail contact gets paperless bills.
        assertFalse(paperless(container).isChecked());
        // Checking the box sends the enrollment. No dialog after the progress dialog closes means
        // it succeeded.
        paperless(container).setChecked(true);
        waitFor(() -> !progressShowing(container));
        assertNull(dialogMessage());

        // Back to the list and to the account again: the new screen asks for this device's enrollments.
        container.getSupportFragmentManager().popBackStackImmediate();
        // tapAccount builds a new dashboard, so the box state now comes from a fresh read, not
        // from the old view.
        tapAccount(container, 0);
        assertTrue(paperless(container).isChecked());
        paperless(container).setChecked(false);
        waitFor(() -> !progressShowing(container));
        container.getSupportFragmentManager().popBackStackImmediate();
        tapAccount(container, 0);
        assertFalse(paperless(container).isChecked());
    }

    @Test
    public void paperlessOnAnAccountWithoutThisDeviceOffersToRegisterIt() throws Exception {
        signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD);
        // The account at position 1 has no contact for this device. Checking the box therefore
        // asks to register the device and unchecks the box again.
        MainContainerActivity container = dashboard(1);
        CheckBox paperless = container.findViewById(R.id.dashboard_paperless_cb);
        paperless.setChecked(true);

        waitFor(() -> dialogMessage() != null);
        assertEquals(container.getString(R.string.device_registration_prompt), dialogMessage());
        assertFalse(paperless.isChecked());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting the prompt leads to SmecoContactsFragment.
        assertTrue(current(container) instanceof SmecoContactsFragment);
    }

    /** Opens the account manager of the signed-in user and taps the account at the position. */
    private MainContainerActivity dashboard(int position) throws Exception {
        MainContainerActivity container = open(LoginPath.ACCOUNT_MANAGER);
        tapAccount(container, position);
        return container;
    }

    private static CheckBox paperless(MainContainerActivity container) {
        return container.findViewById(R.id.dashboard_paperless_cb);
    }

    /**
     * Returns false for any fragment that is not a BaseFragment, including when no fragment is
     * shown, so waitFor on its negation ends in those cases too.
     */
    private static boolean progressShowing(FragmentActivity activity) {
        Fragment fragment = current(activity);
        return fragment instanceof com.caltavik.smeco.base.BaseFragment
                && ((com.caltavik.smeco.base.BaseFragment) fragment).getProgressDialog().isShowing();
    }

    /**
     * Reads the raw test config JSON and sets disabled and disabledMessage on the named feature
     * under "features"; getJSONObject throws if either key is missing. The result is stored as a
     * string in shared preferences with commit, which writes before returning. Last,
     * ConfigManager's private static instance is set to null by reflection, so no instance built
     * before the edit stays in that field.
     */
    private static void disable(String feature, String message) throws Exception {
        JSONObject config = new JSONObject(new String(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.config_android_test).readAllBytes(), StandardCharsets.UTF_8));
        config.getJSONObject("features").getJSONObject(feature).put("disabled", true).put("disabledMessage", message);
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dalvito.android.cfgmgr", Context.MODE_PRIVATE)
                .edit().putString("TEST2_2_6", config.toString()).commit();
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The guest's way in: the sign-in screen for reporting an outage, "sign in with account information". */
    private static ActivityController<LoginActivity> guestLookUp() {
        // Starts LoginActivity for REPORT_OUTAGE and taps sign-in with account information. The
        // idle lets the form fragment attach before the controller is returned; the controller is
        // kept so a test can pause the activity and save its state.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                IntentFactory.makeLoginIntent(RuntimeEnvironment.getApplication(), LoginPath.REPORT_OUTAGE)).setup();
        controller.get().findViewById(R.id.login_sign_in_acc_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static MainContainerActivity open(LoginPath path) {
        // setup runs create, start and resume, so the container's views exist when it is returned.
        return Robolectric.buildActivity(MainContainerActivity.class,
                IntentFactory.makeContainerIntent(RuntimeEnvironment.getApplication(), path)).setup().get();
    }

    private static Fragment current(FragmentActivity activity) {
        // Returns the fragment in the container, or null if none is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        // Needs the list's rows laid out first with populateItems; otherwise getChildAt returns
        // null and this throws.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static EditText field(FragmentActivity activity, int id) {
        // The ids belong to FormEditText wrappers, and validation errors sit on the inner EditText
        // that this returns.
        return ((FormEditText) activity.findViewById(id)).getEditText();
    }
}
