/*
 * Starts the container activity once for each login path with the intent the app's intent factory
 * builds, then checks which fragment it shows first and the back stack entry that fragment was
 * added under. Three paths have screens of their own, and every other path opens account
 * selection. Pressing back once from that first screen must finish the activity.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.fragment.ContactUsFragment;
import com.caltavik.smeco.fragment.OutageMapFragment;
import com.caltavik.smeco.fragment.SelectAccountFragment;
import com.caltavik.smeco.fragment.SmecoMessagesFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.utils.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest extends SmecoTestCase {

    @Test
    public void eachPathOpensItsFirstScreenAndBackFinishes() throws Exception {
        // One sign-in before the loop serves every path; each activity is then built from the
        // factory intent alone.
        signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD);
        for (LoginPath path : LoginPath.values()) {
            Class<?> expected = path == LoginPath.ALERTS_HISTORY ? SmecoMessagesFragment.class
                    : path == LoginPath.OUTAGE_MAP ? OutageMapFragment.class
                    : path == LoginPath.CONTACT_US ? ContactUsFragment.class : SelectAccountFragment.class;
            MainContainerActivity container = open(path);
            Fragment first = container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The path name is the assertion message, so a failure names the path that broke.
            assertEquals(path.name(), expected, first.getClass());
            // The first back stack entry is named after the fragment's class name.
            assertEquals(expected.getName(), container.getSupportFragmentManager().getBackStackEntryAt(0).getName());
            container.onBackPressed();
            // Idling lets the back press be handled before isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(path.name(), container.isFinishing());
        }
    }

    private static MainContainerActivity open(LoginPath path) {
        Intent intent = IntentFactory.makeContainerIntent(RuntimeEnvironment.getApplication(), path);
        return Robolectric.buildActivity(MainContainerActivity.class, intent).setup().get();
    }
}
