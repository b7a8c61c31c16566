package com.jalvibex.library;

/**
 * What privacy leaves of a frame: all of it, all but some regions, or nothing.
 */
public enum CaptureResult {
    None,
    Regions,
    WholeScreen
}
