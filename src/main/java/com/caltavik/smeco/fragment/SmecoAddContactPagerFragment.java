/*
 * Hosts the add-contact screens as tabs: a ViewPager filled by SmecoAddContactPagerAdapter with
 * the article id from the arguments, linked to a TabLayout. The layout, view ids and analytics
 * string come from the notifiui library's R, not the app's. Each resume logs a screen event
 * through the library's analytics, and the fragment reports no options menu.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.R;
import com.caltavik.notifiui.base.BaseNotifiFragment;
import com.caltavik.smeco.adapter.SmecoAddContactPagerAdapter;

public class SmecoAddContactPagerFragment extends BaseNotifiFragment {

    public static final String TAG = "com.caltavik.smeco.fragment.SmecoAddContactPagerFragment";

    /**
     * Prefixed with the class name so that the key cannot collide with other keys in the bundle.
     */
    public static final String articleIdKey = SmecoAddContactPagerFragment.class.getName() + "#articleId";

    public SmecoAddContactPagerFragment() {
        super();
    }

    public static SmecoAddContactPagerFragment createInstance(String articleId) {

        Bundle bundle = new Bundle();
        bundle.putString(SmecoAddContactPagerFragment.articleIdKey, articleId);

        SmecoAddContactPagerFragment addContactPagerFragment = new SmecoAddContactPagerFragment();
        addContactPagerFragment.setArguments(bundle);

        return addContactPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View v = inflater.inflate(R.layout.contact_add_pager_fragment, container, false);

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.add_contact_tab_layout);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.add_contact_view_pager);

        Bundle args = getArguments();
        // The arguments are expected from createInstance; the article id is passed on to the
        // adapter as given, even if null.
        String articleId = args.getString(SmecoAddContactPagerFragment.articleIdKey);

        // The TabLayout is linked before the adapter is set; it follows the pager's adapter
        // change, so the tabs fill in once setAdapter runs below.
        tabLayout.setupWithViewPager(viewPager);

        // The child fragment manager keeps the tab pages nested in this fragment's lifecycle.
        SmecoAddContactPagerAdapter adapter = new SmecoAddContactPagerAdapter(getChildFragmentManager(), articleId, getActivity());
        viewPager.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen logs the event again.
        IfactorNotifi.getInstance().getAnalytics().logEvent(getString(R.string.screen_add_contact));
    }

    /**
     * No menu resource; this goes together with hasMenu returning false.
     */
    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

}
