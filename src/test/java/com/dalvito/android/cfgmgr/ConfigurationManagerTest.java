/*
 * Drives a ConfigurationManager end to end under Robolectric against servers started by
 * StubServers before each test. The tests cover the bundled-then-downloaded first load, a cached
 * start the server answers as unmodified, a failed download, the environment switcher and refresh
 * on resume. Each test builds a manager through manager(), which maps PRODUCTION and TEST to URLs
 * ending in the file name getConfigFileNameForEnv gives. It then registers a Listener through
 * registerForConfigurationChange, so every posted change lands in a list. Downloads finish off the
 * main thread and post to the paused main looper, so tests poll with waitFor; outcomes with no
 * post are seen through ShadowLog messages tagged ConfigurationManager.
 */
package com.dalvito.android.cfgmgr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.dalvito.android.cfgmgr.model.Config;
import com.squareup.otto.Subscribe;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServers;

/**
 * The manager as smeco's ConfigManager builds it, against the stand-in config server over HTTPS.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

    /**
     * Exact log text the manager writes when the server reports the cached config unchanged;
     * logged() compares for equality, so any change in wording breaks every test waiting on it.
     */
    private static final String UNMODIFIED = "TEST config retrieved from cloud and IGNORED: config is not new";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ignores every report, so a missing feature or failed download never stops a test by itself.
     */
    private final ConfigurationManager.ErrorHandler errors = (feature, reason) -> { };

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @Test
    public void freshInstallLoadsBundledConfigThenCachesTheDownload() throws Exception {
        ConfigurationManager manager = manager("TEST", true);
        Listener listener = new Listener(manager);

        // On a fresh install the first call returns the bundled config while the download runs in
        // the background, as isUsingBundled confirms.
        Config bundled = manager.getConfiguration();
        assertTrue(manager.isUsingBundled());
        assertEquals("http://localhost:8080/stitch", bundled.getFeatureURL());
        assertEquals("http://localhost:8080/payments/guest", bundled.getFeatureByName("payments").getValueForKey("unauthenticatedUrl"));

        // Exactly one change is posted once the download is applied; the config is replaced by a
        // new instance, so bundled still holds the old one.
        waitFor(() -> listener.posted.size() == 1);
        assertSame(manager, listener.posted.get(0));
        assertFalse(manager.isUsingBundled());
        assertNotSame(bundled, manager.getConfiguration());
        assertEquals("http://localhost/news/feed.xml", manager.getConfiguration().getFeatureUrlByKey("news"));
        // The cache holds the served JSON with its newlines removed, under a key made of the
        // environment and the file name's suffix; the ETag sits under the same key plus Etag and
        // is checked only by length, since its value comes from the server.
        String served = new String(Files.readAllBytes(Paths.get("src/main/res/raw/config_android_test.json")), "UTF-8");
        assertEquals(served.replace("\n", ""), manager.storage.getString("TEST2_2_6", null));
        assertTrue(manager.storage.getString("TEST2_2_6Etag", "").length() > 2);
    }

    @Test
    public void nextStartUsesTheCacheAndTheServerAnswersUnmodified() throws Exception {
        ConfigurationManager first = manager("TEST", true);
        Listener firstListener = new Listener(first);
        first.getConfiguration();
        waitFor(() -> firstListener.posted.size() == 1);
        // getCachedEtag gives the preference key, not the tag, so the tag itself is read from
        // storage for the comparison after the second start.
        String etag = first.storage.getString(first.getCachedEtag(), null);

        // A second manager over the same application storage starts from the cache, so
        // isUsingBundled is already false.
        ConfigurationManager next = manager("TEST", true);
        Listener listener = new Listener(next);
        Config cached = next.getConfiguration();
        assertFalse(next.isUsingBundled());

        // With the stored ETag the server answers unmodified: nothing is posted, the cached
        // instance stays and the stored ETag is unchanged.
        waitFor(() -> logged(UNMODIFIED));
        assertTrue(listener.posted.isEmpty());
        assertSame(cached, next.getConfiguration());
        assertEquals(etag, next.storage.getString(next.getCachedEtag(), null));
    }

    @Test
    public void failedDownloadKeepsTheBundledConfig() throws Exception {
        // Only TEST is mapped, to a file the server does not have, so the download fails.
        Map<String, String> urls = new HashMap<>();
        urls.put("TEST", "https://config-test.example/test/missing.json");
        ConfigurationManager manager = new ConfigurationManager(app, true, urls, "TEST", errors);
        Config bundled = manager.getConfiguration();

        // The failure shows only in the log; the bundled instance stays and nothing is written
        // under getCacheKey.
        waitFor(() -> logged("TEST config failed to download from cloud: Unable to download config"));
        assertSame(bundled, manager.getConfiguration());
        assertNull(manager.storage.getString(manager.getCacheKey(), null));
    }

    @Test
    public void switcherChangesEnvironmentAndReloads() throws Exception {
        ConfigurationManager manager = manager("TEST", true);
        Listener listener = new Listener(manager);
        manager.getConfiguration();
        waitFor(() -> listener.posted.size() == 1);
        // Any View serves as the logo; with the manager in debug mode, attachView makes a long
        // click on it switch environments, as the next assertions show.
        View logo = new View(app);
        new ConfigurationSwitcher(manager, true, true, true).attachView(logo);

        // The long click moves TEST to PRODUCTION at once: the manager falls back to bundled and
        // has posted twice before returning, and the PRODUCTION download brings the third post.
        assertTrue(logo.performLongClick());
        assertEquals("PRODUCTION", manager.getEnvironment());
        assertTrue(manager.isUsingBundled());
        assertEquals(2, listener.posted.size());
        waitFor(() -> listener.posted.size() == 3);
        // Both environments are cached under their own keys, and the assertion relies on both URLs
        // serving the same JSON.
        assertEquals(manager.storage.getString("PRODUCTION2_2_6", null), manager.storage.getString("TEST2_2_6", null));

        // Switching back to TEST finds its cache, so isUsingBundled is false straight away.
        assertTrue(logo.performLongClick());
        assertEquals("TEST", manager.getEnvironment());
        assertFalse(manager.isUsingBundled());
    }

    @Test
    public void switcherStaysOffOutsideDebug() {
        // isDebug is false, so attachView leaves the view without a long-click action.
        ConfigurationManager manager = manager("TEST", false);
        View logo = new View(app);
        new ConfigurationSwitcher(manager, true, true, true).attachView(logo);

        assertFalse(logo.isLongClickable());
    }

    @Test
    public void resumedActivityRefreshesOnlyAfterTheRefreshFrequency() throws Exception {
        ConfigurationManager manager = manager("TEST", true);
        Listener listener = new Listener(manager);
        manager.getConfiguration();
        waitFor(() -> listener.posted.size() == 1);

        // setup runs the activity to resumed; a later resume refreshes only once the config's
        // refresh frequency has passed.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause();
        // Advances the paused looper's clock one second short of the frequency; with a frequency
        // of 60 this idles 59 seconds, which must not refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(manager.getConfiguration().getRefreshFrequencyInSeconds() - 1));
        activity.resume();
        // The real sleep gives a refresh, had one started, time to run on its background thread
        // before the looper is idled and the log is checked.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertFalse(logged(UNMODIFIED));

        activity.pause();
        // One more second reaches the frequency, so this resume fetches and the server answers
        // unmodified.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.resume();
        waitFor(() -> logged(UNMODIFIED));
    }

    @Test
    public void configFileNameCarriesEnvironmentAndVersion() {
        // TEST inserts _test after config_android and PRODUCTION inserts nothing; both end in the
        // same suffix and .json.
        assertEquals("config_android_test_2_2_6.json", ConfigurationManager.getConfigFileNameForEnv(app, "TEST"));
        assertEquals("config_android_2_2_6.json", ConfigurationManager.getConfigFileNameForEnv(app, "PRODUCTION"));
    }

    /** The environment map smeco's ConfigManager builds. */
    private ConfigurationManager manager(String environment, boolean isDebug) {
        Map<String, String> urls = new HashMap<>();
        // Each environment's URL ends in the file name getConfigFileNameForEnv builds for it.
        urls.put("PRODUCTION", "https://config.example/production/" + ConfigurationManager.getConfigFileNameForEnv(app, "PRODUCTION"));
        urls.put("TEST", "https://config-test.example/test/" + ConfigurationManager.getConfigFileNameForEnv(app, "TEST"));
        return new ConfigurationManager(app, isDebug, urls, environment, errors);
    }

    private static boolean logged(String message) {
        // Scans every line collected under the ConfigurationManager tag for an exact message
        // match.
        return ShadowLog.getLogsForTag("ConfigurationManager").stream().anyMatch(l -> l.msg.equals(message));
    }

    /** Downloads run on AsyncTask's threads and report on the paused main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds and fails the test on timeout; idling the main
        // looper after each sleep lets posted results run.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * posted keeps every manager delivered to onConfigurationChange, in order of delivery.
     */
    public static class Listener {
        final List<ConfigurationManager> posted = new ArrayList<>();

        Listener(ConfigurationManager manager) {
            // Registering in the constructor misses earlier posts, which is why each test builds
            // its listener before the first getConfiguration.
            manager.registerForConfigurationChange(this);
        }

        @Subscribe
        public void onConfigurationChange(ConfigurationManager manager) {
            posted.add(manager);
        }
    }
}
