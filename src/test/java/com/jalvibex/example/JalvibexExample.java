package com.jalvibex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvibex.library.Jalvibex;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.JalvibexServer;
import stubs.StubServers;

/**
 * The library's example: mvn -B test -Dtest=JalvibexExample. The host app launches the library
 * against its stand-in server and its screen shows it running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class JalvibexExample {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    @Test
    public void hostAppRunsTheLibrary() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Server sessions: " + JalvibexServer.sessions());
        System.out.println(activity.status.getText());
        assertEquals(ExampleApp.TOKEN, JalvibexServer.sessions().get(0));
        assertTrue(Jalvibex.isLaunched());
    }
}
