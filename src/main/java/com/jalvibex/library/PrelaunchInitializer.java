package com.jalvibex.library;

/**
 * Opens the core's stores for the application before launch reads them.
 */
public final class PrelaunchInitializer {
    private static final PrelaunchInitializer instance = new PrelaunchInitializer();

    private PrelaunchInitializer() {
    }

    public static PrelaunchInitializer getInstance() {
        return instance;
    }

    public void prepare() {
        JalvibexCore.get().attach(AppContext.get());
    }
}
