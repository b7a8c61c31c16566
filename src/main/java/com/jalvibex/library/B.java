package com.jalvibex.library;

/**
 * Gate before each call into the native video library: W() tells whether it is loaded.
 */
public final class B {
    private static final B instance = new B();

    private B() {
    }

    public static B t() {
        return instance;
    }

    public boolean W() {
        return NativeSupport.isLoaded;
    }
}
