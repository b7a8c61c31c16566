package com.caltavik.sdkcore.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private final LoginManager session = new LoginManager(15);

    @Test
    public void activityKeepsTheSessionAliveAndInactivityEndsIt() {
        session.login();
        pass(10);
        session.resetTimer();
        pass(10);
        assertTrue(session.isLoggedIn());

        pass(6);
        assertFalse(session.isLoggedIn());
        session.resetTimer();
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void logoutEndsTheSessionAtOnce() {
        session.login();
        session.logout();
        assertFalse(session.isLoggedIn());
    }

    private static void pass(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }
}
