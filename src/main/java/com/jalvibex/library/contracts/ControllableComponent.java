/*
 * Lifecycle contract for a named component: start with options, then pause, resume and stop, each
 * stamped with a timestamp, plus queries for its options and its enabled, started and active
 * state.
 */
package com.jalvibex.library.contracts;

import com.jalvibex.library.contracts.options.OptionsContainer;

public interface ControllableComponent {
    String getComponentName();

    void start(OptionsContainer options, long timestamp);
    void stop(long timestamp, boolean sessionStop);
    void pause(long timestamp);
    void resume(long timestamp);

    OptionsContainer getOptions();

    boolean isEnabled();
    boolean isStarted();
    boolean isActive();
}
