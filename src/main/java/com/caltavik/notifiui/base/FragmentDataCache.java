package com.caltavik.notifiui.base;

import java.util.HashMap;

/**
 * Process-wide singleton map, created on first access. Only its creation is synchronized; puts and
 * gets are plain HashMap calls.
 */
public class FragmentDataCache extends HashMap<String, Object> {

    /** The instance. */
    private static FragmentDataCache instance;

    private FragmentDataCache() {
    }

    /**
     * Instance of FragmentDataCache.
     *
     * @return the fragment data cache
     */
    static synchronized public FragmentDataCache instance() {
        if (instance == null) {
            instance = new FragmentDataCache();
        }
        return instance;
    }
}
