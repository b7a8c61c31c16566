/*
 * Shows one feature path. It reads a LoginPath from the "MainContainerPath" extra, titles the
 * toolbar with it, and on first creation makes the chosen first screen both the displayed fragment
 * and the first back stack entry. A back stack listener finishes the activity once the stack is
 * empty.
 */
package com.caltavik.smeco.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseDrawerActivity;
import com.caltavik.smeco.fragment.ContactUsFragment;
import com.caltavik.smeco.fragment.OutageMapFragment;
import com.caltavik.smeco.fragment.SelectAccountFragment;
import com.caltavik.smeco.fragment.SmecoMessagesFragment;
import com.caltavik.smeco.model.LoginPath;

/**
 * Hosts the feature screens. The first screen of a path is the bottom entry of the back stack,
 * named by its class, and going back from it finishes the activity.
 */
public class MainContainerActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateDrawer(R.layout.activity_main, R.id.toolbar);
        // The extra is required: without it, path is null and the next line throws.
        LoginPath path = (LoginPath) getIntent().getSerializableExtra("MainContainerPath");
        setToolbarTitle(path.getReadableName());
        // Listeners are not restored with the activity, so this is registered on every creation,
        // recreation included.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        });
        // After recreation the restored back stack already holds the screens, so adding again
        // would duplicate the first one.
        if (savedInstanceState == null) {
            Fragment first = firstScreen(path);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, first, first.getClass().getName())
                    .addToBackStack(first.getClass().getName())
                    .commit();
        }
    }

    private Fragment firstScreen(LoginPath path) {
        switch (path) {
            case ALERTS_HISTORY:
                return new SmecoMessagesFragment();
            case OUTAGE_MAP:
                return OutageMapFragment.newInstance();
            case CONTACT_US:
                return new ContactUsFragment();
            // Every path not listed opens account selection, which is given the path to decide
            // what follows.
            default:
                return SelectAccountFragment.newInstance(path);
        }
    }
}
