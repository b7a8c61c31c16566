/*
 * Pairs a capture outcome with its regions; the list is stored as given, not copied.
 */
package com.jalvibex.library;

import java.util.List;

public class PrivacyResult {
    public final CaptureResult result;
    public final List<PrivacyRegion> regions;

    public PrivacyResult(CaptureResult result, List<PrivacyRegion> regions) {
        this.result = result;
        this.regions = regions;
    }
}
