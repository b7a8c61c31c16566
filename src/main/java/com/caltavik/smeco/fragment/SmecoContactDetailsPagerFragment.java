/*
 * Shows one contact's details in a tabbed pager. The factory method packs the contact, its
 * filtered alert types, an article id, a start page index and an account id into the fragment
 * arguments. onCreateView reads these back, builds the pager adapter, links the tabs to the pager
 * and opens the requested page. It also shows a banner when the contact is not enabled, and logs
 * analytics for each tab switch. While resumed, the fragment is registered on two event buses, and
 * an edit-program-settings event from either bus pushes the program settings screen.
 */
package com.caltavik.smeco.fragment;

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
import com.caltavik.notifiui.base.BaseNotifiFragment;
import com.caltavik.notifiui.fragment.ContactAlertTypeFragment;
import com.caltavik.notifiui.fragment.ProgramSettingsFragment;
import com.caltavik.notifiui.model.AlertType;
import com.caltavik.notifiui.util.KeyboardUtils;
import com.caltavik.smeco.adapter.SmecoContactDetailsPagerAdapter;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SmecoContactDetailsPagerFragment extends BaseNotifiFragment {
    /**
     * Argument keys carry the class name as a prefix, so they cannot clash with keys other
     * fragments put in a bundle.
     */
    public static final String currentContactKey = SmecoContactDetailsPagerFragment.class.getName() + "#currentContactKey";
    public static final String articleIdKey = SmecoContactDetailsPagerFragment.class.getName() + "#articleIdKey";
    public static final String filteredEnrollmentListKey = SmecoContactDetailsPagerFragment.class.getName() + "#filteredEnrollmentList";
    public static final String displayPageIndexKey = SmecoContactDetailsPagerFragment.class.getName() + "#displayPageIndex";
    public static final String accountIdKey = SmecoContactDetailsPagerFragment.class.getName() + "#accountId";
    public static final String TAG = "com.caltavik.smeco.fragment.SmecoContactDetailsPagerFragment";

    public SmecoContactDetailsPagerFragment() {

    }

    /**
     * The list must really be an ArrayList, or the cast below throws ClassCastException. articleId
     * must not be null, because putInt unboxes it.
     */
    public static SmecoContactDetailsPagerFragment createInstance(Contact thisContact, List<AlertType> filteredEnrollmentList, Integer articleId, String accountId, int displayPageIndex) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(currentContactKey, thisContact);
        bundle.putParcelableArrayList(filteredEnrollmentListKey, (ArrayList<? extends Parcelable>) filteredEnrollmentList);
        bundle.putInt(articleIdKey, articleId);
        bundle.putInt(displayPageIndexKey, displayPageIndex);
        bundle.putString(accountIdKey, accountId);
        SmecoContactDetailsPagerFragment smecoContactDetailsPagerFragment = new SmecoContactDetailsPagerFragment();
        smecoContactDetailsPagerFragment.setArguments(bundle);
        return smecoContactDetailsPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the tab bar, the pager and the banner, since the lookups below cast
        // them without null checks.
        View rootView = inflater.inflate(R.layout.contact_details_pager_fragment, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.contact_details_tabs);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.contact_details_view_pager);
        TextView unverifiedBanner = (TextView) rootView.findViewById(R.id.unverified_banner);

        Contact currentContact = getArguments().getParcelable(currentContactKey);
        ArrayList<AlertType> filteredEnrollmentList = getArguments().getParcelableArrayList(filteredEnrollmentListKey);

        //Only show if contact is unverified.
        setupUnverifiedBanner(unverifiedBanner, currentContact);

        // getInt returns 0 when the key is absent.
        Integer articleId = getArguments().getInt(articleIdKey);

        // The adapter gets the child fragment manager, so its page fragments are owned by this
        // fragment and not by the activity.
        SmecoContactDetailsPagerAdapter adapter = new SmecoContactDetailsPagerAdapter(getActivity(), this.getChildFragmentManager(), currentContact, filteredEnrollmentList, articleId);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's pages, so it must run after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        // The index is passed to the pager, so it should be a valid page position for the adapter.
        // For example, 0 opens the first tab.
        viewPager.setCurrentItem(getArguments().getInt(displayPageIndexKey), true);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                KeyboardUtils.hideKeyboard(getActivity());
                // Position 0 logs the contact-details tab event, and any other position logs the
                // alert-type tab event.
                if (tab.getPosition() == 0) {
                    logAnalyticsEvent(R.string.screen_contact_details, R.string.event_tab_contact_details);
                } else {
                    logAnalyticsEvent(R.string.screen_contact_details, R.string.event_tab_contact_alert_type);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return rootView;
    }

    /**
     * This undoes the registrations made in onResume. Otto's unregister throws if the object was
     * never registered, so the two methods must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        StitchServiceBus.getInstance().unregister(this);
        IfactorNotifi.getFragmentBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is logged on every resume, including returns from screens pushed on top
        // of this one.
        IfactorNotifi.getInstance().getAnalytics().logEvent(getString(R.string.screen_contact_details));
        StitchServiceBus.getInstance().register(this);
        IfactorNotifi.getFragmentBus().register(this);
    }

    /**
     * The banner is changed only when the contact is not enabled. Otherwise it keeps the
     * visibility set in the layout. Each known channel type gets its own text, and any other
     * value, including null, gets the generic text.
     */
    private void setupUnverifiedBanner(TextView banner, Contact contact) {
        if (!contact.getEnabled()) {
            banner.setVisibility(View.VISIBLE);
            String channelType = contact.getChannelType();
            if ("E_MAIL".equals(channelType)) {
                banner.setText(getString(R.string.unverified_email_banner_text));
            } else if ("SMS".equals(channelType)) {
                banner.setText(getString(R.string.unverified_sms_banner_text));
            } else if ("GCM".equals(channelType) || "APN".equals(channelType)) {
                banner.setText(getString(R.string.unverified_banner_text_push));
            } else {
                banner.setText(getString(R.string.unverified_banner_text));
            }
        }
    }

    @Override
    public int getMenuResource() {
        // 0 stands for no menu resource, which matches hasMenu returning false.
        return 0;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * This handler is reached only while the fragment is registered, between onResume and onPause.
     * It pushes the settings for the event's alert type, using this class name as the tag.
     */
    @Subscribe
    public void onEditProgramSettings(ContactAlertTypeFragment.EditProgramSettingsEvent event) {
        pushScreen(ProgramSettingsFragment.newInstance(event.getAlertType()), getClass().getName());
    }
}
