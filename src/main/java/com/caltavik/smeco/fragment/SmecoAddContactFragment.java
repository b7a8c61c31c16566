/*
 * Subclass of the library's AddContactFragment that replaces its progress indicator with an
 * app-themed dialog which cannot be cancelled, inflated from progress_bar_dialog. The dialog is
 * built the first time showProgressDialog runs, reused after that, and dismissed and dropped in
 * onDestroy. The add-contact result handler is declared again so that Otto registers it on this
 * class.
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
import com.caltavik.notifiui.fragment.AddContactFragment;
import com.caltavik.smeco.R;
import com.caltavik.stitchclientandroid.callbacks.AddContactCallback;
import com.squareup.otto.Subscribe;

/**
 * Extended Add Contacts fragment to override a few methods:
 *
 * 		Different progress dialog builders
 */

public class SmecoAddContactFragment extends AddContactFragment {

    /**
     * Null until the first showProgressDialog call, and null again after onDestroy.
     */
    private Dialog progressDialog;

    public SmecoAddContactFragment() {
        super();
    }

    /**
     * Uses the parent's bundle keys so that the parent class finds the article id, the hints and
     * the contact type where it expects them. A hint may be null if there was no earlier
     * selection.
     */
    public static SmecoAddContactFragment createInstance(String articleId, String addContactTypeHint, String addContactNameHint, String addContactType) {

        Bundle bundle = new Bundle();
        bundle.putString(articleIdKey, articleId);

        // Store any hints, previous page selections
        bundle.putString(AddContactFragment.contactTypeHintKey, addContactTypeHint);
        bundle.putString(AddContactFragment.contactNameHintKey, addContactNameHint);
        bundle.putString(AddContactFragment.contactTypeKey, addContactType);

        SmecoAddContactFragment smecoAddContactFragment = new SmecoAddContactFragment();
        smecoAddContactFragment.setArguments(bundle);

        return smecoAddContactFragment;
    }

    @Override
    public void showProgressDialog() {

        // Building the dialog needs an attached activity and resources, so calls made while
        // detached do nothing.
        if(!isAdded()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = buildProgressDialog();
        }
        // Showing only when not already shown means repeated calls during one request open a
        // single dialog.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {

        // The dialog is dismissed and released before the parent tears down, so this fragment no
        // longer holds a dialog tied to the activity.
        dismissDialog();
        progressDialog = null;

        super.onDestroy();
    }

    /**
     * Otto finds only the @Subscribe methods a class declares itself, so the inherited handler is
     * declared again here.
     */
    @Override
    @Subscribe
    public void onAddContactRequestComplete(AddContactCallback addUpdateContactRequest) {
        super.onAddContactRequestComplete(addUpdateContactRequest);
    }

    /**
     * The label is set only if the layout contains it. setCancelable(false) stops back presses and
     * outside taps from closing the dialog, so only dismissDialog closes it, and the transparent
     * window background lets only the layout's own drawing show.
     */
    private Dialog buildProgressDialog() {

        View progressDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_bar_dialog, null);

        TextView label = (TextView) progressDialogView.findViewById(R.id.progress_dialog_message);

        if(label != null) {
            label.setText(getString(R.string.loading_prompt));
            label.setVisibility(View.VISIBLE);
        }

        AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity(), R.style.SmecoAppTheme_Dialog_Progress)
                .setView(progressDialogView)
                .setCancelable(false)
                .create();
        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
