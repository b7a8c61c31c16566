package com.jalvibex.library;

/**
 * Hears which button of a confirmation dialog was pressed.
 */
public interface UnsupportedSdkListener {
    void onPositiveButtonClick();

    void onNegativeButtonClick();
}
