package com.caltavik.smeco.model;

/**
 * A bill history entry as the app lists it: its date (getDate/setDate) comes from the library's
 * entry.
 */
public class BillHistory extends com.caltavik.stitchclientandroid.dto.BillHistory {
}
