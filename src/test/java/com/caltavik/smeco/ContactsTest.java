/*
 * Drives the notification-preferences flow under Robolectric: each test signs in on that path,
 * builds a fresh container activity, picks the first account and lands on the contacts screen. The
 * container field is set by openContacts and read by every instance helper, so openContacts has to
 * run first in each test. Helpers read state only from views that are actually laid out. rows
 * flattens the contact list into header strings and title|subtitle pairs, and alertTypes flattens
 * a preference list into title:checked pairs. Asynchronous work is waited out either with waitFor
 * conditions or by idling the main looper before a view lookup.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.fragment.AddContactFragment;
import com.caltavik.notifiui.fragment.ContactDetailsFragment;
import com.caltavik.notifiui.fragment.ProgramSettingsFragment;
import com.caltavik.sdkcore.ui.listener.OnClickListenerThrottled;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.fragment.SmecoContactsFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.google.android.material.tabs.TabLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Notification preferences of an account: its contacts, adding one, a contact's details and alert types. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContactsTest extends SmecoTestCase {
    /**
     * Replaced by openContacts in each test and null before it runs, so helpers that dereference
     * it cannot be used earlier.
     */
    private MainContainerActivity container;

    @Test
    public void contactsByChannelAndThisDeviceRegisters() throws Exception {
        // Called before openContacts; the waitFor on the fragment's thisDeviceToken field below
        // checks that this same value reached the screen.
        firebaseHoldsToken("device-token-9");
        SmecoContactsFragment contacts = openContacts();
        // Headers and contacts come in list order, and each subtitle is the masked form the list
        // shows, not the stored address or number.
        assertEquals(List.of("Android Devices", "John's phone|Android device", "Text Messages", "Mobile text|(***) ***-1234",
                "Email", "Home e-mail|jo...th@ex...om"), rows());
        // An unverified contact carries its dot; a verified one none.
        assertNotNull(dot("Mobile text"));
        assertNull(dot("Home e-mail"));

        // The private field is read by reflection because the token arrives asynchronously, and
        // the register prompt is only checked once it has arrived.
        waitFor(() -> "device-token-9".equals(ReflectionHelpers.getField(contacts, "thisDeviceToken")));
        View register = container.findViewById(R.id.register_device_layout);
        assertEquals(View.VISIBLE, register.getVisibility());
        // The register button only opens a confirmation dialog; registration goes ahead from that
        // dialog's positive button.
        container.findViewById(R.id.register_device_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the prompt to hide lets the refreshed list settle. The new device is then
        // the third row, right under the existing Android device, titled with the device name
        // Robolectric reports.
        waitFor(() -> register.getVisibility() == View.GONE);
        assertEquals("robolectric|This device", rows().get(2));
        assertNotNull(dot("robolectric"));
    }

    @Test
    public void withoutATokenFromFirebaseThisDeviceIsNotRegistered() throws Exception {
        openContacts();
        // Firebase runs offline and its token request fails, so the registration names no device.
        container.findViewById(R.id.register_device_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure is reported as a dialog message rather than as a field error.
        waitFor(() -> "A channel and an address or number are required.".equals(dialogMessage()));
        assertEquals(View.VISIBLE, container.findViewById(R.id.register_device_layout).getVisibility());
        // Six rows is three headers plus three contacts, the same list as before the attempt.
        assertEquals(6, rows().size());
    }

    @Test
    public void aContactSwipedOpenIsDeleted() throws Exception {
        openContacts();
        ((SwipeLayout) row("Mobile text").findViewById(R.id.recyclerview_swipe)).open(false);
        row("Mobile text").findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the only text-message contact also drops the Text Messages header, so the list
        // goes from six rows to four.
        waitFor(() -> rows().size() == 4);
        assertEquals(List.of("Android Devices", "John's phone|Android device", "Email", "Home e-mail|jo...th@ex...om"), rows());
    }

    @Test
    public void aContactAddedOnItsTabJoinsTheList() throws Exception {
        openContacts();
        container.findViewById(R.id.add_contact_btn).performClick();
        // Idling lets the add-contact fragment transaction commit before its tab layout is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = container.findViewById(R.id.add_contact_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(List.of("Text", "Email", "Voice"), titles);

        // Tab 1 is Email; addContactPage finds the page by the channel type in its arguments, not
        // by its position.
        tabs.getTabAt(1).select();
        View page = addContactPage("E_MAIL");
        assertEquals("Email address", ((TextView) page.findViewById(R.id.contact_type_hint)).getText().toString());
        EditText address = page.findViewById(R.id.add_contact_contact_details);
        ((EditText) page.findViewById(R.id.add_contact_name)).setText("Work e-mail");
        ((CompoundButton) page.findViewById(R.id.add_accept_terms_sw)).setChecked(true);
        // An address without a domain keeps the save from going through and puts the error on the
        // field itself.
        address.setText("john.smith@");
        page.findViewById(R.id.add_save_btn).performClick();
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        assertEquals("Please enter a valid email address.", String.valueOf(address.getError()));

        address.setText("john@work.example.com");
        page.findViewById(R.id.add_save_btn).performClick();
        // After a valid save the list screen comes back; the null check covers the moment before
        // its view exists again.
        waitFor(() -> container.findViewById(R.id.contacts_list) != null && rows().contains("Work e-mail|j...@wo...om"));
        // The newly added contact is unverified, so it carries the dot.
        assertNotNull(dot("Work e-mail"));
    }

    @Test
    public void addingChecksPhoneNumbersTermsAndDuplicates() throws Exception {
        openContacts();
        container.findViewById(R.id.add_contact_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No tab is selected here; the SMS page is found by its channel type.
        View page = addContactPage("SMS");
        EditText number = page.findViewById(R.id.add_contact_contact_details);
        ((EditText) page.findViewById(R.id.add_contact_name)).setText("Cabin phone");
        number.setText("5185550123");
        // The field formats digits as they are typed: the ten digits 5185550123 become (518)
        // 555-0123.
        assertEquals("(518) 555-0123", number.getText().toString());
        page.findViewById(R.id.add_save_btn).performClick();
        // With the terms switch off, even a well-formed number is refused with a dialog about the
        // terms.
        assertEquals("Please accept the Terms of Use to continue.", dialogMessage());

        ((CompoundButton) page.findViewById(R.id.add_accept_terms_sw)).setChecked(true);
        number.setText("555-12");
        page.findViewById(R.id.add_save_btn).performClick();
        // Separators are stripped before validation, so 555-12 is reported as 55512, which has
        // five digits where ten are needed.
        assertEquals("55512 is not a valid 10-digit phone number.", dialogMessage());
        number.setText("");
        page.findViewById(R.id.add_save_btn).performClick();
        // An empty field is reported on the field itself rather than in a dialog.
        assertEquals("Please enter a phone number.", String.valueOf(number.getError()));

        // The account has this number already (the list is cached by the contacts screen).
        number.setText("212-555-1234");
        // This number's last four digits match the masked Mobile text contact, (***) ***-1234.
        page.findViewById(R.id.add_save_btn).performClick();
        assertEquals("A contact with this phone number already exists.", dialogMessage());
    }

    @Test
    public void aContactsDetailsAreUpdatedAndTheContactDeleted() throws Exception {
        openContacts();
        View details = openContact("Home e-mail", 0);
        // Home e-mail is verified, so the unverified banner stays hidden.
        assertEquals(View.GONE, container.findViewById(R.id.unverified_banner).getVisibility());
        EditText nickname = details.findViewById(R.id.contact_title);
        CompoundButton doNotDisturb = details.findViewById(R.id.contact_details_switch_dnd);
        assertEquals("Home e-mail", nickname.getText().toString());
        assertEquals(true, doNotDisturb.isChecked());
        // The stored do-not-disturb window is shown in 12-hour form, from 10:00 PM to 07:00 AM.
        assertEquals("10:00 PM-07:00 AM", ((TextView) details.findViewById(R.id.contact_details_dnd_from)).getText()
                + "-" + ((TextView) details.findViewById(R.id.contact_details_dnd_to)).getText());
        nickname.setText("Office e-mail");
        details.findViewById(R.id.contact_details_dnd_from).performClick();
        TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime(23, 30) and the positive button set the start to 11:30 PM; the end time is
        // left as it was.
        from.updateTime(23, 30);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The update button throttles clicks, so tap moves the clock on far enough for this click
        // to be let through.
        tap(details.findViewById(R.id.update_contact_btn));
        waitFor(() -> container.findViewById(R.id.contacts_list) != null && rows().contains("Office e-mail|jo...th@ex...om"));

        // Reopening the renamed contact shows that the new start time was saved and the end time
        // kept.
        details = openContact("Office e-mail", 0);
        assertEquals("11:30 PM-07:00 AM", ((TextView) details.findViewById(R.id.contact_details_dnd_from)).getText()
                + "-" + ((TextView) details.findViewById(R.id.contact_details_dnd_to)).getText());
        tap(details.findViewById(R.id.delete_contact_btn));
        assertEquals("Delete Office e-mail? Alerts will no longer be sent to this contact.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the only e-mail contact drops the Email header as well, leaving four rows.
        waitFor(() -> container.findViewById(R.id.contacts_list) != null && rows().size() == 4);
        assertEquals(List.of("Android Devices", "John's phone|Android device", "Text Messages", "Mobile text|(***) ***-1234"), rows());
    }

    @Test
    public void alertTypesEnrollAndAProgramWithVariablesIsSetFirst() throws Exception {
        openContacts();
        View alertTypes = openContact("Mobile text", 1);
        TextView banner = container.findViewById(R.id.unverified_banner);
        // Mobile text is the unverified contact, so its details carry the banner.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("This mobile number has not been verified yet. Reply to the text message sent to it.", banner.getText().toString());
        // Paperless billing is hidden for text messages by the notification configuration.
        assertEquals(List.of("Outage alerts:false", "Payment reminder:false", "Payment received:false"), alertTypes(alertTypes));

        alertTypeSwitch(alertTypes, "Outage alerts").performClick();
        // Outage alerts enrolls straight from its switch. Waiting on the OUTAGE request keeps the
        // next switch from being tapped while it runs.
        waitForEnrollment(alertTypes, "OUTAGE");
        alertTypeSwitch(alertTypes, "Payment reminder").performClick();
        // Payment reminder has program variables, so its switch opens the program settings screen
        // in place of the pager instead of enrolling at once.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(ProgramSettingsFragment.class, settings.getClass());
        RecyclerView variables = settings.getView().findViewById(R.id.list);
        assertEquals("Remind me", ((TextView) variables.getChildAt(0).findViewById(R.id.fieldName)).getText().toString());
        // The first variable row shows its value before anything is changed.
        assertEquals("3 days before", ((TextView) variables.getChildAt(0).findViewById(R.id.value)).getText().toString());
        settings.getView().findViewById(R.id.save).performClick();
        // Saving returns to the pager, which is looked up again because the earlier page view
        // belonged to the pager that was replaced.
        alertTypes = openPage(1);
        waitForEnrollment(alertTypes, "PAYMENT_REMINDER");
        assertEquals(true, alertTypeSwitch(alertTypes, "Payment reminder").isShown());
        assertEquals(List.of("Outage alerts:true", "Payment reminder:true", "Payment received:false"), alertTypes(alertTypes));
        container.getOnBackPressedDispatcher().onBackPressed();
        // Nothing was deleted, so the list shows all six rows again.
        waitFor(() -> container.findViewById(R.id.contacts_list) != null && rows().size() == 6);

        alertTypes = openContact("Mobile text", 1);
        // Reopening the contact reads both enrollments back from the list.
        assertEquals(List.of("Outage alerts:true", "Payment reminder:true", "Payment received:false"), alertTypes(alertTypes));
        alertTypeSwitch(alertTypes, "Outage alerts").performClick();
        // Turning Outage alerts off sends a request under the same OUTAGE code; the next reopen
        // shows only Payment reminder still on.
        waitForEnrollment(alertTypes, "OUTAGE");
        container.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> container.findViewById(R.id.contacts_list) != null && rows().size() == 6);
        alertTypes = openContact("Mobile text", 1);
        assertEquals(List.of("Outage alerts:false", "Payment reminder:true", "Payment received:false"), alertTypes(alertTypes));
    }

    /** Taps a contact and returns the page of its details pager: 0 details, 1 alert types. */
    private View openContact(String title, int page) throws ReflectiveOperationException {
        // The contact row's click is throttled, so tap is used.
        tap(row(title).findViewById(R.id.contact_container_view));
        return openPage(page);
    }

    /** Selects a tab of the details pager and returns its page. */
    private View openPage(int page) {
        // Idling lets the pager fragment and its children be created before the tab is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) container.findViewById(R.id.contact_details_tabs)).getTabAt(page).select();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pager = container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment child : pager.getChildFragmentManager().getFragments()) {
            // Page 0 matches the ContactDetailsFragment child. Any other page number returns the
            // first child that is not one, which is how page 1 finds the alert types.
            if ((page == 0) == (child instanceof ContactDetailsFragment)) {
                return child.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * A tap on a button that lets one tap through per half second, process-wide. Each test's clock
     * starts again, so the clock moves on past the last tap let through.
     */
    private static void tap(View view) throws ReflectiveOperationException {
        // The throttle keeps the time of the last tap let through in a private static field, which
        // is read by reflection.
        Field last = OnClickListenerThrottled.class.getDeclaredField("previousTimeStamp");
        last.setAccessible(true);
        // The clock must reach 501 ms past the last tap, one more than the half second. Example:
        // last tap at 1000 and clock at 1200 give a wait of 301, which moves the clock to 1501.
        // When the last tap is long past, the wait is zero or negative and the clock still moves 1
        // ms.
        long wait = (Long) last.get(null) + 501 - SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, wait)));
        view.performClick();
    }

    private static List<String> alertTypes(View page) {
        RecyclerView list = page.findViewById(R.id.preferences_list);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, in display order; the tall screen configured for the
        // class lets every row of these short lists be laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + ":"
                    + ((CompoundButton) row.findViewById(R.id.alert_type_switch)).isChecked());
        }
        return rows;
    }

    /** Waits until the program's enrollment request has been answered and its row shows it. */
    private void waitForEnrollment(View page, String programCode) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.preferences_list);
        StitchServiceManager manager = ((SmecoApp) container.getApplication()).getNotifiStitchManager();
        // The switch states are read only once no request for the program code is running and the
        // list has no pending adapter updates or layout left.
        waitFor(() -> !manager.isServiceRequestRunning(programCode) && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
    }

    private static CompoundButton alertTypeSwitch(View page, String title) {
        RecyclerView list = page.findViewById(R.id.preferences_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // contentEquals compares the title against any CharSequence, so styled text still
            // matches.
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())) {
                return list.getChildAt(i).findViewById(R.id.alert_type_switch);
            }
        }
        throw new AssertionError("no alert type " + title);
    }

    private SmecoContactsFragment openContacts() throws InterruptedException {
        // setup and visible take the activity through resume and attach its window, so that clicks
        // and layout work in the steps that follow.
        container = Robolectric.buildActivity(MainContainerActivity.class,
                signIn(LoginPath.NOTIFICATION_PREFERENCE, USER, PASSWORD)).setup().visible().get();
        ListView accounts = container.findViewById(R.id.account_selection_list_view);
        // Waits until the account list has an adapter holding at least one account, then picks the
        // first.
        waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 0);
        shadowOf(accounts).performItemClick(0);
        // The add-contact layout only exists once the contacts screen is loaded, so its presence
        // and visibility mark the screen as ready.
        waitFor(() -> container.findViewById(R.id.add_contact_layout) != null
                && container.findViewById(R.id.add_contact_layout).getVisibility() == View.VISIBLE);
        return (SmecoContactsFragment) container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The shown rows of the contact list: headers, and title|subtitle of each contact. */
    private List<String> rows() {
        RecyclerView list = ((SuperRecyclerView) container.findViewById(R.id.contacts_list)).getRecyclerView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.contacts_header_title);
            // Header rows have a header title; every other row is a contact read as
            // title|subtitle.
            rows.add(header != null ? header.getText().toString()
                    : ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.subtitle)).getText());
        }
        return rows;
    }

    /** The page of the add-contact pager for a channel type. */
    private View addContactPage(String channelType) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pager = container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            // Pages are matched by the channel type stored in their arguments, so tab order does
            // not matter.
            if (channelType.equals(page.getArguments().getString(AddContactFragment.contactTypeKey))) {
                return page.getView();
            }
        }
        throw new AssertionError("no page " + channelType);
    }

    private Drawable dot(String title) {
        // Index 2 of the compound drawables is the right-hand one; it is null when the contact
        // carries no dot.
        return ((TextView) row(title).findViewById(R.id.subtitle)).getCompoundDrawables()[2];
    }

    private View row(String title) {
        RecyclerView list = ((SuperRecyclerView) container.findViewById(R.id.contacts_list)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            // Header rows have no title view and are skipped.
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
