/*
 * Hosts the add-contact screen as tabs: a TabLayout tied to a ViewPager whose pages come from
 * AddContactPagerAdapter. The article id passed to newInstance is read back from the arguments in
 * onCreateView and handed to the adapter.
 */
package com.caltavik.notifiui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.R;
import com.caltavik.notifiui.adapter.AddContactPagerAdapter;
import com.caltavik.notifiui.base.BaseNotifiFragment;

/**
 * The Class AddContactPagerFragment.
 */
public class AddContactPagerFragment extends BaseNotifiFragment {
    /** The Constant TAG. */
    public static final String TAG = AddContactPagerFragment.class.getName();

    /** Argument key for the article id. */
    public static final String articleIdKey = AddContactPagerFragment.class.getName() + "#articleId";

    TabLayout addContactTabLayout;

    ViewPager addContactViewPager;

    /** The article id. */
    String articleId;

    /**
     * New instance.
     *
     * @param articleId
     *            the article id
     * @return the add contact pager fragment
     */
    public static AddContactPagerFragment newInstance(String articleId) {
        AddContactPagerFragment addContactPagerFragment = new AddContactPagerFragment();

        Bundle args = new Bundle();
        args.putString(articleIdKey, articleId);

        addContactPagerFragment.setArguments(args);
        return addContactPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_add_pager_fragment, container, false);
        addContactTabLayout = (TabLayout) v.findViewById(R.id.add_contact_tab_layout);
        addContactViewPager = (ViewPager) v.findViewById(R.id.add_contact_view_pager);

        articleId = getArguments().getString(articleIdKey);

        // The tabs take their labels and selection from the pager's adapter once it is set below.
        addContactTabLayout.setupWithViewPager(addContactViewPager);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        AddContactPagerAdapter adapter = new AddContactPagerAdapter(getChildFragmentManager(), articleId, getActivity());
        addContactViewPager.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the add-contact screen name on every resume, not just on first creation.
        IfactorNotifi.getInstance().getAnalytics().logEvent(getString(R.string.screen_add_contact));
    }

    @Override
    public int getMenuResource() {
        // No menu resource, which matches hasMenu returning false.
        return 0;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
