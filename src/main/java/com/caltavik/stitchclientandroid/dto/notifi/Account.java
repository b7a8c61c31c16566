package com.caltavik.stitchclientandroid.dto.notifi;

/**
 * Body of a Notifi account look-up. No caller reads it.
 */
public class Account {
}
