/*
 * Loads an account's contacts, programs and enrollments from the service, shows the contacts as
 * one swipeable section per channel, and lets the user open, delete or add contacts, including
 * registering this device as a push contact. Requests go out through the service manager, and
 * their callback objects come back on the service bus to the @Subscribe methods, which receive
 * them only while the fragment is registered, between onResume and onPause. A successful add or
 * delete starts a fresh load, and each load rebuilds the whole list from its response. The fields
 * filled by the load are read by the click, delete, nickname and enrollment-filter code, so those
 * need a completed load first.
 */
package com.caltavik.notifiui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.R;
import com.caltavik.notifiui.adapter.ContactsStatelessSection;
import com.caltavik.notifiui.base.BaseNotifiFragment;
import com.caltavik.notifiui.model.AlertType;
import com.caltavik.notifiui.ui.adapter.SectionedRecyclerViewAdapter;
import com.caltavik.notifiui.util.DeviceTokenHandler;
import com.caltavik.notifiui.util.FCMMessageUtil;
import com.caltavik.notifiui.util.Log;
import com.caltavik.sdkcore.ui.DialogUtil;
import com.caltavik.sdkcore.ui.ViewUtil;
import com.caltavik.sdkcore.util.LinkifyUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.AddContactCallback;
import com.caltavik.stitchclientandroid.callbacks.OnLoadCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveContactCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.notifi.Program;
import com.caltavik.stitchclientandroid.dto.request.AddContactRequest;
import com.caltavik.stitchclientandroid.dto.request.OnLoadRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveContactRequest;
import com.caltavik.stitchclientandroid.dto.response.OnLoadResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.jaredrummler.android.device.DeviceName;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Displays a list of all alert type contacts, along with their enrollment settings.
 */
public class ContactsFragment extends BaseNotifiFragment implements ContactsStatelessSection.OnItemClickListener, ContactsStatelessSection.OnItemDeleteListener,DeviceTokenHandler {

	public static final String TAG=ContactsFragment.class.getName();

	public static final String CHANNEL_GCM = "GCM";

	/**
	 * Maps a channel name to the program codes that getFilteredEnrollments leaves out of the
	 * eligible enrollments offered to contacts on that channel; a channel with no entry, such as
	 * GCM, gets no filtering. A contact's existing enrollments are kept even when their program is
	 * listed here.
	 */
	private static final HashMap<String, String[]> disabledProgramsByChannel = new HashMap<>();

	static {
		disabledProgramsByChannel.put("IVR", new String[]{"PAYMENT_REMINDER", "PAYMENT_STATUS"});
	}

	/**
	 * Bundle keys are prefixed with the class name so they do not clash with other entries in the
	 * same bundle.
	 */
	public static final String thisDeviceContactKey = TAG + "#"+"thisDeviceContactKey";
	public static final String accountIdKey = TAG + "#articleIdKey";
	public static final String headerKey = TAG + "#headerKey";

	/**
	 * Cap on the generated device nickname, applied both to the base name and to each numbered
	 * variant in getNickname.
	 */
	public static final int nicknameMaxLength = 50;

	/**
	 * Set from the add-contact response when this device is registered, and kept across recreation
	 * through the saved instance state.
	 */
	private Contact thisDeviceContact;

	private SuperRecyclerView contactsListRecyclerView;

	private ViewGroup registerDeviceLayout;

	private Button registerDeviceBtn;

	private Button addContactBtn;

	private ViewGroup addContactLayout;

	/**
	 * Filled by each successful load; remove requests and the add and details screens all use the
	 * latest value.
	 */
	Integer articleId;

	List<Contact> contactList;

	List<Program> programList;

	List<Enrollment> eligibleEnrollmentsList;

	List<Enrollment> allEnrollments;

	String accountId;

	String header;

	List<String> availableChannels;

	int currentDeleteItemPosition;

	private SectionedRecyclerViewAdapter sectionAdapter;

	private TextView termsOfUse;

	/**
	 * Compared with each contact's value to decide whether this device is already registered, and
	 * sent as the contact value when registering it; onTokenReceived may replace it later.
	 */
	private String thisDeviceToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A bundle is passed only when the fragment is being recreated, so a new instance starts
		// with no device contact.
		if (savedInstanceState != null) {
			thisDeviceContact = savedInstanceState.getParcelable(thisDeviceContactKey);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (thisDeviceContact != null) {
			// Only the device contact is saved. Everything else is fetched again by the load
			// request in onResume.
			savedInstanceState.putParcelable(thisDeviceContactKey, thisDeviceContact);
		}
	}

	public static final ContactsFragment newInstance(String accountNumber) {
		ContactsFragment contactsFragment = new ContactsFragment();
		Bundle extras = new Bundle();
		extras.putString(accountIdKey, accountNumber);
		contactsFragment.setArguments(extras);
		return contactsFragment;
	}

	public static final ContactsFragment newInstance(String accountNumber, String header) {
		ContactsFragment contactsFragment = new ContactsFragment();
		Bundle extras = new Bundle();
		extras.putString(accountIdKey, accountNumber);
		extras.putString(headerKey, header);
		contactsFragment.setArguments(extras);
		return contactsFragment;
	}

	@Override
	public int getMenuResource() {
		return R.menu.menu_contacts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.contacts_fragment, container, false);
		// The layout is inflated here, so the view that the superclass returns is not used.
		super.onCreateView(inflater, container, savedInstanceState);
		contactsListRecyclerView = layout.findViewById(R.id.contacts_list);
		registerDeviceLayout = layout.findViewById(R.id.register_device_layout);
		registerDeviceBtn = layout.findViewById(R.id.register_device_btn);
		addContactBtn = layout.findViewById(R.id.add_contact_btn);
		addContactLayout = layout.findViewById(R.id.add_contact_layout);
		termsOfUse = layout.findViewById(R.id.tv_termsofuse);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		contactsListRecyclerView.setLayoutManager(mLayoutManager);
		contactsListRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The theme's accent colour is resolved once and used for all four refresh-indicator
		// colours.
		int accentColor = getResources().getColor(ViewUtil.getResourceIdFromAttr(getActivity(), R.attr.colorAccent));
		contactsListRecyclerView.setRefreshingColor(accentColor, accentColor, accentColor, accentColor);

		// Both factory methods set these arguments; the header is optional and is shown only when
		// non-empty.
		accountId = getArguments().getString(accountIdKey);
		header = getArguments().getString(headerKey);
		if (!StringUtils.isEmpty(header)) {
			TextView headerText = (TextView) layout.findViewById(R.id.header);
			headerText.setText(header);
			headerText.setVisibility(View.VISIBLE);
		}

		// The token can be null here if it is not available yet; onTokenReceived fills it in when
		// it arrives.
		thisDeviceToken= FCMMessageUtil.getToken(this);

		// The account id is needed for every request, so a fragment built without one fails while
		// its view is being created.
		if (StringUtils.isEmpty(accountId)) {
			throw new IllegalArgumentException("Account number cannot be null or empty");
		}

		String linkUrl = getString(R.string.notifi_add_contact_t_and_c_url);
		// An empty URL resource hides the terms-of-use text instead of linking it.
		if (StringUtils.isNotEmpty(linkUrl)) {
			LinkifyUtil.linkifyFirst(termsOfUse, linkUrl, getString(R.string.terms_of_use_prompt));
		} else {
			termsOfUse.setVisibility(View.GONE);
		}

		registerDeviceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logAnalyticsEvent(R.string.screen_alert_contacts, R.string.event_button_register);
				// The device is registered only after the user accepts the terms dialog;
				// cancelling or disagreeing sends nothing.
				DialogUtil.createCancelableDialog(getActivity(), null, getString(R.string.register_accept_terms_of_use), getString(R.string.agree_button), getString(R.string.disagree_button), new DialogUtil.PositiveActionCallback() {
					@Override
					public void onPositiveActionClicked() {
						makeDeviceAddContactRequest();
					}
				});
			}
		});

		addContactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logAnalyticsEvent(R.string.screen_alert_contacts, R.string.event_actionbar_add_contact);
				pushScreen(AddContactPagerFragment.newInstance(String.valueOf(articleId)), "AddContactPagerFragment");
			}
		});

		return layout;
	}

	/**
	 * Sends the load request tagged with the on-load tag; the answer is delivered to
	 * getOnLoadResponse. No progress dialog is opened here, but the handler dismisses one, which
	 * closes the dialog left open by a device registration.
	 */
	private void makeOnLoadRequest() {
		StitchServiceManager stitchServiceManager = getStitchServiceManager();
		OnLoadRequest request = new OnLoadRequest();
		request.setAccountId(accountId);
		OnLoadCallback callback = new OnLoadCallback(stitchServiceManager, getString(R.string.notifi_on_load_tag));
		stitchServiceManager.getCommonService().onLoad(request, callback);
	}

	@Subscribe
	public void getOnLoadResponse(OnLoadCallback callback) {

		// The add-contact area is shown whatever the result, so the user can still add a contact
		// after an error.
		dismissDialog();
		addContactLayout.setVisibility(View.VISIBLE);
		if (!callback.hasError()) {
			articleId= callback.getResponse().getNotifiAccountArticleId();
			contactList = callback.getResponse().getContacts();

			// The contact list is cached under its key for other screens and removed again in
			// onDestroy.
			cachePut(getString(R.string.contact_list_key), contactList);

			programList=callback.getResponse().getPrograms();
			eligibleEnrollmentsList=callback.getResponse().getEligibleEnrollments();
			allEnrollments=callback.getResponse().getEnrollments();
			availableChannels=callback.getResponse().getChannels();

			initializeContactsView(contactList);
		} else {
			// A failed load closes this screen once the user dismisses the error dialog.
			DialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), new DialogUtil.PositiveActionCallback() {
				@Override
				public void onPositiveActionClicked() {
					getActivity().onBackPressed();
				}
			});
		}
	}

	/**
	 * A non-empty list gets a new adapter with one section per channel. Sections follow the order
	 * of the channel array resource, and channels missing from that array are not shown. One
	 * SwipeTracker is shared by all sections. For example, contacts SMS, SMS and GCM with the
	 * array SMS, E_MAIL, GCM give two sections: the text heading with two rows and the Android
	 * heading with one. An empty list hides the list and shows the register prompt without
	 * checking the GCM channel.
	 */
	private void initializeContactsView(List<Contact> contactList) {

		if (contactList.size() != 0) {
			ContactsStatelessSection.SwipeTracker swipeTracker=new ContactsStatelessSection.SwipeTracker();
			checkIfDeviceRegistered(contactList);
			sectionAdapter = new SectionedRecyclerViewAdapter();

			for (String channel : getActivity().getResources().getStringArray(R.array.notifi_available_channels_array)) {
				List<Contact> contacts = getContactsWithChannel(channel);
				if (contacts.size() > 0) {
					ContactsStatelessSection contactsStatelessSection = new ContactsStatelessSection(R.layout.contacts_list_header_title, R.layout.list_item_swipeable, getHeaderTitle(channel), thisDeviceToken,
							contacts, this, this, getActivity(),swipeTracker);
					sectionAdapter.addSection(contactsStatelessSection);
				}
			}
			
			contactsListRecyclerView.setAdapter(sectionAdapter);
			contactsListRecyclerView.setVisibility(View.VISIBLE);
		} else {
			contactsListRecyclerView.setVisibility(View.GONE);
			registerDeviceLayout.setVisibility(View.VISIBLE);
		}
	}

	private void checkIfDeviceRegistered(List<Contact> contactList) {
		// With no GCM channel on the account there is nothing to register, so the prompt stays
		// hidden.
		if(!availableChannels.contains(CHANNEL_GCM)){
			registerDeviceLayout.setVisibility(View.GONE);
			return;
		}
		// The token is matched against the contact value of every contact, on any channel; a null
		// token leaves the prompt visible.
		if(thisDeviceToken!=null)
		{
			for(Contact contact : contactList){
				if(contact.getContact().equals(thisDeviceToken)){
					registerDeviceLayout.setVisibility(View.GONE);
					return;
				}
			}
		}
		registerDeviceLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Filters the contactList field, not a parameter, ignoring case in the channel name.
	 */
	private List<Contact> getContactsWithChannel(String channel) {
		List<Contact> selectedContacts = new ArrayList<>();
		for (Contact contact : contactList) {
			if (contact.getChannel().equalsIgnoreCase(channel)) {
				selectedContacts.add(contact);
			}
		}
		return selectedContacts;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here means callbacks that arrive while paused are not delivered to this
		// fragment.
		StitchServiceBus.getInstance().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		IfactorNotifi.getInstance().getAnalytics().logEvent(getString(R.string.screen_alert_contacts));
		StitchServiceBus.getInstance().register(this);
		// Loads once the fragment listens: a screen entering with an animation resumes after it,
		// and an answer posted before then would be lost.
		makeOnLoadRequest();
		// If a remove request is still running on return, the progress dialog is shown again so
		// that onDeleteContactRequestComplete has one to dismiss.
		if (getStitchServiceManager().isServiceRequestRunning(getString(R.string.notifi_remove_contact_request_tag))) {
			showProgressDialog();
		}
		setTitle(R.string.alert_contacts_title);
	}

	@Override
	public void onItemClick(Contact contactItem) {
		logAnalyticsEvent(R.string.screen_alert_contacts, R.string.event_list_item_contact);
		// The details screen receives the contact's alert types as built by getFilteredEnrollments
		// from the latest load.
		pushScreen(ContactDetailsPagerFragment.newInstance(contactItem, getFilteredEnrollments(contactItem), articleId, accountId, 0), ContactDetailsPagerFragment.class.getName());
	}

	@Override
	public void onItemDelete(Contact contactList, int currentDeleteItemPosition) {
		Log.d("IFNotifications", "Deleting contact " + String.valueOf(currentDeleteItemPosition));
		this.currentDeleteItemPosition = currentDeleteItemPosition;
		callDeleteContact(contactList);
	}

	//region Adding Device As Contact
	private void makeDeviceAddContactRequest() {
		showProgressDialog();
		StitchServiceManager stitchServiceManager = getStitchServiceManager();
		AddContactRequest request = new AddContactRequest();
		request.setAccountId(accountId);
		request.setChannelType(CHANNEL_GCM);
		request.setNickname(getNickname());
		request.setContact(thisDeviceToken);
		AddContactCallback callback = new AddContactCallback(stitchServiceManager, getString(R.string.notifi_add_update_contact_request_tag));
		stitchServiceManager.getCommonService().addContact(request, callback);
	}

	/**
	 * Exact, case-sensitive match against the preference nickname of every loaded contact, on any
	 * channel.
	 */
	private boolean isUnusedNickname(String nickname) {
		for (Contact contact : contactList) {
			if (nickname.equals(contact.getPreferences().getNickname())) {
				return false;
			}
		}
		return true;
	}

	private String getNickname() {
		String deviceName = DeviceName.getDeviceName();
		// A null or empty device name falls back to the default string resource; angle brackets
		// are stripped from a real name.
		String baseNickname = (deviceName == null || deviceName.isEmpty()) ? getString(R.string.push_contact_default_name) : deviceName.replaceAll("[<>]", "");
		if (baseNickname.length() > nicknameMaxLength) {
			baseNickname = baseNickname.substring(0, nicknameMaxLength);
		}
		String nickname = baseNickname;
		int i;
		// Appends " 1", " 2" and so on until a name is unused. For example, if "Pixel 7" is taken,
		// i=1 builds "Pixel 7 1", and if that is free the loop stops there. For a 50-character
		// base, i=1 keeps its first 48 characters plus " 1", which is 50 in total. After i=999 the
		// loop ends and returns the " 999" candidate without testing it.
		for (i = 1; i < 1000; i++) {
			if (isUnusedNickname(nickname)) {
				break;
			}
			String iStr = " " + String.valueOf(i);
			if (baseNickname.length() + iStr.length() > nicknameMaxLength) {
				nickname = baseNickname.substring(0, nicknameMaxLength - iStr.length()) + iStr;
			} else {
				nickname = baseNickname + iStr;
			}
		}
		return nickname;
	}

	@Subscribe
	public void onAddThisDeviceRequestComplete(AddContactCallback callback) {
		// On success the list is reloaded, and that load's handler dismisses the progress dialog;
		// on error the dialog is dismissed here.
		if (!callback.hasError()) {
			makeOnLoadRequest();

			thisDeviceContact = callback.getResponse();
		} else {
			dismissDialog();
			DialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
		}
	}
	//endregion

	//region DeleteContact
	private void callDeleteContact(Contact contact) {
		showProgressDialog();
		StitchServiceManager stitchServiceManager = getStitchServiceManager();
		RemoveContactRequest request = new RemoveContactRequest();
		request.setArticleId(articleId);
		request.setChannelType(contact.getChannelType());
		request.setContact(contact.getContact());
		request.setContactId(contact.getId());
		RemoveContactCallback callback = new RemoveContactCallback(stitchServiceManager, getString(R.string.notifi_remove_contact_request_tag));
		stitchServiceManager.getCommonService().removeContact(request, callback);
	}

	@Subscribe
	public void onDeleteContactRequestComplete(RemoveContactCallback callback) {
		// On success the reload runs without a progress dialog, and the deleted row disappears
		// when the new list arrives.
		dismissDialog();
		if (!callback.hasError()) {
			Log.d("IFNotifications", "Contact removed successfully");
			makeOnLoadRequest();
		} else {
			DialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
			Log.d("IFNotifications", "Remove contact failed");
		}
	}
	//endregion

	@Override
	public void onDestroy() {
		super.onDestroy();
		cacheRemove(getString(R.string.contact_list_key));
	}

	/**
	 * Starts with the contact's own enrollments as stored, then appends each eligible enrollment
	 * not already in the list (by Enrollment's equals), marked inactive, skipping programs
	 * disabled for the contact's channel. For example, an IVR contact enrolled in A, with A, B and
	 * PAYMENT_REMINDER eligible, gets A unchanged, then B as inactive; PAYMENT_REMINDER is
	 * skipped. setActive(false) changes the Enrollment objects held in eligibleEnrollmentsList.
	 */
	private List<AlertType> getFilteredEnrollments(Contact contact) {
		List<Enrollment> enrollmentsForContactId = new ArrayList<>();
		List<Enrollment> filteredEnrollmentList = new ArrayList<>();

		for (Enrollment enrollment : allEnrollments) {
			if (enrollment.getContactId().intValue() == contact.getId()) {
				enrollmentsForContactId.add(enrollment);
			}
		}

		filteredEnrollmentList.addAll(enrollmentsForContactId);

		String[] disabledPrograms = disabledProgramsByChannel.get(contact.getChannel());
		for (Enrollment enrollment : eligibleEnrollmentsList) {
			if (disabledPrograms != null && Arrays.asList(disabledPrograms).contains(enrollment.getProgramCode())) {
				continue;
			}

			if (!filteredEnrollmentList.contains(enrollment)) {
				enrollment.setActive(false);
				filteredEnrollmentList.add(enrollment);
			}
		}

		return getAlertTypesList(contact, filteredEnrollmentList);
	}

	/**
	 * Drops enrollments whose program is hidden for the contact's channel in the global
	 * configuration, then pairs each remaining enrollment with every program whose code matches
	 * it; an enrollment with no matching program produces no alert type.
	 */
	private List<AlertType> getAlertTypesList(Contact contact, List<Enrollment> filteredEnrollmentList) {
		List<Program> programs = programList;
		List<AlertType> alertTypesList = new ArrayList<>();
		List<String> hiddenEnrollments = IfactorNotifi.getInstance().getHiddenProgramsForChannel().get(contact.getChannel());

		for (Enrollment enrollment : filteredEnrollmentList) {
			if (hiddenEnrollments != null && hiddenEnrollments.contains(enrollment.getProgramCode())) {
				continue;
			}

			for (Program program : programs) {
				if (enrollment.getProgramCode().equals(program.getCode())) {
					alertTypesList.add(new AlertType(program, enrollment));
				}
			}
		}

		// Sorted by the programs' sort order, ascending; Collections.sort is stable, so ties keep
		// their enrollment order.
		Collections.sort(alertTypesList, new Comparator<AlertType>() {
			@Override
			public int compare(AlertType alertType1, AlertType alertType2) {
				return alertType1.getProgram().getSortOrder().compareTo(alertType2.getProgram().getSortOrder());
			}
		});

		return alertTypesList;
	}

	/**
	 * Maps each known channel code to its heading string; any other code is shown as the raw code.
	 */
	private String getHeaderTitle(String channelType) {
		String headerTitle = null;
		switch (channelType) {
			case "SMS":
				headerTitle = getString(R.string.text_heading);
				break;
			case "E_MAIL":
				headerTitle = getString(R.string.email_heading);
				break;
			case "APN":
				headerTitle = getString(R.string.apple_devices_heading);
				break;
			case CHANNEL_GCM:
				headerTitle = getString(R.string.android_devices_heading);
				break;
			case "IVR":
				headerTitle = getString(R.string.voice_heading);
				break;
			default:
				headerTitle = channelType;
				break;
		}
		return headerTitle;
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	/**
	 * Only the stored token is updated; the register prompt and the sections pick it up on the
	 * next load.
	 */
	@Override
	public void onTokenReceived(String token) {
		this.thisDeviceToken=token;
	}
}
