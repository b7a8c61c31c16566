/*
 * Holds application settings decoded from a JSON object, plus a map from key to Feature built from
 * the object's "features" section. decode reads the scalar settings with fallbacks, then
 * decodeFeaturesSection picks a Feature subclass for each key and decodes it through
 * decodeFeature. The raw features object is kept in featuresJson, so add can later decode more
 * keys with a class the caller supplies; add therefore depends on an earlier decode. Lookups go
 * through getFeatureByName, which reports misses to the error handler, so setErrorHandler must be
 * called before any lookup.
 */
package com.dalvito.android.cfgmgr.model;

import com.dalvito.android.cfgmgr.ConfigurationManager;
import com.dalvito.android.cfgmgr.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configuration object with application configuration properties.
 */
public class Config extends Decodable {
    /**
     * Enum for how to handle various initial dialog scenarios when launching the application.
     */
    public enum InitialDialog {none, informational, upgrade_optional, upgrade_required}

    /**
     * The raw "features" object, assigned only when decode finds one; a later decode without it
     * keeps the old object, and add reads from it.
     */
    private JSONObject featuresJson;

    private InitialDialog initialDialog;

    private ConfigurationManager.ErrorHandler errorHandler;

    /**
     * Fallbacks that decode uses when the JSON omits a numeric setting or holds a value that
     * optInt cannot turn into an int.
     */
    private final int DEFAULT_SERVICE_TIMEOUT_SECONDS = 60;
    private final int DEFAULT_CONFIG_REFRESH_SECONDS = 60;
    private final int DEFAULT_INACTIVITY_TIMEOUT_MINUTES = 15;

    public Integer getWebServiceTimeoutSeconds() {
        return webServiceTimeoutSeconds;
    }

    public Integer getInactivityThresholdInMinutes() {
        return inactivityThresholdInMinutes;
    }

    /**
     * Returns null both for an absent feature and for a present one whose url is null; only the
     * absent case has been reported to the error handler.
     */
    public String getFeatureUrlByKey(String key) {
        Feature feature = getFeatureByName(key);
        return feature != null ? feature.getUrl() : null;
    }

    /**
     * Both a null map (decode never reached decodeFeaturesSection) and a missing key go to
     * errorHandler and return null, so errorHandler must be set before this is called.
     */
    public Feature getFeatureByName(String key) {
        if (features == null) {
            errorHandler.onFeatureNotFound(key, "Features list not initialized.");
            return null;
        }

        Feature featureObj = features.get(key);
        if (featureObj == null) {
            errorHandler.onFeatureNotFound(key, "Feature not found in features list.");
        }
        return featureObj;
    }

    private String initialDialogMessage;
    private int refreshFrequencyInSeconds;
    private int inactivityThresholdInMinutes;
    private String featureURL;
    private String flurryAPIKey;

    /**
     * Replaced only when jsonArrayToInt yields an array, so an earlier value survives a decode
     * that has none.
     */
    private int[] featurePositions;
    /**
     * Number of seconds to allow a service call before it times out.
     */
    private int webServiceTimeoutSeconds;

    @Override
    public String toString() {
        // Builds JSON-like text by hand: numbers appear as quoted strings, null fields print as
        // "null" inside quotes, and featurePositions uses the Arrays.toString form.
        return "{" +
                "\"initialDialog\":" + '"' + initialDialog + '"' +
                ", \"initialDialogMessage\":" + '"' + initialDialogMessage + '"' +
                ", \"webServiceTimeoutSeconds\":" + '"' + webServiceTimeoutSeconds + '"' +
                ", \"refreshFrequencyInSeconds\":" + '"' + refreshFrequencyInSeconds + '"' +
                ", \"inactivityThresholdInMinutes\":" + '"' + inactivityThresholdInMinutes + '"' +
                ", \"featureURL\":" + '"' + featureURL + '"' +
                ", \"featurePositions\":" + Arrays.toString(featurePositions) +
                ", \"flurryAPIKey\":" + '"' + flurryAPIKey + '"' +
                ", \"features\":" + (features != null ? featureMapToString(features) : "null") +
                '}';
    }

    /**
     * Uses mapSize as a countdown so only the last entry gets no trailing comma. For example, with
     * two entries the first sees 2 and gets a comma, and the second sees 1 and gets none. Entry
     * order follows HashMap iteration and is not fixed.
     */
    protected String featureMapToString(HashMap<String, Feature> features) {
        int mapSize = features.values().size();
        String value = "";

        for (Map.Entry<String, Feature> feature : features.entrySet()) {
            value += String.format("\"%s\" : { %s }%s",
                    feature.getKey(),
                    (feature.getValue()).toString(),
                    (mapSize > 1 ? "," : ""));
            mapSize--;
        }
        return "{ " + value + " }";
    }

    /**
     * The numeric settings fall back to the DEFAULT constants, but the string settings fall back
     * to their current values, so decoding again keeps old strings that the JSON leaves out.
     */
    @Override
    public void decode(JSONObject data) throws JSONException {
        // Any exception in this body is logged and not thrown. Fields set before the failure keep
        // their new values, and the rest keep their old ones.
        try {

            webServiceTimeoutSeconds = data.optInt("webServiceTimeoutSeconds", DEFAULT_SERVICE_TIMEOUT_SECONDS);
            refreshFrequencyInSeconds = data.optInt("refreshFrequencyInSeconds", DEFAULT_CONFIG_REFRESH_SECONDS);
            inactivityThresholdInMinutes = data.optInt("inactivityThresholdInMinutes", DEFAULT_INACTIVITY_TIMEOUT_MINUTES);
            featureURL = data.optString("featureURL", featureURL);
            flurryAPIKey = data.optString("flurryAPIKey", flurryAPIKey);

            try {
                    // A missing key or an unknown name makes valueOf throw, and both cases end at
                    // none. Lowercasing lets "UPGRADE_REQUIRED" match upgrade_required.
                    initialDialog = InitialDialog.valueOf(data.optString("initialDialog").toLowerCase());
                } catch (Exception e) {
                    // missing or unknown value
                    initialDialog = InitialDialog.none;
                }
            initialDialogMessage = data.optString("initialDialogMessage", initialDialogMessage);

            int[] arr = jsonArrayToInt(data.optJSONArray("featurePositions"));
            if (arr != null) {
                this.featurePositions = arr;
            }

            // Replaces the whole map. decodeFeaturesSection starts from an empty map, so each
            // feature is a new instance, and objects from an earlier decode, including those added
            // through add, are dropped.
            this.features = decodeFeaturesSection(data);
        } catch (Exception ex) {
            Log.e("Failed to decode config", ex);
        }
    }

    /**
     * Never returns null. If data has no "features" object, getJSONObject throws and the result is
     * an empty map.
     */
    protected HashMap<String, Feature> decodeFeaturesSection(JSONObject data) {
        HashMap<String, Feature> propMap = new HashMap<>();

        try {
            featuresJson = data.getJSONObject("features");
        } catch (JSONException e) {
            Log.e("Config does not contain features", e);
            return propMap;
        }

        Iterator<?> it = featuresJson.keys();
        while (it.hasNext()) {
            String property = (String) it.next();
            try {
                Feature featureObj;
                int featureID = -1;

                // The string switch maps each known key to an id, and the id switch picks the
                // class. Any other key keeps -1 and is decoded as a plain Feature.
                switch (property) {
                    case "outageMap":
                        featureID = 0;
                        break;
                    case "payments":
                        featureID = 1;
                        break;
                    case "socialMedia":
                        featureID = 2;
                        break;
                    case "streetlightOutages":
                        featureID = 3;
                        break;
                }
                switch (featureID) {
                    case 0:
                        featureObj = decodeFeature(featuresJson, propMap, property, OutageMapFeature.class);
                        break;
                    case 1:
                        featureObj = decodeFeature(featuresJson, propMap, property, PaymentFeature.class);
                        break;
                    case 2:
                        featureObj = decodeFeature(featuresJson, propMap, property, MediaFeature.class);
                        break;
                    case 3:
                        featureObj = decodeFeature(featuresJson, propMap, property, StreetlightOutagesFeature.class);
                        break;
                    default:
                        featureObj = decodeFeature(featuresJson, propMap, property, Feature.class);
                        break;
                }

                propMap.put(property, featureObj);
            } catch (Exception e) {
                Log.d("Parsing failed. Ignoring property " + property, e);
            }
        }

        return propMap;
    }

    /**
     * Reuses the map's existing instance only when it is exactly the requested class, and decode
     * then lays the JSON over its current values. Otherwise a new one is created through the
     * no-arg constructor, which classname must have. getJSONObject throws when featureName is
     * absent or not an object, and the caller handles that.
     */
    protected Feature decodeFeature(JSONObject data, HashMap<String, Feature> propMap, String featureName, Class classname) throws Exception {
        Feature feature = propMap.get(featureName);

        // Class equality is exact, so a subclass instance is replaced: an existing PaymentFeature
        // requested as Feature.class becomes a fresh Feature.
        if (feature == null || (feature.getClass().equals(classname) == false)) {
            feature = (Feature) classname.newInstance();
        }

        JSONObject root = data.getJSONObject(featureName);
        feature.decode(root);

        return feature;
    }

    /**
     * Returns a message only for a feature that exists and is flagged disabled. Enabled and
     * missing features both give null, and a missing one is also reported to the error handler.
     */
    public String getDisabledMessage(String featureName) {
        Feature feature = getFeatureByName(featureName);
        if ((feature != null) && (feature.isDisabled())) {
            return feature.getDisabledMessage();
        } else {
            return null;
        }

    }

    /**
     * Decodes the key's object from featuresJson with the given class and stores it under that
     * key; an instance of exactly that class already there is updated in place. A missing key, a
     * null featuresJson or features, or a class with no no-arg constructor all end in the catch,
     * which logs and leaves the map unchanged.
     */
    public void add(AdditionalFeature f) {
        try {
            Feature feature = decodeFeature(featuresJson, this.features, f.getKey(), f.getFeatureClass());
            features.put(f.getKey(), feature);
        } catch (Exception ex) {
            Log.d("Failed to add additional feature: " + f.getKey());
        }
    }

    public int[] getFeaturePositions() {
        return featurePositions;
    }

    public String getFeatureURL() {
        return featureURL;
    }

    public String getFlurryAPIKey() {
        return flurryAPIKey;
    }

    public InitialDialog getInitialDialog() {
        return initialDialog;
    }

    public String getInitialDialogMessage() {
        return initialDialogMessage;
    }


    public int getRefreshFrequencyInSeconds() {
        return refreshFrequencyInSeconds;
    }

    public void setErrorHandler(ConfigurationManager.ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Null until decode reaches decodeFeaturesSection. After that, each decode replaces it whole
     * and add extends it.
     */
    private HashMap<String, Feature> features;

}
