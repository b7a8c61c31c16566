/*
 * Computes a seeded 32-bit hash over a byte range through a native routine, using a fixed default
 * seed.
 */
package com.jalvibex.library.util;

public abstract class HashUtils {
    public static int hash(final byte[] buf, final int pos, final int len) {
        return hashWithSeed(buf, pos, len, 0x9747b28c);
    }

    public static int hashWithSeed(final byte[] buf, final int pos, final int len, final int seed) {
        // The offset must index an element, so an empty array is rejected even when len is 0.
        if (pos < 0 || pos >= buf.length || len < 0 || len > buf.length - pos) {
            throw new IllegalArgumentException();
        }
        return nativeMurmur2(buf, pos, len, seed);
    }

    private static native int nativeMurmur2(
            final byte[] buf,
            final int pos,
            final int len,
            final int seed
    );
}
