/*
 * Tests for whether two screen orientation modes match and whether two integer pairs are equal,
 * ignoring the order of the elements within each pair.
 */
package com.jalvibex.library.screencapture;

import com.jalvibex.library.ScreenOrientation;

abstract class CaptureComparisons
{
    /**
     * Treats a null mode and Mixed as equivalent in either order; every other case needs identical
     * values, so two nulls match but null and any other value do not.
     */
    static boolean areModesCompatible(ScreenOrientation modeA, ScreenOrientation modeB)
    {

        if ((modeA == null && modeB == ScreenOrientation.Mixed) ||
            (modeA == ScreenOrientation.Mixed && modeB == null))
        {
            return true;
        }

        return modeA == modeB;
    }

    // Compares the pair (pairOneFirst, pairOneSecond) with (pairTwoFirst, pairTwoSecond)
    static boolean isSamePairInEitherOrder(int pairOneFirst, int pairTwoFirst, int pairOneSecond, int pairTwoSecond)
    {
        // The arguments interleave the two pairs, so isSamePairInEitherOrder(1, 2, 2, 1) compares
        // (1,2) with (2,1) and returns true through the second, swapped test.
        return (pairOneFirst == pairTwoFirst && pairOneSecond == pairTwoSecond) || (pairOneFirst == pairTwoSecond && pairOneSecond == pairTwoFirst);
    }
}
