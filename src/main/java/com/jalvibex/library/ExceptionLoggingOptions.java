/*
 * Holds per-exception logging settings: optional labels, an exception domain, a video flag that
 * defaults to true, and a nested MergingRules map of named options. MergingRules keeps everything,
 * including the skip-frames count, in one HashMap keyed by option name, so custom options and the
 * built-in skipFrames key share one namespace. Both classes are Serializable, so serializing an
 * instance succeeds only if every value stored in the map is serializable too.
 */
package com.jalvibex.library;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ExceptionLoggingOptions implements Serializable {
    public static class MergingRules implements Serializable {
        private static final String SKIP_FRAMES = "skipFrames";

        private HashMap<String, Object> mMap;

        public MergingRules() {
            mMap = new HashMap<>();
        }

        /**
         * Returns the live map, not a copy, so changes made by callers alter these rules directly.
         */
        public HashMap<String, Object> getRules() {
            return mMap;
        }

        public Object getCustomOption(String customOptionName) {
            return mMap.get(customOptionName);
        }

        /**
         * Using the name "skipFrames" here replaces the value that getSkipFrames reads.
         */
        public void setCustomOption(String customOptionName, Object customOptionValue) {
            mMap.put(customOptionName, customOptionValue);
        }

        public int getSkipFrames() {
            // Stays 0 when the key is absent or holds a value that cannot be cast.
            int result = 0;
            Object skipFramesObject = mMap.get(SKIP_FRAMES);
            if (skipFramesObject != null) {
                try {
                    // The cast to int unboxes an Integer; any other type, such as a Long, throws
                    // ClassCastException, which is logged and leaves the result at 0.
                    result = (int) skipFramesObject;
                } catch (ClassCastException ex) {
                    Log.e(sLogTag, "Wrong type casting of MergingRules.SkipFrames value to int");
                }
            }

            return result;
        }

        public void setSkipFrames(int skipFrames) {
            mMap.put(SKIP_FRAMES, skipFrames);
        }
    }

    private static final String sLogTag = ExceptionLoggingOptions.class.getSimpleName();

    private ArrayList<String> mLabels;
    private String mExceptionDomain;
    private boolean mIncludeVideo = true;

    public final MergingRules Rules = new MergingRules();

    public ArrayList<String> getLabels() {
        return mLabels;
    }

    public boolean getIncludeVideo() {
        return mIncludeVideo;
    }

    public String getExceptionDomain() { return mExceptionDomain; }

    public void setLabels(ArrayList<String> labels) {
        mLabels = labels;
    }

    public void setIncludeVideo(boolean includeVideo) {
        mIncludeVideo = includeVideo;
    }

    public void setExceptionDomain(String exceptionDomain) {
        mExceptionDomain = exceptionDomain;
    }
}
