package com.jalvibex.library;

/**
 * Gate before each call into the video library: W() tells whether its pixel operations can run.
 * They always can: natively where NativeSupport loaded the library, else through its Java
 * stand-in (video/encoding/JavaPixelOperations).
 */
public final class B {
    private static final B instance = new B();

    private B() {
    }

    public static B t() {
        return instance;
    }

    public boolean W() {
        return true;
    }
}
