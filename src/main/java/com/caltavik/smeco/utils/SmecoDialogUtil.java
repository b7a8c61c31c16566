/*
 * Shows themed Material alert dialogs for messages, errors, deletions and two-choice prompts.
 * Every public builder goes through newDialogBuilder for the theme and the HTML title and message.
 * Each one makes the dialog non-cancelable so only a button closes it, shows it, and then makes
 * links in the message tappable. Button clicks are passed to optional callback interfaces, each
 * checked for null before use.
 */
package com.caltavik.smeco.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.caltavik.smeco.R;

public class SmecoDialogUtil {

    /**
     * Called when the user taps the confirming button; callers may pass null so the button just
     * closes the dialog.
     */
    public interface PositiveActionCallback {
        void onPositiveActionClicked();
    }

    /**
     * Called from the negative button of createCancelableDialog.
     */
    public interface CancelActionCallback {
        void onCanceled();
    }

    public interface NeutralActionCallback {
        void onClicked();
    }

    /**
     * Creates a single button(ok) dialog
     */
    public static void createOkDialog(Context context, String title, String message, PositiveActionCallback callback) {
        AlertDialog dialog = newDialogBuilder(context, title, message, true)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    if (callback != null) {
                        callback.onPositiveActionClicked();
                    }
                }).create();
        // The link setup must follow show, since the dialog's message view is created when the
        // dialog is first shown.
        dialog.show();
        enableAutoLinkIfNeeded(dialog, true);
    }

    public static void showCloseErrorDialog(Context context, String message,
                                            @Nullable PositiveActionCallback callback) {
        // Uses the generic error title string and a fixed "Close" button label.
        createErrorDialog(context, context.getString(R.string.generic_error_title),message, "Close", callback);
    }

    public static void createErrorDialog(Context context, String title, String message,
                                         String buttonTitle, @Nullable PositiveActionCallback callback) {
        AlertDialog d = newDialogBuilder(context, title, message, true)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(buttonTitle) ? "Ok" : buttonTitle, (dialogInterface, i) -> {
                    if (callback != null) {
                        callback.onPositiveActionClicked();
                    }
                }).create();
        d.show();
        enableAutoLinkIfNeeded(d, true);
    }

    public static void createDeleteDialog(Context context, String title, String message,
                                          PositiveActionCallback callback) {
        AlertDialog dialog = newDialogBuilder(context, title, message, true)
                .setCancelable(false)
                .setPositiveButton("Delete", (dialogInterface, i) -> {
                    if (callback != null) {
                        callback.onPositiveActionClicked();
                    }
                }).setNegativeButton("Cancel", null).create();
        dialog.show();
        enableAutoLinkIfNeeded(dialog, true);
    }

    /**
     * {@link #createCancelableDialog(Context, String, String, String, String, PositiveActionCallback, CancelActionCallback)}
     */
    public static void createCancelableDialog(Context context, String title, String message,
                                              String positiveText, String negativeText,
                                              PositiveActionCallback callback) {
        // Delegates with no cancel callback, so the negative button only closes the dialog.
        createCancelableDialog(context, title, message, positiveText, negativeText, callback, null);
    }

    public static void createCancelableDialog(Context context, String title, String message,
                                              String positiveText, String negativeText,
                                              PositiveActionCallback posCallback, CancelActionCallback cancelCallback) {
        AlertDialog dialog = newDialogBuilder(context, title, message, true)
                .setCancelable(false)
                .setPositiveButton(positiveText, (dialogInterface, i) -> {
                    if (posCallback != null) {
                        posCallback.onPositiveActionClicked();
                    }
                }).setNegativeButton(negativeText, (dialogInterface, i) -> {
                    if (cancelCallback != null) {
                        cancelCallback.onCanceled();
                    }
                }).create();
        dialog.show();
        enableAutoLinkIfNeeded(dialog, true);
    }

    private static Context getDialogContext(Context context) {
        // Wraps the caller's context in the dialog style so the dialog inflates with it; the
        // builder's overlay is then applied on top.
        return new ContextThemeWrapper(context, R.style.SmecoAppTheme_Dialog);
    }

    private static MaterialAlertDialogBuilder newDialogBuilder(Context context, @Nullable String title,
                                                               @Nullable String message, boolean autoLinkIfNeeded) {
        Context dialogContext = getDialogContext(context);
        MaterialAlertDialogBuilder adBuilder = new MaterialAlertDialogBuilder(dialogContext,
                R.style.ThemeOverlay_Smeco_MaterialAlertDialog);
        // An empty or null title or message is left unset, so the dialog shows no title or no
        // message text. Non-empty text is parsed as HTML, so tags such as links and bold are
        // rendered.
        if (!TextUtils.isEmpty(title))
            adBuilder.setTitle(Html.fromHtml(title));
        if (!TextUtils.isEmpty(message))
            adBuilder.setMessage(Html.fromHtml(message));
        return adBuilder;
    }

    private static void enableAutoLinkIfNeeded(AlertDialog dialog, boolean autoLinkIfNeeded) {
        // Links only respond to taps once the message view uses LinkMovementMethod. If the view is
        // absent, nothing is changed.
        if(!autoLinkIfNeeded) return;
        TextView dialogMsg = dialog.findViewById(android.R.id.message);
        if(dialogMsg != null) {
            dialogMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
