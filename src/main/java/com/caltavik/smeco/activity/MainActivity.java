/*
 * The home activity. On first creation it adds HomeFragment, tagged with its class name, with the
 * news sheet expanded or collapsed according to an intent extra. Every creation and every new
 * intent goes through openPath, which sends a path extra on to the container screen or to sign in.
 * onPostResume then opens the news sheet from that same extra. Each extra is removed once used, so
 * a recreation, which calls openPath again on the same intent, does not open anything twice.
 */
package com.caltavik.smeco.activity;

import android.content.Intent;
import android.os.Bundle;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseDrawerActivity;
import com.caltavik.smeco.fragment.HomeFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.NewsBottomSheetState;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.utils.IntentFactory;

/**
 * The home screen. It also routes a notification tap ("MainActivityPath") to its screen.
 */
public class MainActivity extends BaseDrawerActivity {
    public static final String MAIN_ACTIVITY_PATH = "MainActivityPath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateDrawer(R.layout.activity_main, R.id.toolbar);
        if (savedInstanceState == null) {
            // Only the initial state is set here; HomeFragment collapses the sheet again when it
            // resumes, so onPostResume applies the expansion as well.
            NewsBottomSheetState state = getIntent().getBooleanExtra(HomeFragment.HOME_SCREEN_NEWS_INTENT, false)
                    ? NewsBottomSheetState.EXPANDED : NewsBottomSheetState.COLLAPSED;
            // The tag is what onPostResume uses to find the fragment.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, HomeFragment.newInstance(state), HomeFragment.class.getName())
                    .commit();
        }
        openPath(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the held intent lets onPostResume read the new intent's news extra and not the
        // old one's.
        setIntent(intent);
        openPath(intent);
    }

    /**
     * HomeFragment collapses the news sheet on every resume, so a request to open the news is
     * applied once the fragments have resumed, and only once.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        // Example: an intent carrying true expands the sheet on the first post-resume and loses
        // the extra, so later resumes leave the sheet alone.
        if (home != null && getIntent().getBooleanExtra(HomeFragment.HOME_SCREEN_NEWS_INTENT, false)) {
            getIntent().removeExtra(HomeFragment.HOME_SCREEN_NEWS_INTENT);
            home.toggleBottomSheet(NewsBottomSheetState.EXPANDED);
        }
    }

    private void openPath(Intent intent) {
        LoginPath path = (LoginPath) intent.getSerializableExtra(MAIN_ACTIVITY_PATH);
        if (path != null) {
            intent.removeExtra(MAIN_ACTIVITY_PATH);
            // A signed-in user goes straight to the path's screen. Otherwise sign in gets the path
            // and opens it after a successful sign in.
            startActivity(UserManager.getInstance().isUserLoggedIn()
                    ? IntentFactory.makeContainerIntent(this, path)
                    : IntentFactory.makeLoginIntent(this, path));
        }
    }
}
