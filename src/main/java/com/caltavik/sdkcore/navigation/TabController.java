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

    private final List<NavigationControllerFragment> tabs = new ArrayList<>();
    private ViewPager viewPager;

    public static TabController newInstance(List<Fragment> rootFragments) {
        TabController controller = new TabController();
        for (Fragment root : rootFragments) {
            controller.tabs.add(NavigationControllerFragment.newInstance(root));
        }
        return controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setId(R.id.tab_controller_pager);
        // Every tab stays created, so each keeps its stack while another is shown.
        viewPager.setOffscreenPageLimit(Math.max(1, tabs.size() - 1));
        viewPager.setAdapter(new SamplePagerAdapter(getChildFragmentManager(), tabs));
        return viewPager;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Pages are the tabs' navigation controllers. While the tabs off screen are created, their
     * screens set the action bar; once the last one has, initialize gives the action bar back to the
     * tab on screen.
     */
    public class SamplePagerAdapter extends FragmentPagerAdapter {
        private final List<NavigationControllerFragment> pages;
        private boolean initialized;

        public SamplePagerAdapter(FragmentManager fragmentManager, List<NavigationControllerFragment> pages) {
            super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        public int getPosition(Fragment page) {
            return pages.indexOf(page);
        }

        public boolean isInitialized() {
            return initialized;
        }

        public void initialize() {
            initialized = true;
            if (getActivity() instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) getActivity();
                activity.setUpActionBar(pages.get(viewPager.getCurrentItem()).getActiveFragment());
            }
        }
    }
}
