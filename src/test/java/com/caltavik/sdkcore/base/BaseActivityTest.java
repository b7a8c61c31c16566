/*
 * Tests BaseActivity's fragment stack through HostActivity and Screen under Robolectric: pushing
 * screens, popping them with back, resetting to the first screen, and finding the active fragment
 * inside a navigation controller or a tab controller. The action bar title is checked after the
 * changes.
 */
package com.caltavik.sdkcore.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.caltavik.sdkcore.HostActivity;
import com.caltavik.sdkcore.Screen;
import com.caltavik.sdkcore.navigation.NavigationControllerFragment;
import com.caltavik.sdkcore.navigation.TabController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void screensStackByDepthAndBackPopsThemUntilTheFirstFinishes() {
        HostActivity activity = HostActivity.start(Screen.titled("home"));
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Screen returns "home" but the bar shows "Home", so the title is capitalised on its way
        // to the action bar.
        assertEquals("Home", activity.getSupportActionBar().getTitle());

        activity.fragmentTransition(Screen.titled("bills"), true);
        activity.fragmentTransition(Screen.titled("bill details"), false);
        assertEquals("Bill Details", activity.getSupportActionBar().getTitle());
        // Tags follow stack depth: after two pushes, the newest screen is found under "2".
        assertEquals("bill details", ((Screen) fragments.findFragmentByTag("2")).getActionBarTitle());

        activity.onBackPressed();
        // Three screens left two entries after one pop, so the initial screen is on the back stack
        // too.
        assertEquals(2, fragments.getBackStackEntryCount());
        assertSame(fragments.findFragmentByTag("1"), activity.getActiveFragment());
        assertEquals("Bills", activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        // The first back returns to home; with one entry left, the second finishes the activity
        // instead of popping.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backToTheInitialStateKeepsOnlyTheFirstScreen() {
        HostActivity activity = HostActivity.start(Screen.titled("home"));
        activity.fragmentTransition(Screen.titled("bills"), true);
        activity.fragmentTransitionReplace(Screen.titled("payments"), true);
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Cuts the stack back to one entry, the initial screen, and does not finish the activity.
        activity.setBackstackToInitialState();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("home", ((Screen) activity.getActiveFragment()).getActionBarTitle());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNavigationControllerIsLookedThroughToItsScreen() {
        Screen outages = Screen.titled("outages");
        HostActivity activity = HostActivity.start(NavigationControllerFragment.newInstance(outages));
        // getActiveFragment looks through the navigation controller and returns the screen it
        // holds, not the container.
        assertSame(outages, activity.getActiveFragment());
    }

    @Test
    public void onceEveryTabIsBuiltTheActionBarShowsTheTabOnScreen() {
        HostActivity activity = HostActivity.start(TabController.newInstance(List.of(
                Screen.titled("home"), Screen.titled("outages"), Screen.titled("account"))));
        TabController tabs = (TabController) activity.getActiveFragment();
        // The pager's adapter has to report that each tab is built before the title is taken from
        // the tab on screen.
        assertTrue(((TabController.SamplePagerAdapter) tabs.getViewPager().getAdapter()).isInitialized());
        // The first tab is shown, and here the title stays lowercase, as the screen returns it.
        assertEquals("home", activity.getSupportActionBar().getTitle());
    }
}
