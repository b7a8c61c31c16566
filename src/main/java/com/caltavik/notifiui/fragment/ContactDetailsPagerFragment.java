/*
 * Hosts a contact's details in tabs backed by a ViewPager. onCreateView reads the contact, a
 * filtered list of alert types, the article id, the account id and the starting page from the
 * arguments that newInstance builds. It shows a banner for an unverified contact and hands the
 * contact, the alert types and the article id to the pager adapter. While resumed the fragment
 * listens on the service bus and the fragment bus, and an EditProgramSettingsEvent received there
 * pushes a program settings screen.
 */
package com.caltavik.notifiui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.R;
import com.caltavik.notifiui.adapter.ContactDetailsPagerAdapter;
import com.caltavik.notifiui.base.BaseNotifiFragment;
import com.caltavik.notifiui.model.AlertType;
import com.caltavik.notifiui.util.KeyboardUtils;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to handle view pager for viewing contact details and changing subscription settings.
 * <p>
 * Use the {@link ContactDetailsPagerFragment#newInstance} factory method to
 * create an instance of this fragment. Do not use the nullary constructor.
 */
public class ContactDetailsPagerFragment extends BaseNotifiFragment {
    public static final String TAG = ContactDetailsPagerFragment.class.getName();
    public static final String currentContactKey = TAG + "#currentContactKey";
    public static final String articleIdKey = TAG + "#articleIdKey";
    public static final String filteredEnrollmentListKey = TAG + "#filteredEnrollmentList";
    public static final String displayPageIndexKey = TAG + "#displayPageIndex";
    public static final String accountIdKey = TAG + "#accountId";
    /**
     * Channel values are compared with equals, so case matters when the banner text is chosen.
     */
    public final String CHANNEL_TYPE_EMAIL = "E_MAIL";
    public final String CHANNEL_TYPE_SMS = "SMS";
    public final String CHANNEL_TYPE_GCM = "GCM";
    public final String CHANNEL_TYPE_APN = "APN";
    TabLayout contactDetailsTabs;
    ViewPager contactDetailsViewPager;
    private TextView unverifiedBanner;
    Contact currentContact;
    List<AlertType> alertTypeList;
    Integer articleId;
    String accountId;

    /**
     * Factory method
     *
     * @return A new instance of fragment ContactDetailsPagerFragment.
     */
    public static ContactDetailsPagerFragment newInstance(Contact currentContact, List<AlertType> filteredEnrollmentList,
                                                          Integer articleId, String accountId,
                                                          int currentPageIndex) {

        Bundle args = new Bundle();
        args.putParcelable(currentContactKey, currentContact);
        // The list is cast to ArrayList for the bundle, so callers must pass an ArrayList, or the
        // cast throws ClassCastException.
        args.putParcelableArrayList(filteredEnrollmentListKey, (ArrayList<? extends Parcelable>) filteredEnrollmentList);
        // putInt unboxes the article id, so a null id cannot be passed here.
        args.putInt(articleIdKey, articleId);
        args.putInt(displayPageIndexKey, currentPageIndex);
        args.putString(accountIdKey, accountId);

        ContactDetailsPagerFragment fragment = new ContactDetailsPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.contact_details_pager_fragment, container, false);
        contactDetailsTabs = (TabLayout) contentView.findViewById(R.id.contact_details_tabs);
        contactDetailsViewPager = (ViewPager) contentView.findViewById(R.id.contact_details_view_pager);
        unverifiedBanner = (TextView) contentView.findViewById(R.id.unverified_banner);

        currentContact = getArguments().getParcelable(currentContactKey);
        alertTypeList = getArguments().getParcelableArrayList(filteredEnrollmentListKey);
        setupUnverifiedBanner(currentContact);
        articleId = getArguments().getInt(articleIdKey);
        accountId = getArguments().getString(accountIdKey);

        // The pages are handed this fragment's child fragment manager, together with the contact,
        // the alert types and the article id.
        ContactDetailsPagerAdapter adapter = new ContactDetailsPagerAdapter(
                getActivity(),
                getChildFragmentManager(),
                currentContact,
                alertTypeList,
                articleId
        );
        contactDetailsViewPager.setAdapter(adapter);
        // Tabs are linked to the pager before the start page is chosen, so their titles and
        // selection follow the adapter and the pager.
        contactDetailsTabs.setupWithViewPager(contactDetailsViewPager);
        // The starting page comes from the arguments and is reached with a smooth scroll; for
        // example, index 1 opens the second tab.
        contactDetailsViewPager.setCurrentItem(getArguments().getInt(displayPageIndexKey), true);

        contactDetailsTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The soft keyboard is hidden on every tab switch, so a keyboard opened on one
                // page does not stay over the next. Positions 0 and 1 log their own events, and
                // any further tab logs nothing.
                KeyboardUtils.hideKeyboard(getActivity());

                switch (tab.getPosition()) {
                    case 0:
                        logAnalyticsEvent(R.string.screen_contact_details, R.string.event_tab_contact_details);
                        break;
                    case 1:
                        logAnalyticsEvent(R.string.screen_contact_details, R.string.event_tab_contact_alert_type);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both buses are unregistered when paused, mirroring onResume, so the subscriber method
        // runs only while the screen is resumed.
        StitchServiceBus.getInstance().unregister(this);
        IfactorNotifi.getFragmentBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen event is logged on every resume, including each return from a pushed screen.
        IfactorNotifi.getInstance().getAnalytics().logEvent(getString(R.string.screen_contact_details));
        StitchServiceBus.getInstance().register(this);
        IfactorNotifi.getFragmentBus().register(this);
    }

    private void setupUnverifiedBanner(Contact contact) {
        // The banner is shown only for a disabled contact; for an enabled one its visibility is
        // left as the layout sets it. Email and SMS get their own texts, GCM and APN share the
        // push text, and any other channel gets the generic text.
        if (!contact.getEnabled()) {
            unverifiedBanner.setVisibility(View.VISIBLE);
            String alertBannerStr;
            if (contact.getChannelType().equals(CHANNEL_TYPE_EMAIL)) {
                alertBannerStr = getString(R.string.unverified_email_banner_text);
            } else if (contact.getChannelType().equals(CHANNEL_TYPE_SMS)) {
                alertBannerStr = getString(R.string.unverified_sms_banner_text);
            } else if (contact.getChannelType().equals(CHANNEL_TYPE_GCM) || contact.getChannelType().equals(CHANNEL_TYPE_APN)) {
                alertBannerStr = getString(R.string.unverified_banner_text_push);
            } else {
                alertBannerStr = getString(R.string.unverified_banner_text);
            }
            unverifiedBanner.setText(alertBannerStr);
        }
    }

    @Subscribe
    public void onEditProgramSettings(ContactAlertTypeFragment.EditProgramSettingsEvent event) {
        // Opens program settings for the alert type carried by the event through pushScreen,
        // passing this class's name as the second argument.
        pushScreen(ProgramSettingsFragment.newInstance(event.getAlertType()), getClass().getName());
    }
}
