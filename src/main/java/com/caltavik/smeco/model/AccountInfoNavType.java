/*
 * Two destinations for account-info navigation: outage reporting or adding an account.
 */
package com.caltavik.smeco.model;

public enum AccountInfoNavType {
    OUTAGE, ADD_ACCOUNT
}
