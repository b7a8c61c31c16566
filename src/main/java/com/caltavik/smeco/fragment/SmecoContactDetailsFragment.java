/*
 * Subclass of the library's ContactDetailsFragment that swaps in an app-themed progress dialog
 * which cannot be cancelled, is built on first use and is released in onDestroy. The
 * delete-contact and update-contact result handlers are declared again so that Otto registers them
 * on this class. All other contact-details behaviour stays in the parent.
 */
package com.caltavik.smeco.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.caltavik.notifiui.fragment.ContactDetailsFragment;
import com.caltavik.smeco.R;
import com.caltavik.stitchclientandroid.callbacks.AddContactCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveContactCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.squareup.otto.Subscribe;

/**
 * Extended Contact Details fragment to override a few methods:
 * <p>
 * Different progress dialog builders
 */

public class SmecoContactDetailsFragment extends ContactDetailsFragment {

    /**
     * Null until the first showProgressDialog call, and null again after onDestroy.
     */
    private Dialog progressDialog;

    public SmecoContactDetailsFragment() {
        super();
    }

    /**
     * The keys are the parent's, so the parent reads the contact and article id from them.
     * articleId must not be null, because putInt unboxes it.
     */
    public static SmecoContactDetailsFragment createInstance(Contact currentContact, Integer articleId) {
        SmecoContactDetailsFragment contactDetailsFragment = new SmecoContactDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(currentContactKey, currentContact);
        bundle.putInt(articleIdKey, articleId);
        contactDetailsFragment.setArguments(bundle);
        return contactDetailsFragment;
    }

    @Override
    public void showProgressDialog() {

        // Building the dialog needs an attached activity and resources, so calls made while
        // detached are ignored.
        if (!isAdded()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = buildProgressDialog();
        }
        // A dialog already showing is not shown again, so overlapping requests share one dialog.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {

        // The dialog is dismissed and released before the parent's teardown, so no dialog tied to
        // the activity outlives the fragment.
        dismissDialog();
        progressDialog = null;

        super.onDestroy();
    }

    /**
     * Otto finds only the @Subscribe methods a class declares itself, so the inherited handlers
     * are declared again here.
     */
    @Override
    @Subscribe
    public void onDeleteContactRequestComplete(RemoveContactCallback response) {
        super.onDeleteContactRequestComplete(response);
    }

    @Override
    @Subscribe
    public void updateContactResponse(AddContactCallback response) {
        super.updateContactResponse(response);
    }

    /**
     * Inflates the shared progress layout and sets the loading label if the layout has one. The
     * dialog cannot be cancelled, so it closes only through dismissDialog, and the transparent
     * window background leaves just the layout visible.
     */
    private Dialog buildProgressDialog() {

        View progressDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_bar_dialog, null);

        TextView label = (TextView) progressDialogView.findViewById(R.id.progress_dialog_message);

        if (label != null) {
            label.setText(getString(R.string.loading_prompt));
            label.setVisibility(View.VISIBLE);
        }

        AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity(), R.style.SmecoAppTheme_Dialog_Progress)
                .setView(progressDialogView)
                .setCancelable(false)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

}
