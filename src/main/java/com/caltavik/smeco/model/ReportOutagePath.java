/*
 * Whether an outage reporter signed in with credentials or with account info.
 */
package com.caltavik.smeco.model;

public enum ReportOutagePath {
    SIGNED_IN_WITH_CREDENTIALS,
    SIGNED_IN_WITH_ACCOUNT_INFO
}
