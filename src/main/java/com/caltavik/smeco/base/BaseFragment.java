/*
 * Base fragment with shared helpers for swapping fragments on the back stack, showing a
 * non-cancelable progress dialog, hiding the keyboard and logging analytics. The progress dialog
 * is built in onCreate, rebuilt lazily by getProgressDialog if it is missing, and dismissed on
 * every pause. On each resume the keyboard is hidden, and for a logged-in user both the login time
 * and the login manager timer are reset, so a visible screen keeps the session alive.
 */
package com.caltavik.smeco.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.caltavik.notifiui.util.Log;
import com.caltavik.smeco.R;
import com.caltavik.smeco.analytics.AnalyticsManager;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.utils.LoginManagerWrapper;

/**
 * All Fragment will have access to these methods.
 */
public class BaseFragment extends Fragment {

    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because getActivity is available by onCreate, which runs after the fragment
        // is attached.
        progressDialog = buildProgressDialog();
    }

    /**
     * replace removes whatever fragment is in containerId. nextTag is the name findFragmentByTag
     * uses, but the back stack entry is named after the fragment's class.
     */
    public void pushScreen(@NonNull Fragment nextFragment, @NonNull String nextTag, int containerId) {
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The order is enter, exit, popEnter, popExit: the new screen slides in from the right,
        // and the reverse plays on back.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(containerId, nextFragment, nextTag);
        Log.d("FragmentManager", "Pushing fragment with ID: ID:" + nextFragment.getClass().getName());
        // popToFragment must be given this class name, not nextTag.
        fragmentTransaction.addToBackStack(nextFragment.getClass().getName());
        fragmentTransaction.commit();
    }

    public void pushScreen(@NonNull Fragment nextFragment, @NonNull String nextTag) {
        // The host layout must contain R.id.fragment_container.
        pushScreen(nextFragment, nextTag, R.id.fragment_container);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from staying on screen after the fragment is no
        // longer visible.
        stopProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        closeKeyboard();
        // Each resume counts as user activity for session timing.
        if(UserManager.getInstance().isUserLoggedIn()) {
            UserManager.getInstance().resetLoginTime();
            LoginManagerWrapper.getInstance().resetTimer();
        }
    }


    /**
     * Needs an attached activity and a non-null view, which holds in onResume for a fragment that
     * created a view.
     */
    private void closeKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }


    public void popScreen() {
        // Pops synchronously, and the returned flag is ignored.
        getFragmentManager().popBackStackImmediate();
    }

    public Dialog getProgressDialog() {
        // Covers calls made before onCreate has built the dialog.
        if (progressDialog == null) {
            progressDialog = buildProgressDialog();
        }
        return progressDialog;
    }

    public void stopProgressDialog() {
        // Safe to call when the dialog was never shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void popToFragment(String tag) {
        Log.d("FragmentManager", "Popping to fragment with tag   :" + tag);
        // With flags 0, the named entry stays and only the entries above it are popped. For
        // example, with A, B and C pushed, popToFragment with B's class name leaves A and B.
        getFragmentManager().popBackStackImmediate(tag, 0);
    }

    public void logAnalyticsEvent(String eventName) {
        AnalyticsManager.getInstance(getActivity()).logEvent(eventName);
    }

    private Dialog buildProgressDialog() {
        // A null root means the view gets its layout params from the dialog's setView.
        View progressView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_bar_dialog, null);
        TextView progressMsg = progressView.findViewById(R.id.progress_dialog_message);
        // The message view is optional in the layout.
        if (progressMsg != null) {
            progressMsg.setText(getString(R.string.loading_prompt));
            progressMsg.setVisibility(View.VISIBLE);
        }

        // Because it is not cancelable, back presses and outside taps do not close it; only a
        // dismiss, such as stopProgressDialog, does.
        AlertDialog progressDialog = new MaterialAlertDialogBuilder(getActivity(), R.style.SmecoAppTheme_Dialog_Progress).setView(progressView).setCancelable(false).create();

        if (progressDialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout visible instead of
            // the dialog's default panel.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return progressDialog;
    }

}
