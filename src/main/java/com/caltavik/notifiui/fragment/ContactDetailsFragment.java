/*
 * Shows and edits one saved notification contact: its nickname, a do-not-disturb window and
 * whether outage alerts ignore that window, and lets the user delete it. onCreateView reads the
 * contact and article id from the arguments that newInstance builds, wires the views and fills
 * them from the contact's preferences. Saving first runs the nickname validator, then the shared
 * do-not-disturb check in AddContactFragment, and only then sends an update request. Deleting asks
 * for confirmation before sending a remove request. Both requests answer through the service bus,
 * which is registered only between onResume and onPause, and both success paths leave the screen
 * through the parent fragment.
 */
package com.caltavik.notifiui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.caltavik.notifiui.R;
import com.caltavik.notifiui.base.BaseNotifiFragment;
import com.caltavik.notifiui.rules.NotEmptyValidator;
import com.caltavik.notifiui.util.ContactImageUtil;
import com.caltavik.notifiui.util.DeviceTokenHandler;
import com.caltavik.notifiui.util.FCMMessageUtil;
import com.caltavik.notifiui.util.Log;
import com.caltavik.notifiui.util.StringMaskingUtil;
import com.caltavik.notifiui.util.TimePickerClickListener;
import com.caltavik.sdkcore.ui.DialogUtil;
import com.caltavik.sdkcore.ui.listener.OnClickListenerThrottled;
import com.caltavik.sdkcore.util.DateTimeUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.AddContactCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveContactCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.request.RemoveContactRequest;
import com.caltavik.stitchclientandroid.dto.request.UpdateContactRequest;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * The fragment is its own listener for both switches, for validation results and for device token
 * delivery, so all those callbacks work on the fields below.
 */
public class ContactDetailsFragment extends BaseNotifiFragment implements CompoundButton.OnCheckedChangeListener, Validator.ValidationListener, DeviceTokenHandler {

    public static final String TAG = ContactDetailsFragment.class.getName();
    public static final String currentContactKey = TAG + "#CurrentContactKey";
    public static final String articleIdKey = TAG + "#ArticleIdKey";
    public final String startTimePrompt = "Select start time";
    public final String endTimePrompt = "Select end time";
    /**
     * These channel values are compared with the contact's channel type string; most checks use
     * equals, which is case-sensitive, while getMaskedContact ignores case.
     */
    public final String CHANNEL_TYPE_GCM = "GCM";
    public final String CHANNEL_TYPE_APN = "APN";
    public final String CHANNEL_TYPE_EMAIL = "E_MAIL";
    public final String CHANNEL_TYPE_SMS = "SMS";
    public final String CHANNEL_TYPE_IVR = "IVR";
    EditText contactNickName;
    LinearLayout dndContainer;
    TextView dndFromTv;
    TextView dndToTv;
    SwitchCompat dndForOutageSwitch;
    SwitchCompat dndSwitch;
    TextView contactTypeDescription;
    ImageView contactTypeImage;
    Button updateContactBtn;
    Button deleteContactBtn;
    View showDeviceToken;
    Validator validator;
    Contact contact;
    Integer articleId;
    /**
     * Token of the device running the app; a contact whose value matches it, ignoring case, is
     * labelled as this device.
     */
    private String thisDeviceToken;


    public ContactDetailsFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ContactDetailsFragment.
     */
    public static final ContactDetailsFragment newInstance(Contact currentContact, Integer articleId) {
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(currentContactKey, currentContact);
        // putInt unboxes the article id, so a null id cannot be passed here.
        args.putInt(articleIdKey, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.contact_details_fragment, container, false);
        contactNickName = (EditText) root.findViewById(R.id.contact_title);
        dndContainer = (LinearLayout) root.findViewById(R.id.dnd_view_container);
        dndFromTv = (TextView) root.findViewById(R.id.contact_details_dnd_from);
        dndToTv = (TextView) root.findViewById(R.id.contact_details_dnd_to);
        dndForOutageSwitch = (SwitchCompat) root.findViewById(R.id.contact_details_switch_dnd_out);
        dndSwitch = (SwitchCompat) root.findViewById(R.id.contact_details_switch_dnd);
        contactTypeDescription = (TextView) root.findViewById(R.id.contact_type_description);
        contactTypeImage = (ImageView) root.findViewById(R.id.contact_type_image);
        updateContactBtn = (Button) root.findViewById(R.id.update_contact_btn);
        deleteContactBtn = (Button) root.findViewById(R.id.delete_contact_btn);
        showDeviceToken = root.findViewById(R.id.show_device_token);

        // The arguments must come from newInstance; the contact is read before any view is filled
        // because setUpInitialView and every later method dereference it.
        contact = getArguments().getParcelable(currentContactKey);
        articleId = getArguments().getInt(articleIdKey);

        //Validation
        validator = new Validator(this);
        validator.setValidationListener(this);
        // Only the nickname field is registered, so validate reports on this one field at most; an
        // empty nickname fails with the add-contact name error text.
        validator.put(contactNickName, new NotEmptyValidator(getString(R.string.notifi_add_contact_name_error)));

        // This listener is attached before setUpInitialView, so when that method checks the switch
        // for a stored window, toggleDndView also makes the time container visible.
        dndSwitch.setOnCheckedChangeListener(this);

        updateContactBtn.setOnClickListener(new OnClickListenerThrottled() {
            @Override
            public void onClicked(View view) {
                logAnalyticsEvent(R.string.screen_contact_details, R.string.event_button_contact_save);
                // validate reports back through onValidationSucceeded or onValidationFailed; no
                // request is sent from here directly.
                validator.validate();
            }
        });
        deleteContactBtn.setOnClickListener(new OnClickListenerThrottled() {
            @Override
            public void onClicked(View v) {
                logAnalyticsEvent(R.string.screen_contact_details, R.string.event_button_contact_delete);
                // A ${contactNickName} placeholder in the message is replaced by getTitle, so a
                // contact without a nickname is named by its device label or masked value; the
                // remove request is sent only from the positive action.
                DialogUtil.createDeleteDialog(getActivity(), null, StrSubstitutor.replace(getActivity().getString(R.string.contact_delete_msg),
                        Collections.singletonMap("contactNickName", getTitle())),
                        new DialogUtil.PositiveActionCallback() {
                            @Override
                            public void onPositiveActionClicked() {
                                makeDeleteContactRequest();
                            }
                        });
            }
        });
        setUpInitialView();
        // This listener is attached only after setUpInitialView has restored the outage switch, so
        // restoring it logs no switch event.
        dndForOutageSwitch.setOnCheckedChangeListener(this);
        // The superclass binds a time picker to this TextView before the tap is logged; the text
        // it leaves is what the save path converts and sends.
        dndFromTv.setOnClickListener(new TimePickerClickListener(getActivity(), dndFromTv, startTimePrompt) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                logAnalyticsEvent(R.string.screen_contact_details, R.string.event_button_from_date);
            }
        });
        dndToTv.setOnClickListener(new TimePickerClickListener(getActivity(), dndToTv, endTimePrompt) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                logAnalyticsEvent(R.string.screen_contact_details, R.string.event_button_to_date);
            }
        });


        return root;
    }

    private void setUpInitialView() {
        // The filter is installed before the text is set, so a stored nickname longer than the
        // limit is cut to the limit.
        setMaxNicknameLength();

        contactNickName.setText(contact.getPreferences().getNickname());

        // Passing the fragment as the DeviceTokenHandler lets onTokenReceived store a delivered
        // token and fill in the channel description.
        thisDeviceToken = FCMMessageUtil.getToken(this);
        dndForOutageSwitch.setChecked(contact.getPreferences().getIgnoreDndForOutSubscriptions());

        // A window counts only when both start and end are stored; with only one of them the
        // contact is treated as having none.
        if (contact.getPreferences().getDndEnd() != null && contact.getPreferences().getDndStart() != null) {
            String dndStart = DateTimeUtil.convertToReadableFormat(contact.getPreferences().getDndStart());
            String dndEnd = DateTimeUtil.convertToReadableFormat(contact.getPreferences().getDndEnd());
            dndSwitch.setChecked(true);
            // Set the preference values, if this is a returning user.
            dndFromTv.setText(dndStart);
            dndToTv.setText(dndEnd);
        } else {
            dndSwitch.setChecked(false);
            // If the switch is already unchecked, setChecked(false) does not call the listener, so
            // the container is hidden here directly.
            dndContainer.setVisibility(View.GONE);
            // Contacts that are not email get AddContactFragment's default times, so switching
            // do-not-disturb on shows a ready window; email contacts keep the layout's own text.
            if (!contact.getChannelType().equals(CHANNEL_TYPE_EMAIL)) {
                dndFromTv.setText(AddContactFragment.defaultStartTime);
                dndToTv.setText(AddContactFragment.defaultEndTime);
            }
        }
    }

    private void setMaxNicknameLength() {
        // Any filters already on the field are replaced by one length filter whose limit comes
        // from an integer resource.
        int maxNicknameLen = getActivity().getResources().getInteger(R.integer.notifi_max_nickname_length);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxNicknameLen);
        contactNickName.setFilters(filterArray);
    }

    @Override
    public void onTokenReceived(String token) {
        // The description depends on the token, so it is rebuilt each time a token arrives.
        thisDeviceToken = token;
        setupContactTypeDescription();
    }

    /**
     * Sets the description and image for the contact's channel type.
     * <p>
     * Also shows/hides the "show device token" option.
     */
    private void setupContactTypeDescription() {
        // A match with this device's token is checked before the channel type, so such a contact
        // shows the this-device label whatever its channel; an empty contact value never matches.
        if (!StringUtils.isEmpty(contact.getContact()) && contact.getContact().equalsIgnoreCase(thisDeviceToken)) {
            contactTypeDescription.setText(getString(R.string.this_device_prompt));
        } else if (contact.getChannelType().equals(CHANNEL_TYPE_GCM)) {
            contactTypeDescription.setText(getString(R.string.android_device_prompt));
        } else if (contact.getChannelType().equals(CHANNEL_TYPE_APN)) {
            contactTypeDescription.setText(getString(R.string.ios_device_prompt));
        } else {
            // Every channel other than GCM and APN shows the contact value as returned by
            // getMaskedContact.
            contactTypeDescription.setText(getMaskedContact());
        }

        contactTypeImage.setImageResource(ContactImageUtil.getContactTypeImage(contact.getChannelType()));

        // Only GCM contacts get the reveal option: the dialog shows the raw contact value, and its
        // copy action puts that value on the clipboard as plain text labelled with the device
        // token string.
        if (contact.getChannelType().equals(CHANNEL_TYPE_GCM)) {
            showDeviceToken.setOnClickListener(new OnClickListenerThrottled() {
                @Override
                public void onClicked(View v) {
                    logAnalyticsEvent(R.string.screen_contact_details, R.string.event_button_show_device_token);
                    DialogUtil.createCancelableDialog(getActivity(), null, contact.getContact(), getString(R.string.copy),
                            getString(R.string.cancel), new DialogUtil.PositiveActionCallback() {
                                @Override
                                public void onPositiveActionClicked() {
                                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText(getString(R.string.device_token), contact.getContact());
                                    clipboardManager.setPrimaryClip(clipData);
                                }
                            });
                }
            });
            showDeviceToken.setVisibility(View.VISIBLE);
        } else {
            showDeviceToken.setVisibility(View.GONE);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            // The cast holds because the only validated field is an EditText; each failing field
            // shows its collated message and takes focus, so with several errors the last one
            // keeps focus.
            EditText view = (EditText) error.getView();
            String message = error.getCollatedErrorMessage(getContext());

            // Display error messages ;)
            view.setError(message);
            error.getView().requestFocus();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // The nickname has already passed; when the shared do-not-disturb check returns false, no
        // request is sent.
        if (AddContactFragment.doNotDisturbIsValidStateOrError(getActivity(), dndSwitch, dndToTv, dndFromTv)) {
            makeUpdateContactRequest();
        }
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        StitchServiceBus.getInstance().register(this);
        // If an update started before a pause is still running, the progress dialog is shown again
        // on return; this looks only for the update tag.
        if (getStitchServiceManager().isServiceRequestRunning(getString(R.string.notifi_update_contact_request_tag))) {
            showProgressDialog();
        }
        // The screen title uses the same nickname-or-fallback rule as the delete message.
        setTitle(getTitle());
    }

    /**
     * Helper method to decide which masking markup is required
     * for this channel.
     */
    private String getMaskedContact() {
        // Email uses email masking, while SMS and IVR use phone-number masking; GCM, APN and any
        // other channel fall through to the raw contact value.
        if (contact.getChannelType().equalsIgnoreCase(CHANNEL_TYPE_EMAIL)) {
            return StringMaskingUtil.MaskEmail(contact.getContact());
        } else if (contact.getChannelType().equalsIgnoreCase(CHANNEL_TYPE_SMS) ||
                contact.getChannelType().equalsIgnoreCase(CHANNEL_TYPE_IVR)) {
            return StringMaskingUtil.MaskPhoneNumber(contact.getContact());
        }

        return contact.getContact();
    }

    private String getTitle() {
        // An empty or null nickname falls back by channel: device labels for GCM and APN, the
        // masked value for email, SMS and IVR; for any other channel the empty nickname is
        // returned unchanged.
        String title = contact.getPreferences().getNickname();
        if (StringUtils.isEmpty(title)) {
            switch (contact.getChannelType()) {
                case CHANNEL_TYPE_GCM:
                    title = getString(R.string.android_device_prompt);
                    break;
                case CHANNEL_TYPE_APN:
                    title = getString(R.string.ios_device_prompt);
                    break;
                case CHANNEL_TYPE_EMAIL:
                case CHANNEL_TYPE_SMS:
                case CHANNEL_TYPE_IVR:
                    title = getMaskedContact();
                    break;
            }
        }
        return title;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the register call in onResume, so bus responses are not delivered to
        // this fragment while it is paused.
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener, so the view id picks the branch; the outage switch
        // only logs, since its state is read when the update request is built.
        if (buttonView.getId() == R.id.contact_details_switch_dnd) {
            logAnalyticsEvent(R.string.screen_contact_details, R.string.event_switch_contact_do_not_disturb);
            toggleDndView(isChecked);
        } else if (buttonView.getId() == R.id.contact_details_switch_dnd_out) {
            logAnalyticsEvent(R.string.screen_contact_details, R.string.event_switch_contact_ignore_do_not_disturb);
        }
    }

    private void toggleDndView(boolean isChecked) {
        if (isChecked) {
            dndContainer.setVisibility(View.VISIBLE);
        } else {
            dndContainer.setVisibility(View.GONE);
        }
    }

    private void makeDeleteContactRequest() {
        // The progress dialog stays up until onDeleteContactRequestComplete dismisses it.
        showProgressDialog();
        final StitchServiceManager manager = getStitchServiceManager();
        RemoveContactRequest removeContactRequest = new RemoveContactRequest();
        removeContactRequest.setArticleId(articleId);
        removeContactRequest.setChannelType(contact.getChannelType());
        removeContactRequest.setContact(contact.getContact());
        removeContactRequest.setContactId(contact.getId());
        // The tag names this request to the service manager, in the same way as the update tag
        // that onResume checks.
        RemoveContactCallback callback = new RemoveContactCallback(manager, getString(R.string.notifi_remove_contact_request_tag));
        manager.getCommonService().removeContact(removeContactRequest, callback);
    }

    private void makeUpdateContactRequest() {
        showProgressDialog();
        final StitchServiceManager manager = getStitchServiceManager();
        UpdateContactRequest newContactRequest = new UpdateContactRequest();
        newContactRequest.setArticleId(articleId);
        newContactRequest.setChannelType(contact.getChannelType());
        // The nickname is taken as typed, already limited by the length filter and checked
        // non-empty by the validator.
        newContactRequest.setNickname(contactNickName.getText().toString());
        newContactRequest.setIgnoreDndForOutSubscriptions(dndForOutageSwitch.isChecked());
        // The update request takes the id as a string, while the remove request takes it as getId
        // returns it.
        newContactRequest.setContactId(String.valueOf(contact.getId()));
        // Start and end are attached only when do-not-disturb is on and valid; otherwise both stay
        // unset. The displayed picker text is converted with convertToSendableFormat.
        if (AddContactFragment.doNotDisturbIsOnAndValid(dndSwitch, dndToTv, dndFromTv)) {
            newContactRequest.setDndEnd(DateTimeUtil.convertToSendableFormat(dndToTv.getText().toString()));
            newContactRequest.setDndStart(DateTimeUtil.convertToSendableFormat(dndFromTv.getText().toString()));
        }

        AddContactCallback callback = new AddContactCallback(manager, getString(R.string.notifi_update_contact_request_tag));
        manager.getCommonService().updateContact(newContactRequest, callback);
    }

    @Subscribe
    public void onDeleteContactRequestComplete(RemoveContactCallback response) {
        // The response is not inspected here, so a failed delete also dismisses the dialog and
        // leaves the screen.
        dismissDialog();
        exitContactDetails();
    }

    @Subscribe
    public void updateContactResponse(AddContactCallback response) {
        dismissDialog();
        if (!response.hasError()) {
            Log.d("IFNotifications", "Update contact Successful");
            // The returned contact replaces the local one before leaving; on error the dialog's
            // close action also leaves, so both outcomes end by exiting.
            contact = response.getResponse();
            exitContactDetails();
        } else {
            Log.d("IFNotifications", "Update contact failed");
            DialogUtil.showCloseErrorDialog(getActivity(), response.getErrorMessage(), new DialogUtil.PositiveActionCallback() {
                @Override
                public void onPositiveActionClicked() {
                    exitContactDetails();
                }
            });
        }
    }

    private void exitContactDetails() {
        // Popping is left to the parent; if the parent is not a BaseNotifiFragment, nothing
        // happens and the screen stays.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof BaseNotifiFragment) {
            ((BaseNotifiFragment) parentFragment).popScreen();
        }
    }


}
