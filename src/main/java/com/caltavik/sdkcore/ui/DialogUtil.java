/*
 * Builds and shows AlertDialogs right away. Every public method fills in texts and hands off to
 * createErrorDialog or createCancelableDialog, and both start from newDialogBuilder. In each one
 * the callback may be null and runs only from the positive button.
 */
package com.caltavik.sdkcore.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.caltavik.sdkcore.R;

/**
 * Every dialog here is non-cancelable, so only a button closes it. Titles and messages are parsed
 * as HTML; a null or empty one is left out.
 */
public class DialogUtil {

    /**
     * Runs only when the positive button is tapped, never from the negative one.
     */
    public interface PositiveActionCallback {
        void onPositiveActionClicked();
    }

    public static void createOkDialog(Context context, String title, String message, @Nullable PositiveActionCallback callback) {
        // The button uses the platform's localized OK text.
        createErrorDialog(context, title, message, context.getString(android.R.string.ok), callback);
    }

    public static void showCloseErrorDialog(Context context, String message, @Nullable PositiveActionCallback callback) {
        // The title comes from the core_dialog_error_title resource, while the button text is the
        // fixed word "Close".
        createErrorDialog(context, context.getString(R.string.core_dialog_error_title), message, "Close", callback);
    }

    public static void createErrorDialog(Context context, String title, String message,
                                         String buttonTitle, @Nullable PositiveActionCallback callback) {
        newDialogBuilder(context, title, message)
                .setPositiveButton(TextUtils.isEmpty(buttonTitle) ? "Ok" : buttonTitle, (dialog, which) -> {
                    // With a null callback the button only dismisses the dialog.
                    if (callback != null) {
                        callback.onPositiveActionClicked();
                    }
                }).show();
    }

    public static void createDeleteDialog(Context context, String title, String message, PositiveActionCallback callback) {
        // Passes the callback through unchanged; createCancelableDialog copes with a null one.
        createCancelableDialog(context, title, message, "Delete", "Cancel", callback);
    }

    /**
     * The negative button only closes the dialog.
     */
    public static void createCancelableDialog(Context context, String title, String message,
                                              String positiveText, String negativeText,
                                              PositiveActionCallback callback) {
        newDialogBuilder(context, title, message)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    if (callback != null) {
                        callback.onPositiveActionClicked();
                    }
                })
                .setNegativeButton(negativeText, null)
                .show();
    }

    private static AlertDialog.Builder newDialogBuilder(Context context, @Nullable String title, @Nullable String message) {
        // Non-cancelable means the back key and taps outside the dialog do nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            // Markup such as <b> is rendered rather than shown as text.
            builder.setTitle(Html.fromHtml(title));
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(Html.fromHtml(message));
        }
        return builder;
    }
}
