package com.jalvibex.library.data;

/**
 * Free space left for the library's files; only Normal lets frames be written.
 */
public enum DiskMemoryLevel {
    Normal,
    Low,
    Critical;

    /**
     * Below 100 MB free is low, below 20 MB critical.
     */
    public static DiskMemoryLevel fromFreeBytes(long freeBytes) {
        if (freeBytes < 20L * 1024 * 1024) {
            return Critical;
        }
        return freeBytes < 100L * 1024 * 1024 ? Low : Normal;
    }
}
