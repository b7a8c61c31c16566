/*
 * Tests the tab classes nested in TabControllerIOS. TabHost is a view whose tab children come from
 * addTabs, and TabManager keeps a separate stack of screen titles for each tab. The view tests
 * host the bar in a visible Robolectric activity and idle the main looper, so layout and posted
 * work finish before children are read or clicked.
 */
package com.caltavik.sdkcore.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.navigation.TabControllerIOS.TabHost;
import com.caltavik.sdkcore.navigation.TabControllerIOS.TabItem;
import com.caltavik.sdkcore.navigation.TabControllerIOS.TabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    @Test
    public void tappingATabSelectsItUnlessTheListenerRefuses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        TabHost tabBar = new TabHost(activity);
        List<Integer> tapped = new ArrayList<>();
        List<TabItem> items = new ArrayList<>();
        for (String title : new String[]{"Home", "Bills", "Outages"}) {
            TabItem item = new TabItem(title, 0, true);
            item.setTitleColor(Color.GRAY);
            item.setTitleSelectedColor(Color.BLUE);
            items.add(item);
        }
        // The listener records each tap and returns whether to accept it. add returns true, so
        // position != 2 decides, and tab 2 is refused.
        tabBar.addTabs(items, null, position -> tapped.add(position) && position != 2);
        activity.setContentView(tabBar);
        shadowOf(Looper.getMainLooper()).idle();
        // Children keep the order of items, and each shows its title in tabsText.
        assertEquals("Outages", ((TextView) tabBar.getChildAt(2).findViewById(R.id.tabsText)).getText().toString());

        tabBar.getChildAt(1).performClick();
        tabBar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1, 2), tapped);
        // Only the accepted tab 1 turns blue. The refused tab 2 stays gray, and tab 0 goes back to
        // gray once tab 1 is chosen.
        assertEquals(Color.GRAY, titleColor(tabBar, 0));
        assertEquals(Color.BLUE, titleColor(tabBar, 1));
        assertEquals(Color.GRAY, titleColor(tabBar, 2));
    }

    @Test
    public void aBarWithoutTabsOrNotYetLaidOutDraws() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        TabHost empty = new TabHost(activity);
        // An empty item list with no divider must lay out and draw, and the test passes by not
        // throwing.
        empty.addTabs(new ArrayList<>(), null, position -> true);
        activity.setContentView(empty);
        shadowOf(Looper.getMainLooper()).idle();

        GradientDrawable divider = new GradientDrawable();
        divider.setSize(2, 2);
        // This bar is never attached or measured, so drawing, divider included, runs on a 10 by 10
        // bitmap with no layout done.
        TabHost unlaid = new TabHost(activity);
        unlaid.addTabs(List.of(new TabItem("Home", 0, true), new TabItem("Bills", 0, true)), divider, position -> true);
        unlaid.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    private static int titleColor(TabHost tabBar, int position) {
        return ((TextView) tabBar.getChildAt(position).findViewById(R.id.tabsText)).getCurrentTextColor();
    }

    @Test
    public void eachTabKeepsItsOwnTitleStack() {
        // Tab 0 starts with the root title Home under the name home, and transitionWithinTab
        // pushes a title onto the selected tab's stack only.
        TabManager tabs = new TabManager(0, "Home", "home");
        tabs.transitionWithinTab("News");
        // A tab not seen before starts its stack at the given title, so Bills sits at root.
        tabs.tabTransition(1, "bills", "Bills");
        assertTrue(tabs.isSelectedTabAtRoot());
        tabs.transitionWithinTab("Bill of May");
        assertEquals("Bill of May", tabs.getCurrentScreenTitle());

        // Going back to a known tab restores its stack, so the passed title is ignored and News
        // stays on top of Home.
        tabs.tabTransition(0, "home", "ignored");
        assertEquals("News", tabs.getCurrentScreenTitle());
        assertFalse(tabs.isSelectedTabAtRoot());
        // Pops the selected tab back to its root title and keeps that tab selected.
        tabs.resetTab();
        assertEquals("Home", tabs.getCurrentScreenTitle());
        assertEquals("home", tabs.getCurrentTab());
    }
}
