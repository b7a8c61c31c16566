package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.fragment.AddContactFragment;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.fragment.SmecoContactsFragment;
import com.caltavik.smeco.model.LoginPath;
import com.google.android.material.tabs.TabLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Notification preferences of an account: its contacts, adding one, a contact's details and alert types. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContactsTest extends SmecoTestCase {
    private MainContainerActivity container;

    @Test
    public void contactsByChannelAndThisDeviceRegisters() throws Exception {
        SmecoContactsFragment contacts = openContacts();
        assertEquals(List.of("Android Devices", "John's phone|Android device", "Text Messages", "Mobile text|(***) ***-1234",
                "Email", "Home e-mail|jo...th@ex...om"), rows());
        // An unverified contact carries its dot; a verified one none.
        assertNotNull(dot("Mobile text"));
        assertNull(dot("Home e-mail"));

        deliverToken(contacts, "device-token-9");
        View register = container.findViewById(R.id.register_device_layout);
        assertEquals(View.VISIBLE, register.getVisibility());
        container.findViewById(R.id.register_device_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> register.getVisibility() == View.GONE);
        assertEquals("robolectric|This device", rows().get(2));
        assertNotNull(dot("robolectric"));
    }

    @Test
    public void aContactAddedOnItsTabJoinsTheList() throws Exception {
        openContacts();
        container.findViewById(R.id.add_contact_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = container.findViewById(R.id.add_contact_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(List.of("Text", "Email", "Voice"), titles);

        tabs.getTabAt(1).select();
        View page = addContactPage("E_MAIL");
        assertEquals("Email address", ((TextView) page.findViewById(R.id.contact_type_hint)).getText().toString());
        EditText address = page.findViewById(R.id.add_contact_contact_details);
        ((EditText) page.findViewById(R.id.add_contact_name)).setText("Work e-mail");
        ((CompoundButton) page.findViewById(R.id.add_accept_terms_sw)).setChecked(true);
        address.setText("john.smith@");
        page.findViewById(R.id.add_save_btn).performClick();
        assertEquals("Please enter a valid email address.", String.valueOf(address.getError()));

        address.setText("john@work.example.com");
        page.findViewById(R.id.add_save_btn).performClick();
        waitFor(() -> container.findViewById(R.id.contacts_list) != null && rows().contains("Work e-mail|j...@wo...om"));
        assertNotNull(dot("Work e-mail"));
    }

    @Test
    public void addingChecksPhoneNumbersTermsAndDuplicates() throws Exception {
        openContacts();
        container.findViewById(R.id.add_contact_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = addContactPage("SMS");
        EditText number = page.findViewById(R.id.add_contact_contact_details);
        ((EditText) page.findViewById(R.id.add_contact_name)).setText("Cabin phone");
        number.setText("5185550123");
        assertEquals("(518) 555-0123", number.getText().toString());
        page.findViewById(R.id.add_save_btn).performClick();
        assertEquals("Please accept the Terms of Use to continue.", dialogMessage());

        ((CompoundButton) page.findViewById(R.id.add_accept_terms_sw)).setChecked(true);
        number.setText("555-12");
        page.findViewById(R.id.add_save_btn).performClick();
        assertEquals("55512 is not a valid 10-digit phone number.", dialogMessage());
        number.setText("");
        page.findViewById(R.id.add_save_btn).performClick();
        assertEquals("Please enter a phone number.", String.valueOf(number.getError()));

        // The account has this number already (the list is cached by the contacts screen).
        number.setText("212-555-1234");
        page.findViewById(R.id.add_save_btn).performClick();
        assertEquals("A contact with this phone number already exists.", dialogMessage());
    }

    private SmecoContactsFragment openContacts() throws InterruptedException {
        container = Robolectric.buildActivity(MainContainerActivity.class,
                signIn(LoginPath.NOTIFICATION_PREFERENCE, USER, PASSWORD)).setup().visible().get();
        ListView accounts = container.findViewById(R.id.account_selection_list_view);
        waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 0);
        shadowOf(accounts).performItemClick(0);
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
            if (channelType.equals(page.getArguments().getString(AddContactFragment.contactTypeKey))) {
                return page.getView();
            }
        }
        throw new AssertionError("no page " + channelType);
    }

    private static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private android.graphics.drawable.Drawable dot(String title) {
        return ((TextView) row(title).findViewById(R.id.subtitle)).getCompoundDrawables()[2];
    }

    private View row(String title) {
        RecyclerView list = ((SuperRecyclerView) container.findViewById(R.id.contacts_list)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
