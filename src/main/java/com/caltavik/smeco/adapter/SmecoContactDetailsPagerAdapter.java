/*
 * Pages a contact's screens across two tabs. Position 0 holds the contact details fragment and
 * position 1 the alert-type list for that contact, and both receive the same article id. getItem
 * and getPageTitle use matching switches, so each tab's title lines up with its page.
 */
package com.caltavik.smeco.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.caltavik.notifiui.R;
import com.caltavik.notifiui.fragment.ContactAlertTypeFragment;
import com.caltavik.notifiui.model.AlertType;
import com.caltavik.smeco.fragment.SmecoContactDetailsFragment;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;

import java.util.List;

public class SmecoContactDetailsPagerAdapter extends FragmentStatePagerAdapter {

    private final Contact contact;
    private final List<AlertType> alertTypeList;
    private final Integer articleId;
    private final Context context;

    public SmecoContactDetailsPagerAdapter(Context context, FragmentManager fm, Contact contact, List<AlertType> alertTypeList, Integer articleId) {
        super(fm);
        this.contact = contact;
        this.alertTypeList = alertTypeList;
        this.articleId = articleId;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // The default label falls through to case 1, so any position other than 0 gets the
        // alert-type page; with getCount fixed at 2, only 0 and 1 occur.
        switch (position) {
            case 0:
                return SmecoContactDetailsFragment.createInstance(contact, articleId);

            default:
            case 1:
                return ContactAlertTypeFragment.newInstance(alertTypeList, articleId, contact);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return context.getString(R.string.details_tab);

            default:
            case 1:
                return context.getString(R.string.alert_type_tab);
        }
    }

    @Override
    public int getCount() {
        // Fixed at two to match the cases in getItem and getPageTitle, so adding a tab means
        // changing all three together.
        return 2;
    }
}
