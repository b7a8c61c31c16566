package com.jalvibex.library;

import com.jalvibex.library.util.DeviceInfoProvider;

/**
 * Takes the screen density launch compares with the one stored.
 */
public final class LaunchPreparer {
    private static final LaunchPreparer instance = new LaunchPreparer();

    private LaunchPreparer() {
    }

    public static LaunchPreparer getInstance() {
        return instance;
    }

    public void prepare() {
        DeviceInfoProvider.getInstance().refresh();
    }
}
