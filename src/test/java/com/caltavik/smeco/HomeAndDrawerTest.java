/*
 * Exercises the home screen and its navigation drawer: the dashboard and header shown on launch,
 * switching the configuration environment, where each drawer item and dashboard icon leads, and a
 * feature disabled by configuration. Most checks build a fresh MainActivity, because the header
 * reflects login state as of the activity's creation and each route is read from the next intent
 * that activity started. Login state goes through the UserManager singleton. The login path
 * travels as an extra whose key differs between the login activity and the container. The
 * disabled-feature check writes an edited configuration into shared preferences and then resets
 * the ConfigManager singleton by reflection.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.caltavik.smeco.activity.LoginActivity;
import com.caltavik.smeco.activity.MainActivity;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.fragment.HomeFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.ConfigManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HomeAndDrawerTest extends SmecoTestCase {

    @Test
    public void launchShowsHomeInTheDrawerLayout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()) instanceof HomeFragment);
        for (int id : new int[]{R.id.home_dash_account_manager, R.id.home_dash_outage_map, R.id.home_dash_report_outage,
                R.id.home_dash_your_bill, R.id.toolbar}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // Signed out, the header offers the account manager button and hides logout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_header_account_manager_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nav_header_logout_btn).getVisibility());

        // The flag is set on the singleton, and a second activity is built so its header reflects
        // it.
        UserManager.getInstance().setUserLoggedIn(true);
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.nav_header_logout_btn).getVisibility());
        assertEquals(View.GONE, signedIn.findViewById(R.id.nav_header_account_manager_btn).getVisibility());
    }

    @Test
    public void aLongPressOnTheLogoSwitchesTheConfigurationEnvironment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConfigManager config = ConfigManager.getInstance((SmecoApp) main.getApplication());
        assertEquals("TEST", config.getManager().getEnvironment());
        // A long press on the logo moves the environment from TEST to PRODUCTION.
        main.findViewById(R.id.home_screen_logo).performLongClick();
        assertEquals("PRODUCTION", config.getManager().getEnvironment());
        assertEquals("http://localhost:8080/stitch", config.getManager().getConfiguration().getFeatureURL());
    }

    @Test
    public void drawerItemsRouteByLoginState() {
        assertRoute(R.id.drawer_menu_item_home, MainActivity.class, null);
        // News stays on the home activity and asks for the news sheet through the OpenNews extra.
        assertEquals(true, assertRoute(R.id.drawer_menu_item_news, MainActivity.class, null).getBooleanExtra("OpenNews", false));
        assertRoute(R.id.drawer_menu_item_outage_map, MainContainerActivity.class, LoginPath.OUTAGE_MAP);
        assertRoute(R.id.drawer_menu_item_contact_us, MainContainerActivity.class, LoginPath.CONTACT_US);
        // Signed out, features that need an account route through the login activity and carry
        // their path for after sign-in.
        assertRoute(R.id.drawer_menu_item_report_outage, LoginActivity.class, LoginPath.REPORT_OUTAGE);
        assertRoute(R.id.drawer_menu_item_pay_bill, LoginActivity.class, LoginPath.PAY_BILL);
        assertRoute(R.id.drawer_menu_item_alerts_history, LoginActivity.class, LoginPath.ALERTS_HISTORY);
        assertRoute(R.id.drawer_menu_item_notification_pref, LoginActivity.class, LoginPath.NOTIFICATION_PREFERENCE);
        assertRoute(R.id.drawer_menu_item_view_usage, LoginActivity.class, LoginPath.ENERGY_USAGE);
        assertRoute(R.id.nav_header_account_manager_btn, LoginActivity.class, LoginPath.ACCOUNT_MANAGER);
        // The privacy policy opens as a plain view intent, so neither a target class nor a path is
        // checked.
        assertEquals(Intent.ACTION_VIEW, assertRoute(R.id.drawer_text_privacy_policy, null, null).getAction());

        UserManager.getInstance().setUserLoggedIn(true);
        // Signed in, the same items skip login and open the container directly with their path.
        assertRoute(R.id.drawer_menu_item_report_outage, MainContainerActivity.class, LoginPath.REPORT_OUTAGE);
        assertRoute(R.id.drawer_menu_item_notification_pref, MainContainerActivity.class, LoginPath.NOTIFICATION_PREFERENCE);
        // Logout returns to home and clears the login flag.
        assertRoute(R.id.nav_header_logout_btn, MainActivity.class, null);
        assertEquals(false, UserManager.getInstance().isUserLoggedIn());
    }

    @Test
    public void dashboardIconsAndDisabledFeatures() throws Exception {
        assertIconRoute(R.id.home_dash_account_manager, LoginActivity.class, LoginPath.ACCOUNT_MANAGER);
        assertIconRoute(R.id.home_dash_outage_map, MainContainerActivity.class, LoginPath.OUTAGE_MAP);
        assertIconRoute(R.id.home_dash_report_outage, LoginActivity.class, LoginPath.REPORT_OUTAGE);
        assertIconRoute(R.id.home_dash_your_bill, LoginActivity.class, LoginPath.PAY_BILL);

        // A feature whose configuration carries a disabled message shows it instead of opening.
        JSONObject config = new JSONObject(new String(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.config_android_test).readAllBytes(), StandardCharsets.UTF_8));
        // Marks the payments feature disabled and gives it the message that should be shown
        // instead.
        config.getJSONObject("features").getJSONObject("payments").put("disabled", true).put("disabledMessage", "Payments are down tonight.");
        // commit, unlike apply, writes synchronously, so the edited entry is in place before the
        // manager is rebuilt.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dalvito.android.cfgmgr", Context.MODE_PRIVATE)
                .edit().putString("TEST2_2_6", config.toString()).commit();
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next activity get a fresh ConfigManager rather
        // than the one already built.
        instance.set(null, null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_dash_your_bill).performClick();
        // A disabled feature starts no activity and shows its message in a dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Payments are down tonight.", message.getText().toString());
    }

    private void assertIconRoute(int iconId, Class<?> target, LoginPath path) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(iconId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(target.getName(), started.getComponent().getClassName());
        // The path extra key depends on the target: one key for the login activity, another for
        // the container.
        assertEquals(path, started.getSerializableExtra(target == LoginActivity.class ? "LoginActivityPath" : "MainContainerPath"));
    }

    /** Opens the drawer of a new home screen, taps the item and returns the intent it starts. */
    private Intent assertRoute(int itemId, Class<?> target, LoginPath path) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.nav_drawer_layout);
        // Opened without animation, so the item can be clicked straight away.
        drawer.openDrawer(GravityCompat.START, false);
        main.findViewById(itemId).performClick();
        // Nothing draws here, so the close animation is finished at once.
        drawer.closeDrawer(GravityCompat.START, false);
        // Idling after the close lets any launch posted to the main looper run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        // A null target or path skips that check.
        if (target != null) {
            assertEquals(target.getName(), started.getComponent().getClassName());
        }
        if (path != null) {
            assertEquals(path, started.getSerializableExtra(target == LoginActivity.class ? "LoginActivityPath" : "MainContainerPath"));
        }
        return started;
    }
}
