/*
 * Lists three account kinds, CHECKING, SAVINGS and PREVIOUS, with no extra data.
 */
package com.caltavik.stitchclientandroid.dto;

public enum AccountType {
    CHECKING,
    SAVINGS,
    PREVIOUS;
}
