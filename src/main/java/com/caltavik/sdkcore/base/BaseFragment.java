/*
 * Base fragment that keeps the host BaseActivity's title and options menu in step with itself and
 * slides its view in from the left. It assumes the host is a BaseActivity and casts getActivity to
 * it in onCreate and onViewStateRestored. The first Menu and MenuInflater it receives are stored,
 * so BaseActivity.setUpActionBar can rebuild the menu when this fragment is revealed by a pop.
 * When it is nested two levels inside a TabController, building the menu of the last tab's
 * fragment calls the pager adapter's initialize.
 */
package com.caltavik.sdkcore.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavik.sdkcore.navigation.TabController;
import com.caltavik.sdkcore.ui.ViewUtil;

public abstract class BaseFragment extends Fragment {

    private Menu menu;
    private MenuInflater menuInfalter;

    public abstract String getActionBarTitle();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        entryAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).setActionBarTitle(getActionBarTitle());
        setHasOptionsMenu(true);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ((BaseActivity) getActivity()).setActionBarTitle(getActionBarTitle());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu and inflates getMenuResource, where 0 means no items. Each item icon is
        // then tinted with the theme's actionMenuTextColor.
        if (menu != null && inflater != null) {
            // Only the first menu and inflater are kept; later calls leave the stored ones
            // unchanged.
            if (getMenu() == null) {
                setMenu(menu);
            }
            if (getMenuInfalter() == null) {
                setMenuInfalter(inflater);
            }
            menu.clear();
            if (getMenuResource() != 0) {
                inflater.inflate(getMenuResource(), menu);
                for (int i = 0; i < menu.size(); ++i) {
                    MenuItem mi = menu.getItem(i);
                    if(mi.getIcon() != null) {
                        ViewUtil.setColorFilterFromAttr(getActivity(), mi.getIcon(), android.R.attr.actionMenuTextColor);
                    }
                }
            }

            handleFragmentInTabController();
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * Called from onActivityCreated, after the view exists, as a 200 ms slide in from the left.
     */
    public void entryAnimation() {
        YoYo.with(Techniques.SlideInLeft).duration(200).playOn(getView());
    }

    /**
     * Example: this fragment sits in parent P, and P's parent is a TabController. If the adapter
     * is not yet initialized, has more than one page, and P is its last page, initialize runs; in
     * every other case nothing happens. The adapter must be a TabController.SamplePagerAdapter, or
     * the cast throws.
     */
    private void handleFragmentInTabController() {
        if (getParentFragment() != null) {
            Fragment parent = getParentFragment();
            Fragment grandparent = getParentFragment().getParentFragment();
            if (grandparent != null) {
                if (grandparent instanceof TabController) {
                    ViewPager viewPager = ((TabController) grandparent).getViewPager();
                    TabController.SamplePagerAdapter adapter = (TabController.SamplePagerAdapter) viewPager.getAdapter();
                    if (!adapter.isInitialized() && viewPager.getAdapter().getCount() > 1) {
                        if (adapter.getPosition(parent) == adapter.getCount() - 1) {
                            adapter.initialize();
                        }
                    }
                }
            }
        }
    }
    public abstract int getMenuResource();

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public MenuInflater getMenuInfalter() {
        return menuInfalter;
    }

    public void setMenuInfalter(MenuInflater menuInfalter) {
        this.menuInfalter = menuInfalter;
    }
}
