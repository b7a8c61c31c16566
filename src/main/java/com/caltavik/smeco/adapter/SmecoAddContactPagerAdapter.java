/*
 * Supplies one add-contact page per contact channel type, with the page count taken from
 * notifi_contact_channel_types_array. Each page is built from the same position's entry in the
 * hint, name-hint and channel-type arrays, and the tab title comes from the method-title array.
 * All four arrays must list entries in the same order and have at least as many entries as the
 * channel-type array, or indexing by position goes out of range.
 */
package com.caltavik.smeco.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.caltavik.notifiui.R;
import com.caltavik.smeco.fragment.SmecoAddContactFragment;

public class SmecoAddContactPagerAdapter extends FragmentStatePagerAdapter {

    private final String accountId;
    private final Context context;

    public SmecoAddContactPagerAdapter(FragmentManager fm, String accountId, Context context) {
        super(fm);
        this.accountId = accountId;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only delegates to the superclass, which returns an existing fragment for this position
        // or calls getItem to create one.
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {

        // The resource arrays are read again on each call, and position i picks the i-th entry of
        // every array.
        return SmecoAddContactFragment.createInstance(
                accountId, context.getResources().getStringArray(R.array.contact_method_hints_array)[position],
                context.getResources().getStringArray(R.array.notifi_contact_name_hints_array)[position],
                context.getResources().getStringArray(R.array.notifi_contact_channel_types_array)[position]
        );
    }

    @Override
    public int getCount() {
        return context.getResources().getStringArray(R.array.notifi_contact_channel_types_array).length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(R.array.notifi_contact_method_title_array)[position];
    }

}
