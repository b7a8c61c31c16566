/*
 * Choices within payments: paying now or viewing payment history.
 */
package com.caltavik.smeco.model;

public enum PaymentsPath {
    PAY_NOW,
    PAYMENTS_HISTORY
}
