package com.jalvibex.library.data;

/**
 * Where a request stands in building and sending its bundle; Cleanup means its files can go.
 */
public enum BundleGenerationStage {
    Cleanup
}
