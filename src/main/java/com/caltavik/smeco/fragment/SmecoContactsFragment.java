/*
 * Extends the library's contact list with app-specific behaviour. It wires the register-device and
 * add-contact buttons, sends contact taps to the app's details pager, and replaces the progress
 * dialog with a custom dialog that cannot be cancelled. Several values and actions live in private
 * members of ContactsFragment, so they are reached through reflection. Every reflective failure is
 * caught and ignored, which leaves a default value or means nothing happens. The shared global
 * loading state of AlertTypeProgressProxyBar is reset when a load response arrives and when the
 * fragment pauses.
 */
package com.caltavik.smeco.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.caltavik.notifiui.R;
import com.caltavik.notifiui.fragment.ContactsFragment;
import com.caltavik.notifiui.model.AlertType;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.views.AlertTypeProgressProxyBar;
import com.caltavik.stitchclientandroid.callbacks.AddContactCallback;
import com.caltavik.stitchclientandroid.callbacks.OnLoadCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveContactCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SmecoContactsFragment extends ContactsFragment {

    /**
     * The dialog is built lazily on first show, reused afterwards, and dropped in onDestroy.
     */
    private Dialog progressDialog;

    /**
     * Only the account id is set, so headerKey stays absent from the arguments.
     */
    public static SmecoContactsFragment createInstance(String accountId) {
        SmecoContactsFragment smecoContactsFragment = new SmecoContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ContactsFragment.accountIdKey, accountId);
        smecoContactsFragment.setArguments(bundle);
        return smecoContactsFragment;
    }

    public static SmecoContactsFragment createInstance(String accountId, String header) {
        SmecoContactsFragment smecoContactsFragment = new SmecoContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ContactsFragment.accountIdKey, accountId);
        bundle.putString(ContactsFragment.headerKey, header);
        smecoContactsFragment.setArguments(bundle);
        return smecoContactsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view first. The buttons are then looked up in its layout and are
        // null-checked because the layout may not contain them.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        View deviceRegistrationButton = rootView.findViewById(R.id.register_device_btn);
        if (deviceRegistrationButton != null) {
            deviceRegistrationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logAnalyticsEvent(R.string.screen_alert_contacts, R.string.event_button_register);
                    // Registration runs only from the agree action. Disagreeing just closes the
                    // dialog.
                    SmecoDialogUtil.createCancelableDialog(getActivity(), null, getString(R.string.register_accept_terms_of_use),
                            getString(R.string.agree_button), getString(R.string.disagree_button), new SmecoDialogUtil.PositiveActionCallback() {
                                @Override
                                public void onPositiveActionClicked() {
                                    invokeDeviceRegistrationRequest();
                                }
                            });
                }
            });
        }

        View contactAddButton = rootView.findViewById(R.id.add_contact_btn);
        if (contactAddButton != null) {
            contactAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logAnalyticsEvent(R.string.screen_alert_contacts, R.string.event_actionbar_add_contact);
                    // A contact is added to the account's Notifi article, as the library's button does.
                    String articleId = null;
                    try {
                        // If the reflective read throws, articleId stays null.
                        articleId = String.valueOf(getPrivateField("articleId"));
                    } catch (Exception ignored) {
                    }
                    pushScreen(SmecoAddContactPagerFragment.createInstance(articleId), "SmecoAddContactPagerFragment");
                }
            });
        }
        return rootView;
    }

    /**
     * Each value starts from a default: an empty list, the account id from the arguments, and
     * article id 0. Each reflective lookup then overrides its value on its own, so one failure
     * does not affect the others. For example, with an argument of "A" and a private accountId
     * holding "B", "B" is used. If the field holds null, "A" is kept.
     */
    @Override
    public void onItemClick(Contact contact) {
        logAnalyticsEvent(R.string.screen_alert_contacts, R.string.event_list_item_contact);
        List<AlertType> filteredEnrollments = new ArrayList<>();
        String accountId = null;
        Integer articleId = 0;
        if (getArguments() != null) {
            accountId = getArguments().getString(accountIdKey);
        }
        try {
            // This reuses the parent's own filtering of enrollments for the tapped contact.
            Object filteredEnrollmentsResult = invokePrivateMethod("getFilteredEnrollments", Contact.class, contact);
            if (filteredEnrollmentsResult != null && filteredEnrollmentsResult instanceof List<?>) {
                // The instanceof check only proves it is a List. The element type is taken on
                // trust through an unchecked cast.
                filteredEnrollments = (List<AlertType>) filteredEnrollmentsResult;
            }
        } catch (Exception ignored) {
        }
        try {
            Object articleIdResult = getPrivateField("articleId");
            if (articleIdResult != null && articleIdResult instanceof Integer) {
                articleId = (Integer) articleIdResult;
            }
        } catch (Exception ignored) {
        }
        try {
            Object result = getPrivateField("accountId");
            if (result != null && result instanceof String) {
                accountId = (String) result;
            }
        } catch (Exception ignored) {
        }
        try {
            // Page index 0 opens the first tab. Any exception here, for example the ArrayList cast
            // inside createInstance, is caught, and no screen is pushed.
            pushScreen(SmecoContactDetailsPagerFragment.createInstance(contact, filteredEnrollments, articleId,
                    accountId, 0), SmecoContactDetailsPagerFragment.class.getName());
        } catch (Exception ignored) {
        }
    }

    @Override
    @Subscribe
    public void getOnLoadResponse(OnLoadCallback callback) {
        super.getOnLoadResponse(callback);
        // The reset runs after the parent has handled the load result.
        AlertTypeProgressProxyBar.resetGlobalLoading();
    }

    /**
     * Otto finds only the @Subscribe methods a class declares itself, so the inherited handlers
     * are declared again here.
     */
    @Override
    @Subscribe
    public void onAddThisDeviceRequestComplete(AddContactCallback callback) {
        super.onAddThisDeviceRequestComplete(callback);
    }

    @Override
    @Subscribe
    public void onDeleteContactRequestComplete(RemoveContactCallback callback) {
        super.onDeleteContactRequestComplete(callback);
    }

    @Override
    public void onPause() {
        // Global loading is reset and the dialog dismissed before the parent pauses, so neither
        // outlives the visible screen.
        AlertTypeProgressProxyBar.resetGlobalLoading();
        dismissDialog();
        super.onPause();
    }

    @Override
    public void showProgressDialog() {
        // Building the dialog needs the activity, so nothing happens while the fragment is
        // detached.
        if (!isAdded()) return;
        if (progressDialog == null) {
            progressDialog = buildProgressDialog();
        }
        // Showing only when the dialog is not already visible makes repeated calls harmless.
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
        // The dialog is dismissed before its reference is cleared, so it is not left on screen
        // with nothing able to dismiss it.
        dismissDialog();
        progressDialog = null;
        super.onDestroy();
    }

    private void invokeDeviceRegistrationRequest() {
        try {
            // The lookup uses ContactsFragment.class and not getClass(), because getDeclaredMethod
            // sees only methods declared on that exact class. Any failure is ignored, so the tap
            // does nothing.
            Method method = ContactsFragment.class.getDeclaredMethod("makeDeviceAddContactRequest");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception ignored) {
        }
    }

    private Object getPrivateField(String fieldName) throws Exception {
        // The lookup uses ContactsFragment.class because the private fields are declared there,
        // not on this subclass. Reflection exceptions are passed on to the caller.
        Field field = ContactsFragment.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(this);
    }

    private Object invokePrivateMethod(String methodName, Class<?> parameterType, Object argument) throws Exception {
        // Finds a private one-argument method on the parent by name and parameter type, then calls
        // it on this instance.
        Method method = ContactsFragment.class.getDeclaredMethod(methodName, parameterType);
        method.setAccessible(true);
        return method.invoke(this, argument);
    }

    private Dialog buildProgressDialog() {
        // The view is inflated with a null parent because the dialog supplies its own container.
        View dialogView = LayoutInflater.from(getActivity()).inflate(com.caltavik.smeco.R.layout.progress_bar_dialog, null);
        TextView dialogMessage = (TextView) dialogView.findViewById(com.caltavik.smeco.R.id.progress_dialog_message);
        if (dialogMessage != null) {
            dialogMessage.setText(getString(com.caltavik.smeco.R.string.loading_prompt));
            dialogMessage.setVisibility(View.VISIBLE);
        }
        AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity(), com.caltavik.smeco.R.style.SmecoAppTheme_Dialog_Progress)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        // A transparent window background leaves only the inflated layout visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
