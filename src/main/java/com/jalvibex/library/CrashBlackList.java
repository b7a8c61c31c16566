package com.jalvibex.library;

import java.util.HashSet;

/**
 * Signatures of crashes that are not reported.
 */
public class CrashBlackList {
    public final HashSet<String> signatures = new HashSet<>();
}
