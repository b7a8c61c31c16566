/*
 * Callback that lets a list row ask to subscribe to or unsubscribe from the alert type at a
 * position, passing its switch and spinner along.
 */
package com.caltavik.notifiui.model;

import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;

public interface AlertTypeRequest {
    void onAddAlertType(int position, SwitchCompat compat, ProgressBar progressBar);
    void onRemoveAlertType(int position, SwitchCompat compat, ProgressBar progressBar);
}
