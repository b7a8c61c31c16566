/*
 * Base for activities that show a stack of fragments in one container under a toolbar, optionally
 * with a navigation drawer. onCreate inflates the layout and wires the toolbar and drawer toggle.
 * On a fresh start it then adds the subclass's initial fragment as the first back-stack entry.
 * Each fragment is tagged with the back-stack count at the moment it is added, so goBack can find
 * the previous fragment by tag and refresh the action bar before popping. Extra arguments and the
 * initial entry name survive recreation through the saved-instance state.
 */
package com.caltavik.sdkcore.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.navigation.NavigationControllerFragment;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Receives the result of a permission request started through requestPermissions below; only
     * one callback is held at a time.
     */
    public interface OnRequestPermissionsCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;


    /**
     * The last callback given to requestPermissions. It is never cleared, so every later
     * permission result is sent to it.
     */
    private OnRequestPermissionsCallback callback;

    /**
     * Name and tag of the first back-stack entry: the back-stack count when setInitialFragment
     * ran, "0" on a fresh start.
     */
    private String initialBackstackState;

    private ProgressDialog progressDialog;

    private final String ARGS_PARAM = "args";
    /**
     * Arguments merged by addArgs; null until the first call, and saved across recreation under
     * ARGS_PARAM.
     */
    private Bundle args;



    private final String INITIAL_BACK_STATE_PARAM = "intial back stack state";


    /**
     * Copies every key of the given bundle into the stored one, so a later call with the same key
     * overwrites the earlier value.
     */
    public void addArgs(Bundle args) {
        if(this.args == null) {
            this.args = new Bundle();
        }
        this.args.putAll(args);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(ARGS_PARAM, args);
        outState.putString(INITIAL_BACK_STATE_PARAM,initialBackstackState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring these before super.onCreate means they are already set when fragments
        // recreated during super.onCreate run.
        if (savedInstanceState != null) {
            args = savedInstanceState.getBundle(ARGS_PARAM);
            initialBackstackState = savedInstanceState.getString(INITIAL_BACK_STATE_PARAM);

        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        toolbar = (Toolbar) findViewById(getToolBarId());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The title starts empty; fragments set it later through setActionBarTitle.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(null);
            if(isDrawerActivity()){
                // Requires a view with id drawer_layout whenever isDrawerActivity returns true.
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                // The toggle puts the drawer icon in the toolbar. On each open or close it
                // rebuilds the options menu and resyncs the icon.
                final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                        R.string.abc_action_bar_home_description, R.string.abc_action_bar_home_description) {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        invalidateOptionsMenu();
                        syncState();
                    }
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        invalidateOptionsMenu();
                        syncState();
                    }
                };
                drawerLayout.setDrawerListener(mDrawerToggle);
                mDrawerToggle.syncState();
            }
        }


        // Runs only on a fresh start with an empty back stack. After recreation the fragment
        // manager restores the stack, and adding the initial fragment again would stack a
        // duplicate.
        if (savedInstanceState == null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setInitialFragment(getInitialFragment());

        }

    }

    /**
     * When a callback is set, only it receives the result and the superclass handler is skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Needs the toolbar found in onCreate; if the layout has no view with getToolBarId, this
     * throws NullPointerException.
     */
    public void setActionBarIcon(int iconRes) {
        toolbar.setNavigationIcon(iconRes);
    }

    /**
     * The fragment added as the first back-stack entry on a fresh start.
     */
    public abstract Fragment getInitialFragment();

    /**
     * Subclasses return true to get the drawer layout and drawer toggle.
     */
    public boolean isDrawerActivity(){
        return false;
    }

    public int getLayoutResource() {
        return isDrawerActivity() ? R.layout.core_activity_drawer : R.layout.core_activity;
    }

    public int getToolBarId() {
        return R.id.toolbar;
    }

    public int getFragmentContainer() {
        return R.id.fragment_container;
    }

    /**
     * More than one entry means a fragment beyond the initial one is showing. With one or zero
     * entries, back closes the activity rather than popping to an empty container.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            goBack();
        } else {
            finish();
        }
    }

    /**
     * Example: with 3 entries tagged "0", "1" and "2", count minus 2 gives "1", the fragment the
     * pop reveals. Its menu and title are therefore set up before the pop.
     */
    private void goBack() {
        setUpActionBar(getSupportFragmentManager().findFragmentByTag(String.valueOf(getSupportFragmentManager().getBackStackEntryCount()  - 2 ) ));

        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The tag is the back-stack count before this commit, for example "1" when only the initial
     * fragment is on the stack, which matches the scheme goBack reads. The fragment slides in from
     * the right. When slideOut is true, it slides out to the left when this entry is later popped.
     */
    public void fragmentTransition(Fragment fragment, boolean slideOut) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, 0, 0, slideOut ? R.anim.slide_out_left : 0);
        transaction.replace(getFragmentContainer(), fragment, String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
        transaction.addToBackStack(null);
        transaction.commit();
        // Runs the commit at once, so the new fragment and the raised count are in place when this
        // method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Pops the top entry first, so the new fragment takes both its place and its tag, and the
     * stack depth is unchanged.
     */
    public void fragmentTransitionReplace(Fragment fragment, boolean slideOut) {
        getSupportFragmentManager().popBackStackImmediate();
        fragmentTransition(fragment,slideOut);

    }

    /**
     * Replays menu creation with the fragment's stored Menu and MenuInflater. It then calls
     * onViewStateRestored(null), which in BaseFragment sets the title again. A null fragment or
     * one that is not a BaseFragment is ignored.
     */
    public void setUpActionBar(Fragment fragment) {
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                fragment.onCreateOptionsMenu(baseFragment.getMenu(), baseFragment.getMenuInfalter());
                fragment.onViewStateRestored(null);
                if (StringUtils.isNotBlank(baseFragment.getActionBarTitle())) {
                    getSupportActionBar().setTitle(baseFragment.getActionBarTitle());
                }
            }
        }
    }

    /**
     * The entry name and tag are the current count as a string. When this entry is popped, the
     * fragment slides out to the left.
     */
    public void setInitialFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        initialBackstackState = String.valueOf(getSupportFragmentManager().getBackStackEntryCount());
        transaction.setCustomAnimations(0, 0, 0, R.anim.slide_out_left);
        transaction.add(getFragmentContainer(), fragment,initialBackstackState);
        transaction.addToBackStack(initialBackstackState);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Unwraps one level of NavigationControllerFragment and returns the fragment that it reports
     * as active.
     */
    public Fragment getActiveFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainer());
        if (fragment instanceof NavigationControllerFragment) {
            return ((NavigationControllerFragment) fragment).getActiveFragment();
        } else {
            return fragment;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // The toolbar up arrow hides the keyboard, then sends a synthetic back key down and up.
        // This way it takes the same path as the hardware back button.
        if (id == android.R.id.home) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            // simulate a back button pressed event
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Capitalizes each word. A null title or a missing action bar is ignored, while a blank title
     * hides the title area.
     */
    public void setActionBarTitle(String title) {
        if (title != null && getSupportActionBar() != null) {
            title = WordUtils.capitalize(title);
            if (StringUtils.isNotBlank(title)) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(title);
            } else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Pops every entry above the initial one and keeps the initial entry, because flag 0 does not
     * include the named entry. If setInitialFragment never ran, the name is null and only the top
     * entry is popped.
     */
    public void setBackstackToInitialState(){
        getSupportFragmentManager().popBackStack(initialBackstackState, 0);
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Below Android M nothing happens: no request is made, and the callback is neither stored nor
     * called.
     */
    public void requestPermissions(String[] permissions, int requestCode, OnRequestPermissionsCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.callback = callback;
            requestPermissions(permissions, requestCode);
        }
    }



    /**
     * Unlike the up-arrow path, this uses the focused view's window token and HIDE_NOT_ALWAYS, so
     * a keyboard that was shown with SHOW_FORCED stays open.
     */
    public void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);

    }


    /**
     * Dismisses any dialog already showing so that only one is tracked. It then shows an
     * indeterminate dialog and tints its spinner with the progressSpinner color.
     */
    public void showProgressDialog(String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, "", message, true);
        final ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.progressSpinner), PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Does nothing when no dialog is showing; clearing the field makes a repeat call do nothing.
     */
    public void dismissProgressDialog() {
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public Bundle getArgs() {
        return args;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }
}
