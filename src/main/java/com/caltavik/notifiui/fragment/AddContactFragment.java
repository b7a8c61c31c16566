/*
 * Collects a new contact's nickname, address and do-not-disturb settings, validates them, and
 * sends an add-contact request through the shared service manager. Tapping save runs the Saripaar
 * validator, whose listener callbacks lead to a local duplicate check against a cached contact
 * list and then to the request. The channel type from the arguments decides the input type, the
 * validation rule, the DND defaults and the duplicate comparison. The answer comes back as an
 * event on StitchServiceBus, which this fragment only receives between onResume and onPause, and
 * it is matched by a tag built from the channel type.
 */
package com.caltavik.notifiui.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.caltavik.notifiui.R;
import com.caltavik.notifiui.base.BaseNotifiFragment;
import com.caltavik.notifiui.rules.CustomEmailValidator;
import com.caltavik.notifiui.rules.NotEmptyValidator;
import com.caltavik.notifiui.rules.PatternQuickRule;
import com.caltavik.notifiui.rules.TAndCSwitchRule;
import com.caltavik.notifiui.util.Log;
import com.caltavik.notifiui.util.StringUtil;
import com.caltavik.notifiui.util.TimePickerClickListener;
import com.caltavik.sdkcore.ui.DialogUtil;
import com.caltavik.sdkcore.ui.text_watcher.PhoneNumberFormattingTextWatcherUS;
import com.caltavik.sdkcore.util.DateTimeUtil;
import com.caltavik.sdkcore.util.LinkifyUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.AddContactCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.request.AddContactWithoutLookupRequest;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.adapter.ViewDataAdapter;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddContactFragment extends BaseNotifiFragment implements Validator.ValidationListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = AddContactFragment.class.getName();

    /**
     * Ten repetitions of "any non-digits, then one digit", so "(555) 123-4567" fits while a number
     * with nine digits does not.
     */
    public static final String contains10DigitsRegex = "(\\D*\\d){10}";
    public static final String articleIdKey = AddContactFragment.class.getName() + "#articleIdKey";
    /**
     * Argument keys are built from the class name so they cannot clash with other fragments' keys.
     */
    public static final String contactNameHintKey = AddContactFragment.class.getName() + "contactNameHintKey";
    public static final String contactTypeHintKey = AddContactFragment.class.getName() + "contactTypeHintKey";
    public static final String contactTypeKey = AddContactFragment.class.getName() + "#contactTypeKey";

    /**
     * Default DND window applied only to non-email channels in setUpInitialView.
     */
    public static final String defaultStartTime = "10:00 PM";
    public static final String defaultEndTime = "06:00 AM";
    /**
     * A compile-time constant, so it can also serve as a case label in the switch statements
     * below.
     */
    public static final String channelTypeEmail = "E_MAIL";
    public final String startTimePrompt = "Select start time";
    public final String endTimePrompt = "Select end time";

    /**
     * Built per view in onCreateView; the rules attached to it depend on the channel type and on
     * whether a terms URL exists.
     */
    Validator validator;
    EditText contactEt;
    EditText contactNameEt;
    TextView contactNameHint;
    Button saveBtn;
    SwitchCompat acceptTermsSw;
    TextView termsAndConditionsTv;
    TextView contactTypeHint;
    LinearLayout termsAndConditionsContainer;
    LinearLayout dndContainer;
    TextView dndFromTv;
    TextView dndToTv;
    SwitchCompat dndForOutageSwitch;
    SwitchCompat dndSwitch;


    /**
     * Read from the arguments and used with equals and switch, so newInstance must be given a
     * non-null contact type.
     */
    String channelType;
    String articleId;



    /**
     * Instantiates a new add contact fragment.
     */
    public AddContactFragment() {
        // Required empty public constructor
    }

    /**
     * New instance.
     *
     * @param articleId
     *            the article id
     * @param contactTypeHint
     *            prompt for contact type
     * @param contactNameHint
     *            the contact name hint
     * @param contactType
     *            type of contact
     * @return the add contact fragment
     */
    public static AddContactFragment newInstance(String articleId, String contactTypeHint, String contactNameHint, String contactType) {
        AddContactFragment addUpdateContactFragment = new AddContactFragment();

        Bundle args = new Bundle();
        args.putString(articleIdKey, articleId);
        args.putString(contactTypeHintKey, contactTypeHint);
        args.putString(contactNameHintKey, contactNameHint);
        args.putString(contactTypeKey, contactType);

        addUpdateContactFragment.setArguments(args);
        return addUpdateContactFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_contact, container, false);

        validator = new Validator(this);
        validator.setValidationListener(this);
        contactEt = (EditText) v.findViewById(R.id.add_contact_contact_details);
        contactNameEt = (EditText) v.findViewById(R.id.add_contact_name);
        validator.put(contactNameEt, new NotEmptyValidator(getString(R.string.notifi_add_contact_name_error)));

        contactNameHint = (TextView) v.findViewById(R.id.contact_name_hint);
        saveBtn = (Button) v.findViewById(R.id.add_save_btn);
        acceptTermsSw = (SwitchCompat) v.findViewById(R.id.add_accept_terms_sw);
        termsAndConditionsTv = (TextView) v.findViewById(R.id.add_accept_terms_tv);
        contactTypeHint = (TextView) v.findViewById(R.id.contact_type_hint);
        termsAndConditionsContainer = (LinearLayout) v.findViewById(R.id.add_contact_tandc_container);
        dndContainer = (LinearLayout) v.findViewById(R.id.dnd_view_container);
        dndFromTv = (TextView) v.findViewById(R.id.contact_details_dnd_from);
        dndToTv = (TextView) v.findViewById(R.id.contact_details_dnd_to);
        dndForOutageSwitch = (SwitchCompat) v.findViewById(R.id.contact_details_switch_dnd_out);
        dndSwitch = (SwitchCompat) v.findViewById(R.id.contact_details_switch_dnd);

        // Arguments must have been set through newInstance; otherwise getArguments() returns null
        // here.
        articleId = getArguments().getString(articleIdKey);
        channelType = getArguments().getString(contactTypeKey);

        setUpInitialView();
        return v;
    }

    /**
     * Must run after every view field is bound, because it wires listeners and validation rules to
     * them.
     */
    private void setUpInitialView() {
        setMaxNicknameLength();
        dndFromTv.setOnClickListener(new TimePickerClickListener(getActivity(), dndFromTv, startTimePrompt));
        dndToTv.setOnClickListener(new TimePickerClickListener(getActivity(), dndToTv, endTimePrompt));
        dndForOutageSwitch.setChecked(false);
        dndSwitch.setChecked(false);
        dndContainer.setVisibility(View.GONE);
        // The listener is attached before the setChecked(true) below, so for non-email channels
        // that call fires onCheckedChanged, which logs the event and shows the DND container.
        dndSwitch.setOnCheckedChangeListener(this);

        // Phone-like channels start with DND on from 10:00 PM to 06:00 AM; email starts with DND
        // off and empty times.
        if (!channelType.equals(channelTypeEmail)) {
            //set to 10pm
            dndFromTv.setText(defaultStartTime);
            // 6AM
            dndToTv.setText(defaultEndTime);
            dndSwitch.setChecked(true);
        }
        else {
            dndSwitch.setChecked(false);
        }

        contactTypeHint.setText(getArguments().getString(contactTypeHintKey));
        contactNameHint.setText(getArguments().getString(contactNameHintKey));

        // Registered before the switch rule is added, so the validator can read a SwitchCompat as
        // a Boolean for TAndCSwitchRule.
        validator.registerAdapter(SwitchCompat.class, new SwitchBooleanAdapter());

        addEditTextRule(channelType);

        String url = getString(R.string.notifi_add_contact_t_and_c_url);
        // With an empty terms URL the terms row is hidden and no switch rule is added, so saving
        // does not require accepting terms.
        if (StringUtils.isNotEmpty(url)) {
            LinkifyUtil.linkifyFirst(termsAndConditionsTv, url, getString(R.string.terms_of_use));
            validator.put(acceptTermsSw, new TAndCSwitchRule());
        } else {
            termsAndConditionsContainer.setVisibility(View.GONE);
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(R.string.screen_add_contact, R.string.event_button_add_contact_save_new_contact);
                // Outcome arrives through onValidationSucceeded or onValidationFailed.
                validator.validate();
            }
        });
    }

    private void setMaxNicknameLength() {
        // Setting the array replaces any filters already on the field with this single length
        // limit.
        int numberOfChar = getActivity().getResources().getInteger(R.integer.notifi_max_nickname_length);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(numberOfChar);
        contactNameEt.setFilters(filters);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on view id because one listener method serves the switches.
        if (buttonView.getId() == R.id.contact_details_switch_dnd) {
            logAnalyticsEvent(R.string.screen_add_contact, R.string.event_switch_add_contact_do_not_disturb);
            toggleDndView(isChecked);
        } else if (buttonView.getId() == R.id.contact_details_switch_dnd_out) {
            logAnalyticsEvent(R.string.screen_add_contact, R.string.event_switch_add_contact_ignore_do_not_disturb);
        }
    }

    private void toggleDndView(boolean isChecked) {
        if (isChecked) {
            dndContainer.setVisibility(View.VISIBLE);
        } else {
            dndContainer.setVisibility(View.GONE);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StitchServiceBus.getInstance().register(this);
        // A request started before the pause may still be running, so the loading dialog is shown
        // again until its response arrives.
        if (getStitchServiceManager().isServiceRequestRunning(getAddContactTag())) {
            showProgressDialog();
        }
        setTitle(R.string.add_contact_title);

    }

    /**
     * Gets the add contact tag.
     *
     * @return the add contact tag
     */
    private String getAddContactTag() {
        // Appending the channel type gives each channel its own tag, so a response meant for a
        // fragment of another channel type is ignored by onAddContactRequestComplete.
        return getString(R.string.notifi_add_update_contact_request_tag) + channelType;
    }

    @Override
    public void onValidationSucceeded() {
        // Field rules have passed; the DND times are checked here, and a dialog is shown instead
        // of sending when DND is on with a time missing.
        if (doNotDisturbIsValidStateOrError(getActivity(), dndSwitch, dndToTv, dndFromTv)) {
            makeAddContactWithEmailRequest();
        }
    }

    /**
     * Handles the validation failed condition.
     *
     * @param errors
     *            the errors
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Limits the dialogs shown for one validation pass to a single dialog per kind of error.
        boolean alreadyDisplayed = false;
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            if (view instanceof EditText) {
                // A bad phone number is handled apart from other text errors: with no digits at
                // all it shows an inline prompt, otherwise a dialog quotes the digits that were
                // found.
                if (message.equals(getString(R.string.error_bad_phone_number))) {
                    EditText editText = (EditText) view;
                    String contact = editText.getText().toString();
                    String digits = StringUtil.getDigits(contact);
                    if (digits.isEmpty()) {
                        String errorMessage = getString(R.string.invalid_phone_prompt);
                        view.requestFocus();
                        editText.setError(errorMessage);
                    } else {
                        message = getString(R.string.error_bad_phone_number, digits);
                        DialogUtil.showCloseErrorDialog(getActivity(), message, null);
                        // Setting the flag also suppresses a later dialog for a non-text error,
                        // such as the terms switch, in the same pass.
                        alreadyDisplayed = true;
                    }

                }  else {
                    view.requestFocus();
                    ((EditText) view).setError(message);
                }
            } else if (!alreadyDisplayed) {
                alreadyDisplayed = true;
                DialogUtil.createErrorDialog(getActivity(), getString(R.string.dialog_error_title), message, getString(R.string.ok),
                        null);
            }
        }
    }

    /**
     * Chooses input type and rule per channel: IVR and SMS get a phone keyboard, US formatting and
     * the ten-digit pattern, email gets the email rule, and any other type only has to be
     * non-empty.
     */
    private void addEditTextRule(String channelType) {
        switch (channelType) {
            case "IVR":
            case "SMS":
                contactEt.setInputType(InputType.TYPE_CLASS_PHONE);
                contactEt.addTextChangedListener(new PhoneNumberFormattingTextWatcherUS());
                validator.put(contactEt, new PatternQuickRule(contains10DigitsRegex, getString(R.string.error_bad_phone_number)));

                break;
            case channelTypeEmail:
                contactEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                validator.put(contactEt, new CustomEmailValidator());
                break;
            default:
                validator.put(contactEt, new NotEmptyValidator());
        }
    }

    /**
     * Handles the check for duplicate contacts.
     *
     * @return true, if successful
     */
    private boolean hasDuplicates() {
        // The list is read from the shared FragmentDataCache under contact_list_key; when nothing
        // is cached there, no duplicate can be found and the request goes ahead.
        @SuppressWarnings("unchecked")
        List<Contact> contacts = (List<Contact>) cacheGet(getString(R.string.contact_list_key));
        if (contacts != null) {
            String contact = contactEt.getText().toString();
            for (Contact testContact : contacts) {
                if (isSameContact(contact, channelType, testContact)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if is this a duplicate contact.
     *
     * @param contactStr
     *            the contact string
     * @param contactTypeValue
     *            the contact type value
     * @param testContact
     *            the test contact
     * @return true, if is same contact
     */
    private boolean isSameContact(String contactStr, String contactTypeValue, Contact testContact) {
        boolean result = false;
        String testString = testContact.getContact();
        // Contacts of a different channel type never count as duplicates, and neither do stored
        // entries without a contact string.
        if (testString != null && contactTypeValue.equals(testContact.getChannelType())) {
            switch (contactTypeValue) {
                case "IVR":
                case "SMS":
                    // compare last 10 digits
                    if (testString.length() > 10) {
                        testString = testString.substring(testString.length() - 10);
                    }
                    String value2 = StringUtil.getDigits(contactStr);
                    result = testString.equals(value2);
                    break;
                case channelTypeEmail:
                    // Email comparison ignores case, and the entered text is also trimmed; the
                    // stored value is only lowercased.
                    testString = testString.toLowerCase();
                    contactStr = contactStr.trim().toLowerCase();
                    result = testString.equals(contactStr);
                    break;
                default:
                    // Other channels compare exactly, trimming only the entered text.
                    result = testString.equals(contactStr.trim());
            }
        }
        return result;
    }

    /**
     * Handles the UI for add contact.
     */
    private void makeAddContactWithEmailRequest() {
        // A duplicate never reaches the server; a dialog names the existing contact kind instead.
        if (!hasDuplicates()) {
            showProgressDialog();
            StitchServiceManager stitchServiceManager = getStitchServiceManager();
            AddContactWithoutLookupRequest addContactRequest = new AddContactWithoutLookupRequest();
            addContactRequest.setArticleId(articleId);
            addContactRequest.setChannelType(channelType);
            addContactRequest.setNickname(contactNameEt.getText().toString());
            addContactRequest.setContact(contactEt.getText().toString());

            // DND times are sent only when the switch is on and both times are filled; the
            // ignore-DND-for-outage flag is always sent.
            if (doNotDisturbIsOnAndValid(dndSwitch, dndToTv, dndFromTv)) {
                addContactRequest.setDndEnd(DateTimeUtil.convertToSendableFormat(dndToTv.getText().toString()));
                addContactRequest.setDndStart(DateTimeUtil.convertToSendableFormat(dndFromTv.getText().toString()));
            }
            addContactRequest.setIgnoreDndForOutSubscriptions(dndForOutageSwitch.isChecked());
            // The callback carries the tag that onAddContactRequestComplete later matches against.
            AddContactCallback callback = new AddContactCallback(stitchServiceManager, getAddContactTag());
            stitchServiceManager.getCommonService().addContactWithoutLookup(addContactRequest, callback);
        } else {
            //handle duplicate contact already exists
            String type = getString(channelType.equals(channelTypeEmail) ? R.string.error_existing_contact_email : R.string.error_existing_contact_phone);
            DialogUtil.showCloseErrorDialog(getActivity(), getString(R.string.error_existing_contact, type),null);
        }

    }

    /**
     * True only when the switch is on and both time fields hold text.
     */
    public static boolean doNotDisturbIsOnAndValid(SwitchCompat dndSwitch, TextView dndToTv, TextView dndFromTv) {
        return dndSwitch.isChecked() && dndToTv.getText().length() > 0 && dndFromTv.getText().length() > 0;
    }

    /**
     * Returns true when DND is off, or on with both times set; otherwise it shows an error dialog
     * and returns false.
     */
    public static boolean doNotDisturbIsValidStateOrError(FragmentActivity context, SwitchCompat dndSwitch, TextView dndToTv, TextView dndFromTv) {
        if (dndSwitch.isChecked()) {
            if (!doNotDisturbIsOnAndValid(dndSwitch, dndToTv, dndFromTv)) {
                DialogUtil.showCloseErrorDialog(context, context.getString(R.string.do_not_disturb_incomplete_error), null);
                return false;
            }
        }
        return true;
    }

    /**
     * Handles after add contact response is received.
     *
     * @param addUpdateContactRequest
     *            the add update contact request
     */
    @Subscribe
    public void onAddContactRequestComplete(AddContactCallback addUpdateContactRequest) {
        // Events for other tags are ignored, leaving the dialog up for the request this fragment
        // started.
        if (addUpdateContactRequest.getTag().equals(getAddContactTag())) {
            dismissDialog();
            if (!addUpdateContactRequest.hasError()) {
                Log.d("IFNotifications", "Add contact Successful");
                showErrorToast("Contact added successfully");
                // On success the toast confirms the add and the back press leaves this screen.
                getActivity().onBackPressed();

            } else {
                DialogUtil.showCloseErrorDialog(getActivity(), addUpdateContactRequest.getErrorMessage(),null);
                Log.d("IFNotifications", "Add contact failed");
            }
        }
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_contacts;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * SwitchBooleanAdapter used for registering Switch objects in our Validator
     * class.
     */

    public class SwitchBooleanAdapter implements ViewDataAdapter<SwitchCompat, Boolean> {

        @Override
        public Boolean getData(SwitchCompat view) {
            return view.isChecked();
        }

    }
}
