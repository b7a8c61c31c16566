/*
 * Lets the user switch a contact's alert programs on or off for one article and open their
 * settings. newInstance packs the list, article id and contact into arguments, which onCreateView
 * reads into fields that feed the adapter. Adapter callbacks start add, update or remove
 * enrollment requests on the Stitch service, and results come back as Otto events to the subscribe
 * methods, which are only registered between onResume and onPause. Each request carries the
 * program code as its callback tag, and the handlers map that tag back to a list position to store
 * the outcome and clear the row's progress indicator.
 */
package com.caltavik.notifiui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.R;
import com.caltavik.notifiui.adapter.AlertTypeAdapter;
import com.caltavik.notifiui.base.BaseNotifiFragment;
import com.caltavik.notifiui.model.AlertType;
import com.caltavik.notifiui.util.Log;
import com.caltavik.sdkcore.ui.DialogUtil;
import com.caltavik.sdkcore.ui.listener.OnClickListenerThrottled;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.AddEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.UpdateEnrollmentCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.notifi.collections.ProgramVariables;
import com.caltavik.stitchclientandroid.dto.request.AddEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.UpdateEnrollmentRequest;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's callbacks, so switch toggles and settings clicks on each row are
 * reported back to this fragment.
 */
public class ContactAlertTypeFragment extends BaseNotifiFragment implements AlertTypeAdapter.AlertTypeAdapterCallbacks {

	public static final String TAG = "com.caltavik.notifiui.fragment.ContactAlertTypeFragment";
	/**
	 * The argument keys are TAG plus a suffix, giving distinct Bundle keys that newInstance writes
	 * and onCreateView reads back.
	 */
	public static final String articleIdKey = TAG + "#articleIdKey";
	public static final String currentContactKey = TAG + "#currentContactKey";
	public static final String alertTypeListKey = TAG + "#alertTypeListKey";

	/**
	 * Built only once, because initPreferencesList creates it only while it is null, so it
	 * survives the view being created again.
	 */
	AlertTypeAdapter preferencesAdapter;
	Integer articleId;
	Contact currentContact;
	private RecyclerView.LayoutManager mLayoutManager;
	private View view;
	private RecyclerView preferencesList;
	/**
	 * Positions found in this list by getAlertTypePosition are passed to the adapter as row
	 * positions.
	 */
	private ArrayList<AlertType> alertTypeList;

	public ContactAlertTypeFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param alertTypeList alert types to show
	 * @param articleId     article the enrollments belong to
	 * @param contact       contact whose enrollments are edited
	 */
	public static ContactAlertTypeFragment newInstance(List<AlertType> alertTypeList, Integer articleId, Contact contact) {
		ContactAlertTypeFragment fragment = new ContactAlertTypeFragment();
		Bundle args = new Bundle();
		// The caller's List must really be an ArrayList of Parcelable items, or this cast throws
		// ClassCastException.
		args.putParcelableArrayList(alertTypeListKey, (ArrayList<? extends Parcelable>) alertTypeList);
		// The Integer is unboxed here, so a null articleId throws NullPointerException.
		args.putInt(articleIdKey, articleId);
		args.putParcelable(currentContactKey, contact);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public int getMenuResource() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.contact_alert_type_fragment, container, false);
		// Done only leaves the screen through the activity's back handling, and the throttled
		// listener guards against repeated taps.
		view.findViewById(R.id.done_btn).setOnClickListener(new OnClickListenerThrottled() {
			@Override
			public void onClicked(View v) {
				getActivity().onBackPressed();
			}
		});
		// Arguments are read on each view creation, and getInt gives 0 if the key is missing.
		articleId = getArguments().getInt(articleIdKey);
		currentContact = getArguments().getParcelable(currentContactKey);
		alertTypeList = getArguments().getParcelableArrayList(alertTypeListKey);
		initPreferencesList(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here means request results posted while the fragment is paused are not
		// delivered to the subscribe methods.
		StitchServiceBus.getInstance().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		IfactorNotifi.getInstance().getAnalytics().logEvent(getString(R.string.screen_contact_alert_type));
		StitchServiceBus.getInstance().register(this);
		// A program whose settings were edited is left in this cache. It is sent once the fragment
		// listens, and removing it after use keeps the same request from being sent again when
		// the fragment next resumes.
		AlertType program = (AlertType) cacheGet("UpdatedProgramSetting");
		if (program != null) {
			updateEnrollment(program);
			cacheRemove("UpdatedProgramSetting");
		}
	}

	/**
	 * Shows the list and the description when the adapter has at least one item, or the empty view
	 * otherwise. For example, zero alert types hide both the list and the description and show
	 * preferences_empty.
	 */
	private void initPreferencesList(View view) {
		preferencesList = (RecyclerView) view.findViewById(R.id.preferences_list);
		boolean hasValues = false;
		preferencesList.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		preferencesList.setLayoutManager(mLayoutManager);

		if (preferencesAdapter == null) {
			preferencesAdapter = new AlertTypeAdapter(getActivity(), alertTypeList, this);
		}

		if (preferencesAdapter.getItemCount() > 0) {
			hasValues = true;
		}

		view.findViewById(R.id.preferences_empty).setVisibility(hasValues ? View.GONE : View.VISIBLE);
		preferencesList.setVisibility(hasValues ? View.VISIBLE : View.GONE);

		preferencesList.setAdapter(preferencesAdapter);

		// show or hide the description based on whether or not we have preferences
		view.findViewById(R.id.alerts_description).setVisibility(hasValues ? View.VISIBLE : View.GONE);
	}

	/**
	 * Marks the row busy first. An enrollment that is already active is updated in place, and an
	 * inactive one is added, for example when a program without variables is switched on.
	 */
	private void updateEnrollment(AlertType program) {
		int position = getAlertTypePosition(program.getProgram().getCode());
		preferencesAdapter.setProgress(position, true);
		if (program.getEnrollment().getActive()) {
			makeUpdateEnrollmentRequest(program);
		} else {
			makeAddEnrollmentRequest(program);
		}
	}

	/**
	 * Case-insensitive linear search that returns the first matching index, or -1 when no program
	 * has that code.
	 */
	private int getAlertTypePosition(String programCode) {
		for (int i = 0; i < alertTypeList.size(); i++) {
			if (alertTypeList.get(i).getProgram().getCode().equalsIgnoreCase(programCode)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sends one enrollment whose refId is the article id, with the program's code and the
	 * variables already held on its enrollment.
	 */
	private void makeAddEnrollmentRequest(AlertType program) {
		StitchServiceManager stitchServiceManager = getStitchServiceManager();

		AddEnrollmentsRequest addEnrollmentsRequest = new AddEnrollmentsRequest();
		addEnrollmentsRequest.setArticleId(articleId);
		addEnrollmentsRequest.setContactId(currentContact.getId());
		Enrollment enrollment = new Enrollment();
		enrollment.setRefId(articleId);
		enrollment.setProgramCode(program.getProgram().getCode());
		enrollment.setVariables(program.getEnrollment().getVariables());
		addEnrollmentsRequest.setEnrollments(new ArrayList<Enrollment>());
		addEnrollmentsRequest.getEnrollments().add(enrollment);

		// The program code is the tag that onAddEnrollmentRequestComplete uses to find the row
		// again.
		AddEnrollmentsCallback callback = new AddEnrollmentsCallback(stitchServiceManager, program.getProgram().getCode());
		stitchServiceManager.addActiveRequest(callback);
		stitchServiceManager.getCommonService().addEnrollmentsWithNotifiId(addEnrollmentsRequest, callback);
	}

	/**
	 * Receives the callback object posted on the bus once the add call finishes, whether it
	 * succeeded or failed.
	 */
	@Subscribe
	public void onAddEnrollmentRequestComplete(AddEnrollmentsCallback callback) {
		dismissDialogAndUpdateEnrollment((List<Enrollment>) callback.getResponse(), callback.hasError(), callback.getErrorMessage(), callback.getTag());
	}

	private void makeUpdateEnrollmentRequest(AlertType program) {
		StitchServiceManager stitchServiceManager = getStitchServiceManager();
		UpdateEnrollmentRequest updateEnrollmentRequest = new UpdateEnrollmentRequest();
		// Unlike the add request, the ids here are sent as strings.
		updateEnrollmentRequest.setId(String.valueOf(program.getEnrollment().getId()));
		updateEnrollmentRequest.setRefId(String.valueOf(articleId));
		updateEnrollmentRequest.setProgramCode(program.getProgram().getCode());
		updateEnrollmentRequest.setVariables(program.getEnrollment().getVariables());

		UpdateEnrollmentCallback callback = new UpdateEnrollmentCallback(stitchServiceManager, program.getProgram().getCode()) {};
		stitchServiceManager.getCommonService().updateEnrollment(updateEnrollmentRequest, callback);
	}

	@Subscribe
	public void onUpdateEnrollmentRequestComplete(UpdateEnrollmentCallback callback) {
		dismissDialogAndUpdateEnrollment((List<Enrollment>) callback.getResponse(), callback.hasError(), callback.getErrorMessage(), callback.getTag());
	}

	/**
	 * On success the first enrollment in the response replaces the program's enrollment, so a
	 * successful response must hold at least one. On failure the old enrollment is kept, and a log
	 * line and an error dialog are shown instead. The progress indicator is cleared in both cases.
	 */
	private void dismissDialogAndUpdateEnrollment(List<Enrollment> response, boolean hasError, String errorMessage, String tag) {
		int position = getAlertTypePosition(tag);
		AlertType currentProgram = alertTypeList.get(position);
		if (!hasError) {
			currentProgram.setEnrollment(response.get(0));
		} else {
			Log.d("IFNotifications", "Enrollment update failed");
			DialogUtil.showCloseErrorDialog(getActivity(), errorMessage, null);
		}
		preferencesAdapter.setProgress(position, false);
	}

	/**
	 * Removes the single enrollment identified by the program's current enrollment id.
	 */
	private void makeRemoveEnrollmentRequest(AlertType program) {
		StitchServiceManager stitchServiceManager = getStitchServiceManager();

		RemoveEnrollmentsRequest removeEnrollmentsRequest = new RemoveEnrollmentsRequest();
		removeEnrollmentsRequest.setArticleId(articleId);
		removeEnrollmentsRequest.setEnrollmentId(new ArrayList<String>());
		removeEnrollmentsRequest.getEnrollmentIds().add(String.valueOf(program.getEnrollment().getId()));

		RemoveEnrollmentsCallback callback = new RemoveEnrollmentsCallback(stitchServiceManager, program.getProgram().getCode());
		stitchServiceManager.addActiveRequest(callback);
		stitchServiceManager.getCommonService().removeEnrollmentsWithNotifiId(removeEnrollmentsRequest, callback);
	}


	/**
	 * On success the enrollment is only marked inactive on the local object, and the response body
	 * is not read.
	 */
	@Subscribe
	public void onRemoveEnrollmentRequestComplete(RemoveEnrollmentsCallback callback) {
		int position = getAlertTypePosition(callback.getTag());

		if (!callback.hasError()) {
			alertTypeList.get(position).getEnrollment().setActive(false);
		} else {
			Log.d("IFNotifications", "Enrollment remove failed");
			DialogUtil.showCloseErrorDialog(getActivity(), callback.getErrorMessage(), null);
		}
		preferencesAdapter.setProgress(position, false);
	}

	/*********************************************************************************
	 * Adapter callback interface to edit the specified Alert Type
	 ********************************************************************************/

	@Override
	public void onProgramSettingsClicked(int position) {
		// A settings click always opens the editor, whatever the enrollment state.
		AlertType program = preferencesAdapter.getItem(position);
		showEditProgramSettingsScreen(program);
	}

	@Override
	public void onEnrollmentSwitchClicked(int position, boolean checked) {
		AlertType program = preferencesAdapter.getItem(position);
		// Returns early when the switch already matches the enrollment state, so no request is
		// sent.
		if (program.getEnrollment().getActive() == checked) {
			// the state is already set
			return;
		}
		if (checked) {
			ProgramVariables variables = program.getProgram().getVariables();
			// Null or empty program variables mean there is nothing to fill in, so the program can
			// be enrolled directly.
			boolean hasVariables = variables != null && !variables.isEmpty();
			if (hasVariables) {
				// the program has variables that have to be set before enrolling
				showEditProgramSettingsScreen(program);
			} else {
				updateEnrollment(program);
			}
		} else {
			// Progress is set here because removal does not pass through updateEnrollment, which
			// sets it for the other paths.
			preferencesAdapter.setProgress(position, true);
			makeRemoveEnrollmentRequest(preferencesAdapter.getItem(position));
		}
	}

	private void showEditProgramSettingsScreen(AlertType program) {
		// The editor is opened by whoever subscribes to this event on the fragment bus, and this
		// fragment only posts it.
		IfactorNotifi.getFragmentBus().post(new EditProgramSettingsEvent(program));
	}

	/**
	 * A non-static inner class, so each event also holds a reference to this fragment along with
	 * the program it carries.
	 */
	public class EditProgramSettingsEvent {
		private AlertType alertType;

		public EditProgramSettingsEvent(AlertType enrollment) {
			this.alertType = enrollment;
		}

		public AlertType getAlertType() {
			return alertType;
		}
	}

}
