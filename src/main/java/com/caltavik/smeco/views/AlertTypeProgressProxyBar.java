/*
 * Turns show and hide requests from any number of these bars into one shared, non-cancelable
 * loading dialog. Each instance keeps a flag so only real state changes reach a static counter.
 * The counter, the dialog and a weak reference to the dialog's activity are shared by all
 * instances and guarded by one lock. A show adds one and builds or reuses the dialog on the bar's
 * activity; a hide or detach subtracts one, and the dialog is dismissed at zero. The bar itself
 * always stays GONE.
 */
package com.caltavik.smeco.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.caltavik.smeco.R;

import java.lang.ref.WeakReference;

/**
 * Progress bar that stays hidden itself and shows a shared, non-cancelable loading dialog instead.
 */
public class AlertTypeProgressProxyBar extends LoadingIndicatorProgressBar {

    /**
     * Guards activeCount, sharedDialog and sharedDialogActivityRef, which every instance reads and
     * writes.
     */
    private static final Object LOCK = new Object();
    private static Dialog sharedDialog;
    private static WeakReference<Activity> sharedDialogActivityRef;
    /**
     * Number of instances that currently want the dialog: with bars A and B both shown it is 2,
     * and the dialog stays up until both have hidden.
     */
    private static int activeCount;

    /**
     * This instance's last requested state; it keeps repeated VISIBLE calls from counting the same
     * bar twice.
     */
    private boolean isTrackingVisible;

    public AlertTypeProgressProxyBar(Context context) {
        super(context);
    }

    public AlertTypeProgressProxyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertTypeProgressProxyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE, INVISIBLE included, counts as a hide request.
        boolean shouldShow = visibility == VISIBLE;
        trackLoadingState(shouldShow);
        // Keep view itself hidden; the dialog owns the visible UI.
        super.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forces GONE on attach too, so the bar never shows its own indicator whatever visibility
        // it was laid out with.
        super.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching counts as a hide, so a bar that leaves its window while shown gives back its
        // share of the counter.
        trackLoadingState(false);
        super.onDetachedFromWindow();
    }

    private void trackLoadingState(boolean showIndicator) {
        // Repeats of the current state return here, so each instance adds at most one to
        // activeCount.
        if (isTrackingVisible == showIndicator) {
            return;
        }
        isTrackingVisible = showIndicator;
        if (showIndicator) {
            onLoadingStarted();
        } else {
            onLoadingFinished();
        }
    }

    private void onLoadingStarted() {
        synchronized (LOCK) {
            activeCount += 1;
            // Runs on every start, not only the first; showSharedDialogLocked returns early when
            // the dialog is already showing on this same activity.
            showSharedDialogLocked(resolveActivity());
        }
    }

    private void onLoadingFinished() {
        synchronized (LOCK) {
            // Keeps the counter from going negative when a hide arrives after resetGlobalLoading
            // has already set it to zero.
            if (activeCount > 0) {
                activeCount -= 1;
            }
            if (activeCount == 0) {
                dismissSharedDialogLocked();
            }
        }
    }

    private Activity resolveActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity turns up; for a non-activity context it
        // returns null, and then no dialog is shown although the count still rises.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void showSharedDialogLocked(Activity activity) {
        // A finishing or destroyed activity cannot host the dialog, so the request is dropped
        // while activeCount stays raised.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        Activity activeActivity = sharedDialogActivityRef != null ? sharedDialogActivityRef.get() : null;
        // Reuses the dialog only when it is showing on this same activity; otherwise the old one
        // is dismissed and a new one is built, so the dialog follows the activity of the latest
        // start.
        if (sharedDialog != null && sharedDialog.isShowing() && activeActivity == activity) {
            return;
        }
        dismissSharedDialogLocked();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.progress_bar_dialog, null);
        TextView messageView = dialogView.findViewById(R.id.progress_dialog_message);
        if (messageView != null) {
            messageView.setText(activity.getString(R.string.loading_prompt));
            messageView.setVisibility(View.VISIBLE);
        }
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity, R.style.SmecoAppTheme_Dialog_Progress)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        if (dialog.getWindow() != null) {
            // A transparent window background lets only the inflated layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        sharedDialog = dialog;
        // A weak reference, so the static field does not keep a finished activity reachable.
        sharedDialogActivityRef = new WeakReference<>(activity);
    }

    /**
     * Caller must hold LOCK; it clears both shared fields so the next start builds a fresh dialog.
     */
    private void dismissSharedDialogLocked() {
        if (sharedDialog != null) {
            if (sharedDialog.isShowing()) {
                sharedDialog.dismiss();
            }
            sharedDialog = null;
        }
        if (sharedDialogActivityRef != null) {
            sharedDialogActivityRef.clear();
            sharedDialogActivityRef = null;
        }
    }

    /**
     * Resets the loading counter and dismisses the shared dialog.
     */
    public static void resetGlobalLoading() {
        // Zeroes the count no matter how many instances still have isTrackingVisible set. A later
        // hide from such an instance is absorbed by the activeCount > 0 guard, and a later show
        // from it is ignored by trackLoadingState until it hides first.
        synchronized (LOCK) {
            activeCount = 0;
            if (sharedDialog != null) {
                if (sharedDialog.isShowing()) {
                    sharedDialog.dismiss();
                }
                sharedDialog = null;
            }
            if (sharedDialogActivityRef != null) {
                sharedDialogActivityRef.clear();
                sharedDialogActivityRef = null;
            }
        }
    }
}
