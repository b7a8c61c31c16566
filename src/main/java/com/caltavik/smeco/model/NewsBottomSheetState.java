/*
 * Two display states of the news bottom sheet: collapsed or expanded.
 */
package com.caltavik.smeco.model;

public enum NewsBottomSheetState {
    COLLAPSED, EXPANDED
}
