/*
 * Pages the add-contact screen with one AddContactFragment per contact channel type. Each page
 * takes its hint, name hint, channel type and title from four string arrays at the same index. The
 * page count comes from the channel-type array, so the other three arrays must be at least as
 * long, or getItem and getPageTitle throw.
 */
package com.caltavik.notifiui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.caltavik.notifiui.R;
import com.caltavik.notifiui.fragment.AddContactFragment;

public class AddContactPagerAdapter extends FragmentStatePagerAdapter {

    private String accountId;
    private Context context;

    public AddContactPagerAdapter(FragmentManager fm, String accountId, Context context) {
        super(fm);
        this.accountId = accountId;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        // Resources are read again on each call, and FragmentStatePagerAdapter calls getItem only
        // when it holds no saved fragment for that position.
        return AddContactFragment.newInstance(accountId,
                context.getResources().getStringArray(R.array.contact_method_hints_array)[position],
                context.getResources().getStringArray(R.array.notifi_contact_name_hints_array)[position],
                context.getResources().getStringArray(R.array.notifi_contact_channel_types_array)[position]);
    }

    @Override
    public int getCount() {
        // For example, three channel types give three pages at positions 0 to 2.
        return context.getResources().getStringArray(R.array.notifi_contact_channel_types_array).length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(R.array.notifi_contact_method_title_array)[position];
    }
}
