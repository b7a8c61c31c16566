/*
 * Puts a subclass's layout inside a shared drawer layout and turns drawer taps into navigation.
 * Subclasses call onCreateDrawer after onCreate has set the base layout; it inflates their content
 * and wires up the toolbar, the header buttons and the drawer listeners. A tap (onClick or
 * onNavigationItemSelected) only stores the tapped view id in menuItemIdSelected and closes the
 * drawer. The drawer-closed callback then passes that id to goToDrawerSelection, which checks
 * feature switches and login state, starts the matching screen and resets the id. The header shows
 * either the account manager button or the logout button, following UserManager's login flag.
 */
package com.caltavik.smeco.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.caltavik.smeco.R;
import com.caltavik.smeco.fragment.HomeFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.NewsBottomSheetState;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.utils.FeatureDisabledWrapper;
import com.caltavik.smeco.utils.IntentFactory;
import com.caltavik.smeco.utils.LoginManagerWrapper;
import com.caltavik.smeco.utils.SmecoDialogUtil;

/**
 * Base activity that hosts its content inside a navigation drawer layout
 * and handles the drawer menu selections.
 */
public abstract class BaseDrawerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed with the login intent in startMainContainerActivity so that the login result can be
     * matched to this request.
     */
    public static final int LOGIN_AUTH_REQUEST_CODE = 222; // Arbitrary value but value can't be negative
    /**
     * Marks that no drawer choice is waiting to be handled.
     */
    public static final int NO_MENU_SELECTION = Integer.MIN_VALUE;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private FrameLayout navHeader;
    private FrameLayout content;
    private Button navAccountManagerBtn;
    private Button navLogoutButton;
    private TextView toolbarTitle;
    /**
     * Id of the tapped drawer item, held until the drawer has finished closing. It starts at 0, so
     * a close before any tap calls goToDrawerSelection(0); no branch matches, and the id is then
     * reset to NO_MENU_SELECTION.
     */
    private int menuItemIdSelected;

    ImageView navHeaderImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout holds activity_content, nav_header and nav_drawer_layout, which
        // onCreateDrawer looks up, so it must be set before onCreateDrawer runs.
        setContentView(R.layout.activity_base);
    }

    /**
     * containerViewId is a layout resource to inflate into the content frame, and toolbarId must
     * name a Toolbar inside that layout. Call it after onCreate, since it needs the base layout.
     */
    protected void onCreateDrawer(int containerViewId, int toolbarId) {
        content = findViewById(R.id.activity_content);
        navHeader = findViewById(R.id.nav_header);
        drawer = findViewById(R.id.nav_drawer_layout);

        // With a null root the inflated view's own root layout params are ignored, and addView
        // gives it default FrameLayout params.
        View contentView = LayoutInflater.from(this).inflate(containerViewId, null, false);
        getContent().addView(contentView);

        toolbar = (Toolbar) contentView.findViewById(toolbarId);
        toolbarTitle = contentView.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Blanks the action bar's built-in title so the activity label does not show in the
        // toolbar.
        getSupportActionBar().setTitle("");

        navAccountManagerBtn = navHeader.findViewById(R.id.nav_header_account_manager_btn);
        navLogoutButton = navHeader.findViewById(R.id.nav_header_logout_btn);
        navHeaderImage = navHeader.findViewById(R.id.nav_header_image);
        // Visibility is set once here and refreshed on every drawer open and state change, because
        // the login state can change while the activity is alive.
        setNavButtons();

        // Set the onClickListeners to connect the buttons views to the their event handlers
        navAccountManagerBtn.setOnClickListener(this);
        navLogoutButton.setOnClickListener(this);

        // The toggle ties the toolbar's navigation icon to the drawer, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // This second listener runs alongside the toggle, and both receive every drawer event.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // noop
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Focus moves to the drawer so that fields behind it lose focus, and then the
                // keyboard is hidden while the drawer covers the content.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                drawer.requestFocus();
                closeKeyboard();
                setNavButtons();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Navigation waits until the close animation ends. A close without a tap, such as
                // a swipe or back, finds the sentinel and does nothing.
                if (menuItemIdSelected != NO_MENU_SELECTION) {
                    goToDrawerSelection(menuItemIdSelected);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                setNavButtons();
            }
        });
    }

    /**
     * Does nothing when no view has focus or the input method service is unavailable.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (imm != null && focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * toolbar is null until onCreateDrawer has run.
     */
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Click callback for the drawer menu items; the selection is handled once the drawer has closed.
     */
    public void onNavigationItemSelected(View menuItem) {
        if (menuItemIdSelected != menuItem.getId()) {
            menuItemIdSelected = menuItem.getId();
        }

        // The close fires onDrawerClosed, and onDrawerClosed dispatches the stored id.
        drawer.closeDrawer(GravityCompat.START);
    }

    private void setNavButtons() {
        // Exactly one of the two header buttons is visible at a time.
        if (UserManager.getInstance().isUserLoggedIn()) {
            navAccountManagerBtn.setVisibility(View.GONE);
            navLogoutButton.setVisibility(View.VISIBLE);
        } else {
            navAccountManagerBtn.setVisibility(View.VISIBLE);
            navLogoutButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View menuItem) {
        // Same behaviour as onNavigationItemSelected. It is registered here as the click listener
        // for both header buttons.
        if (menuItemIdSelected != menuItem.getId()) {
            menuItemIdSelected = menuItem.getId();
        }

        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Dispatches on the view id, and an id that matches no branch does nothing except reset the
     * stored id. Features named here are checked through FeatureDisabledWrapper, and a disabled
     * feature shows a dialog with its message instead of navigating. Screens opened through
     * startMainContainerActivity need login, while the outage map and contact us use
     * startMainContainerNoLogin and open without it.
     */
    public void goToDrawerSelection(int id) {
        if (id == R.id.nav_header_logout_btn) {
            // The session state is cleared first, and then the home screen opens without the news
            // anchor.
            logout();
            handleHome(false);
        } else if (id == R.id.nav_header_account_manager_btn) {
            startMainContainerActivity(LoginPath.ACCOUNT_MANAGER);
        } else if (id == R.id.drawer_menu_item_home) {
            logAnalyticsEvent(getString(R.string.menu_item_home_selected));
            handleHome(false);
        } else if (id == R.id.drawer_menu_item_outage_map) {
            logAnalyticsEvent(getString(R.string.menu_item_outage_map_selected));
            if (FeatureDisabledWrapper.isFeatureDisabled("outageMap")) {
                showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage("outageMap"));
            } else {
                startMainContainerNoLogin(LoginPath.OUTAGE_MAP);
            }
        } else if (id == R.id.drawer_menu_item_report_outage) {
            logAnalyticsEvent(getString(R.string.menu_item_report_outage_selected));
            if (FeatureDisabledWrapper.isFeatureDisabled("outageReporting")) {
                showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage("outageReporting"));
            } else {
                startMainContainerActivity(LoginPath.REPORT_OUTAGE);
            }
        } else if (id == R.id.drawer_menu_item_pay_bill) {
            logAnalyticsEvent(getString(R.string.menu_item_pay_your_bill_selected));
            if (FeatureDisabledWrapper.isFeatureDisabled("payments")) {
                showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage("payments"));
            } else {
                startMainContainerActivity(LoginPath.PAY_BILL);
            }
        } else if (id == R.id.drawer_menu_item_news) {
            logAnalyticsEvent(getString(R.string.menu_item_news_selected));
            // News reuses the home screen and asks it to anchor to the news section.
            handleHome(true);
        } else if (id == R.id.drawer_menu_item_alerts_history) {
            logAnalyticsEvent(getResources().getString(R.string.menu_item_alert_history_selected));
            startMainContainerActivity(LoginPath.ALERTS_HISTORY);
        } else if (id == R.id.drawer_menu_item_notification_pref) {
            logAnalyticsEvent(getString(R.string.menu_item_notifications_selected));
            startMainContainerActivity(LoginPath.NOTIFICATION_PREFERENCE);
        } else if (id == R.id.drawer_menu_item_contact_us) {
            logAnalyticsEvent(getString(R.string.menu_item_contactus_selected));
            startMainContainerNoLogin(LoginPath.CONTACT_US);
        } else if (id == R.id.drawer_text_privacy_policy) {
            logAnalyticsEvent(getString(R.string.menu_item_privacy_policy_selected));
            startUrlActivity(getString(R.string.nav_drawer_privacy_policy_url));
        } else if (id == R.id.drawer_menu_item_view_usage) {
            logAnalyticsEvent(getString(R.string.menu_item_energy_usage_selected));
            if (FeatureDisabledWrapper.isFeatureDisabled("energyUsage")) {
                showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage("energyUsage"));
            } else {
                startMainContainerActivity(LoginPath.ENERGY_USAGE);
            }
        }

        // Resetting here stops a later close without a tap from repeating the same navigation.
        menuItemIdSelected = NO_MENU_SELECTION;
    }

    public void handleHome(boolean anchorToNews) {
        startActivity(IntentFactory.makeHomeIntent(this, anchorToNews));
    }

    private void startMainContainerNoLogin(LoginPath loginPath) {
        startActivity(IntentFactory.makeContainerIntent(this, loginPath));
    }

    /**
     * A logged-in user goes straight to the container at loginPath. Otherwise the login screen
     * opens with the same path and LOGIN_AUTH_REQUEST_CODE, so the destination travels with the
     * login intent.
     */
    private void startMainContainerActivity(LoginPath loginPath) {
        if (UserManager.getInstance().isUserLoggedIn()) {
            startActivity(IntentFactory.makeContainerIntent(this, loginPath));
        } else {
            startActivityForResult(IntentFactory.makeLoginIntent(this, loginPath), LOGIN_AUTH_REQUEST_CODE);
        }
    }

    /**
     * Opens the given URL with a VIEW intent
     */
    private void startUrlActivity(String url) {
        // If no installed app can handle the URL, startActivity throws ActivityNotFoundException.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browser);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The lookup uses the class-name tag, and the result is null when no home fragment is
        // attached to this activity.
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());

        // Back is handled in this order: first an open drawer is closed, then an expanded news
        // sheet is collapsed, and only then does the default handling run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // Close the drawer if it's specifically open
            drawer.closeDrawer(GravityCompat.START);
        } else if (homeFragment != null && homeFragment.isNewsExpanded()) {
            // Close the news drawer if it's expanded
            homeFragment.toggleBottomSheet(NewsBottomSheetState.COLLAPSED);
        } else {
            // Handle normal back button functionality
            super.onBackPressed();
        }
    }

    private void showDisabledDialog(String message) {
        // The title comes from feature_disabled_prompt and the body from the feature's disabled
        // message.
        SmecoDialogUtil.createOkDialog(this, getString(R.string.feature_disabled_prompt), message, null);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Clears the login manager session and then the login flag, so the next setNavButtons call
     * shows the account manager button.
     */
    public void logout() {
        LoginManagerWrapper.getInstance().logout();
        UserManager.getInstance().setUserLoggedIn(false);
    }

    /**
     * Unlike logout, it clears no state itself. It only opens the home screen with the
     * triggeredFromLogout extra set to true.
     */
    public void performLogout() {
        Intent logOutIntent = IntentFactory.makeHomeIntent(this, false);
        logOutIntent.putExtra("triggeredFromLogout", true);
        startActivity(logOutIntent);
    }

    /**
     * Null until onCreateDrawer has run.
     */
    public FrameLayout getContent() {
        return content;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Replacing the frame does not move views already added to the old one.
     */
    public void setContent(FrameLayout content) {
        this.content = content;
    }

}
