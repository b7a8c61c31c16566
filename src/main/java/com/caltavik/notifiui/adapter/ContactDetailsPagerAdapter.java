/*
 * A two-page pager for one contact: page 0 shows the contact's details and page 1 its alert types,
 * and both pages also get the article id. Page titles come from string resources through the
 * stored context.
 */
package com.caltavik.notifiui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.caltavik.notifiui.R;
import com.caltavik.notifiui.fragment.ContactAlertTypeFragment;
import com.caltavik.notifiui.fragment.ContactDetailsFragment;
import com.caltavik.notifiui.model.AlertType;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;

import java.util.List;

public class ContactDetailsPagerAdapter extends FragmentStatePagerAdapter {

    Contact contact;
    Integer articleId;
    List<AlertType> alertTypeList;
    Context context;

    /**
     * This constructor leaves every field null. getPageTitle needs the context, so only the other
     * constructor supports titles.
     */
    public ContactDetailsPagerAdapter(FragmentManager fm) {
         super(fm);

    }

    public ContactDetailsPagerAdapter(Context context, FragmentManager fragmentManager, Contact contact, List<AlertType> alertTypeList, Integer articleId) {
        super(fragmentManager);
        this.contact = contact;
        this.alertTypeList = alertTypeList;
        this.articleId = articleId;
        this.context = context;

    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the alert-type page, and getCount limits positions to 0
        // and 1.
        if (position == 0) {
            return ContactDetailsFragment.newInstance(contact, articleId);
        } else {
            return ContactAlertTypeFragment.newInstance(alertTypeList, articleId, contact);
        }
    }

    @Override
    public int getCount() {
        return  2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if(position == 0) {
            return context.getString(R.string.details_tab);
        } else {
            return context.getString(R.string.alert_type_tab);
        }

    }
}
