/*
 * Shows the library's message list and replaces its progress dialog with a custom dialog that
 * cannot be cancelled. While the dialog is up, the fragment's root view is hidden, and dismissing
 * the dialog shows it again. A completed message load dismisses the dialog after the parent has
 * handled the result.
 */
package com.caltavik.smeco.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.caltavik.notifiui.fragment.MessagesFragment;
import com.caltavik.smeco.R;
import com.caltavik.stitchclientandroid.callbacks.DeleteMessageCallback;
import com.caltavik.stitchclientandroid.callbacks.GetMessagesCallback;
import com.squareup.otto.Subscribe;

public class SmecoMessagesFragment extends MessagesFragment {

    private Dialog progressDialog;

    @Override
    public void showProgressDialog() {
        if (!isAdded()) return;
        // INVISIBLE is used instead of GONE, so the content keeps its layout space while hidden.
        setContentVisible(false);
        if (progressDialog == null) {
            progressDialog = buildProgressDialog();
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // This runs even when no dialog was showing, so the content always ends up visible after a
        // dismiss.
        setContentVisible(true);
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        progressDialog = null;
        super.onDestroy();
    }

    @Subscribe
    @Override
    public void onMessagesRequestComplete(GetMessagesCallback getMessagesCallback) {
        super.onMessagesRequestComplete(getMessagesCallback);
        // The dialog is dismissed only after the parent has processed the messages.
        dismissDialog();
    }

    /**
     * Otto finds only the @Subscribe methods a class declares itself, so the inherited handler is
     * declared again here.
     */
    @Subscribe
    @Override
    public void onDeleteMessageRequestComplete(DeleteMessageCallback deleteMessageCallback) {
        super.onDeleteMessageRequestComplete(deleteMessageCallback);
    }

    private Dialog buildProgressDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_bar_dialog, null);
        TextView dialogMessage = (TextView) dialogView.findViewById(R.id.progress_dialog_message);
        if (dialogMessage != null) {
            dialogMessage.setText(getString(R.string.loading_prompt));
            dialogMessage.setVisibility(View.VISIBLE);
        }
        AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity(), R.style.SmecoAppTheme_Dialog_Progress)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    private void setContentVisible(boolean isVisible) {
        // getView is null before the view is created and after it is destroyed, and then the call
        // does nothing.
        View rootView = getView();
        if (rootView != null) {
            rootView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
