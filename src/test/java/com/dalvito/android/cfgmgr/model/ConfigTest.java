/*
 * Checks how Config decodes a JSON object: defaults for absent fields, case-insensitive enum text
 * with a fallback, per-feature subclasses and disabled messages. Every test goes through decode(),
 * which makes a fresh Config, sets an error handler that appends each feature name it reports, and
 * then decodes. The notFound list therefore shows which feature lookups missed.
 */
package com.dalvito.android.cfgmgr.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Filled by the error handler set in decode; JUnit builds a new test instance for each test,
     * so the list starts empty every time.
     */
    private final List<String> notFound = new ArrayList<>();

    private Config decode(String json) throws Exception {
        Config config = new Config();
        // Set before decoding; in these tests only misses from getFeatureByName are shown reaching
        // it.
        config.setErrorHandler((feature, reason) -> notFound.add(feature));
        config.decode(new JSONObject(json));
        return config;
    }

    @Test
    public void missingValuesTakeDefaults() throws Exception {
        // Only an unrecognised initialDialog is given, so every other field takes its default and
        // the dialog falls back to none.
        Config config = decode("{\"initialDialog\": \"sometimes\"}");

        assertEquals(Integer.valueOf(60), config.getWebServiceTimeoutSeconds());
        assertEquals(60, config.getRefreshFrequencyInSeconds());
        assertEquals(Integer.valueOf(15), config.getInactivityThresholdInMinutes());
        assertEquals(Config.InitialDialog.none, config.getInitialDialog());
        // An absent feature gives null and reports its name to the handler once.
        assertNull(config.getFeatureByName("news"));
        assertEquals(List.of("news"), notFound);
        // Upper-case text still maps to the lower-case constant.
        assertEquals(Config.InitialDialog.upgrade_required, decode("{\"initialDialog\": \"UPGRADE_REQUIRED\"}").getInitialDialog());
    }

    @Test
    public void featuresDecodeIntoTheirClasses() throws Exception {
        Config config = decode("{\"featurePositions\": [1, 5, 21], \"features\": {"
                + "\"payments\": {\"url\": \"p\", \"unauthenticatedUrl\": \"g\", \"positions\": [2, 3]},"
                + "\"outageMap\": {\"url\": \"m\", \"mapZoom\": 11, \"defaultLat\": 38.5},"
                + "\"news\": {\"url\": \"n\"}}}");

        // featurePositions decodes into an int array in source order.
        assertArrayEquals(new int[]{1, 5, 21}, config.getFeaturePositions());
        // Known feature names decode into their own subclasses, so the casts hold; news has only a
        // url and is read through getFeatureUrlByKey.
        PaymentFeature payments = (PaymentFeature) config.getFeatureByName("payments");
        assertEquals("g", payments.getValueForKey("unauthenticatedUrl"));
        assertArrayEquals(new int[]{2, 3}, payments.getPositions());
        OutageMapFeature map = (OutageMapFeature) config.getFeatureByName("outageMap");
        assertEquals(11, map.getMapZoom());
        assertEquals(38.5, map.getDefaultLat(), 0);
        assertEquals("n", config.getFeatureUrlByKey("news"));
        // No lookup missed, so the handler was never called.
        assertTrue(notFound.isEmpty());
    }

    @Test
    public void disabledMessageOnlyForDisabledFeatures() throws Exception {
        Config config = decode("{\"features\": {"
                + "\"viewBill\": {\"disabled\": true, \"disabledMessage\": \"Down for maintenance\"},"
                + "\"payments\": {\"disabled\": false, \"disabledMessage\": \"unused\"},"
                + "\"energyUsage\": {\"disabled\": true}}}");

        // A message comes back only when disabled is true and disabledMessage is present; disabled
        // false, a missing message or an unknown feature all give null.
        assertEquals("Down for maintenance", config.getDisabledMessage("viewBill"));
        assertNull(config.getDisabledMessage("payments"));
        assertNull(config.getDisabledMessage("energyUsage"));
        assertNull(config.getDisabledMessage("outageReporting"));
    }
}
