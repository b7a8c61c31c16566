/*
 * Hosts one ViewPager of tabs, each a NavigationControllerFragment that keeps its own stack of
 * screens. newInstance fills the tabs list from the root fragments, onCreateView hands that same
 * list to the pager adapter, and onSaveInstanceState with onCreate carries the tab fragments
 * through recreation under keyed entries of the child fragment manager. Restoring therefore has to
 * finish in onCreate, before onCreateView builds the adapter. The adapter's initialize reads the
 * pager's current item, so it needs onCreateView to have run first.
 */
package com.caltavik.sdkcore.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs in a ViewPager, each tab a NavigationControllerFragment with its own screens.
 */
public class TabController extends Fragment {

    /**
     * Tab order is page order. The adapter holds this same list object, so adding to it also adds
     * pages.
     */
    private final List<NavigationControllerFragment> tabs = new ArrayList<>();
    private ViewPager viewPager;

    /**
     * Saved state holds the tab count plus one entry per tab, under "tab_0", "tab_1" and so on.
     */
    private static final String STATE_TAB_COUNT = "tab_count";
    private static final String STATE_TAB = "tab_";

    /**
     * Each root fragment becomes one tab, in list order; an empty list gives a pager with no
     * pages.
     */
    public static TabController newInstance(List<Fragment> rootFragments) {
        TabController controller = new TabController();
        for (Fragment root : rootFragments) {
            controller.tabs.add(NavigationControllerFragment.newInstance(root));
        }
        return controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the list is still empty, so tabs already put in by newInstance are
        // not added twice.
        if (savedInstanceState != null && tabs.isEmpty()) {
            int count = savedInstanceState.getInt(STATE_TAB_COUNT);
            for (int i = 0; i < count; i++) {
                Fragment tab = getChildFragmentManager().getFragment(savedInstanceState, STATE_TAB + i);
                // A key with no saved fragment comes back as null and is skipped, so the list
                // keeps only the tabs that were saved.
                if (tab instanceof NavigationControllerFragment) {
                    tabs.add((NavigationControllerFragment) tab);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB_COUNT, tabs.size());
        for (int i = 0; i < tabs.size(); i++) {
            // putFragment accepts only a fragment added to this manager. For example, with three
            // tabs of which two are added, the count saved is 3 but only tab_0 and tab_1 are
            // written.
            if (tabs.get(i).isAdded()) {
                getChildFragmentManager().putFragment(outState, STATE_TAB + i, tabs.get(i));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        // FragmentPagerAdapter needs the pager to have a view id and uses it to name its page
        // fragments.
        viewPager.setId(R.id.tab_controller_pager);
        // Every tab stays created, so each keeps its stack while another is shown.
        viewPager.setOffscreenPageLimit(Math.max(1, tabs.size() - 1));
        // The child fragment manager makes the tab fragments children of this controller, so they
        // are saved and restored along with it.
        viewPager.setAdapter(new SamplePagerAdapter(getChildFragmentManager(), tabs));
        return viewPager;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Pages are the tabs' navigation controllers. Until the adapter is initialized every tab's screen
     * builds its menu and sets the action bar as it is created; the last tab's build calls
     * initialize, which leaves the menu to the tab on screen and gives it the action bar back.
     */
    public class SamplePagerAdapter extends FragmentPagerAdapter {
        private final List<NavigationControllerFragment> pages;
        private boolean initialized;

        public SamplePagerAdapter(FragmentManager fragmentManager, List<NavigationControllerFragment> pages) {
            // With this behavior the adapter hides the menu and the user-visible hint of every
            // page except the one on screen.
            super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment page = (Fragment) super.instantiateItem(container, position);
            // The base call hides the menu of any page that is not the primary one. Until
            // initialize runs, this turns it back on, so every tab can build its menu.
            if (!initialized) {
                page.setMenuVisibility(true);
            }
            return page;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        public int getPosition(Fragment page) {
            // Returns -1 for a fragment that is not one of the pages.
            return pages.indexOf(page);
        }

        public boolean isInitialized() {
            return initialized;
        }

        public void initialize() {
            initialized = true;
            NavigationControllerFragment current = pages.get(viewPager.getCurrentItem());
            for (NavigationControllerFragment page : pages) {
                page.setMenuVisibility(page == current);
            }
            // The action bar is set up only when the host is BaseActivity, using the child screen
            // currently shown in the active tab.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setUpActionBar(current.getActiveFragment());
            }
        }
    }
}
