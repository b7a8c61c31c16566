/*
 * Declares the Retrofit 1 REST interface the app uses to reach its backend for user login and
 * recovery, energy accounts and bills, payments, outage reports with photo uploads, and
 * notification contacts and enrollments. Retrofit builds an implementation at runtime, and each
 * method sends one HTTP request to the path in its annotation, relative to the adapter's base URL.
 * Each method returns void and takes a callback as its last parameter, so calls run asynchronously
 * and the result or error arrives through that callback. Most endpoints POST a request object that
 * the adapter's converter turns into the body; one sends multipart file parts and one sends a
 * DELETE with a query parameter. The interface holds no state.
 */
package com.caltavik.stitchclientandroid.service;

import com.caltavik.stitchclientandroid.callbacks.AddContactCallback;
import com.caltavik.stitchclientandroid.callbacks.AddEnergyAccountCallback;
import com.caltavik.stitchclientandroid.callbacks.AddEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.AddMeterReadCallback;
import com.caltavik.stitchclientandroid.callbacks.AuthenticateUserCallback;
import com.caltavik.stitchclientandroid.callbacks.BillHistoryCallback;
import com.caltavik.stitchclientandroid.callbacks.BudgetBillingEnrollmentCallback;
import com.caltavik.stitchclientandroid.callbacks.BudgetBillingInfoCallback;
import com.caltavik.stitchclientandroid.callbacks.ChangePasswordCallback;
import com.caltavik.stitchclientandroid.callbacks.CreateNewUserCallback;
import com.caltavik.stitchclientandroid.callbacks.DeleteMessageCallback;
import com.caltavik.stitchclientandroid.callbacks.EbillEnrollCallback;
import com.caltavik.stitchclientandroid.callbacks.EbillUnenrollCallback;
import com.caltavik.stitchclientandroid.callbacks.GetBillCallback;
import com.caltavik.stitchclientandroid.callbacks.GetBillPDFCallback;
import com.caltavik.stitchclientandroid.callbacks.GetEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.GetLoginTokenCallback;
import com.caltavik.stitchclientandroid.callbacks.GetMessagesCallback;
import com.caltavik.stitchclientandroid.callbacks.GetOutageStatusCallback;
import com.caltavik.stitchclientandroid.callbacks.GetPaymentInfoCallback;
import com.caltavik.stitchclientandroid.callbacks.MakePaymentCallback;
import com.caltavik.stitchclientandroid.callbacks.PaymentHistoryCallback;
import com.caltavik.stitchclientandroid.callbacks.RecoverPasswordCallback;
import com.caltavik.stitchclientandroid.callbacks.RecoverUserIdCallback;
import com.caltavik.stitchclientandroid.callbacks.RegisterAccountCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveContactCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.SubmitOutageReportCallback;
import com.caltavik.stitchclientandroid.callbacks.UpdateEbillCallback;
import com.caltavik.stitchclientandroid.callbacks.UpdateEnrollmentCallback;
import com.caltavik.stitchclientandroid.callbacks.UploadOutagePhotosCallback;
import com.caltavik.stitchclientandroid.callbacks.UserAccountDetailsCallback;
import com.caltavik.stitchclientandroid.callbacks.VerifyIndentityCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Account;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.request.AddAndEnrollContactRequest;
import com.caltavik.stitchclientandroid.dto.request.AddContactRequest;
import com.caltavik.stitchclientandroid.dto.request.AddContactWithoutLookupRequest;
import com.caltavik.stitchclientandroid.dto.request.AddEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.CheckInRequest;
import com.caltavik.stitchclientandroid.dto.request.GetContactRequest;
import com.caltavik.stitchclientandroid.dto.request.GetMessagesRequest;
import com.caltavik.stitchclientandroid.dto.request.LookupAccountRequest;
import com.caltavik.stitchclientandroid.dto.request.OnLoadRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveContactRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.Request;
import com.caltavik.stitchclientandroid.dto.request.UnenrollContactRequest;
import com.caltavik.stitchclientandroid.dto.request.UpdateContactRequest;
import com.caltavik.stitchclientandroid.dto.request.UpdateEnrollmentRequest;
import com.caltavik.stitchclientandroid.dto.response.GetContactsResponse;
import com.caltavik.stitchclientandroid.dto.response.OnLoadResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Used only through RestAdapter.create(CommonService.class); the base URL and converter given to
 * that adapter decide the host and how request bodies and responses are mapped.
 */
public interface CommonService {

	/**
	 * The caller fills the generic Request body, and the outcome goes to the callback on the
	 * adapter's callback executor, which on Android defaults to the main thread.
	 */
	@POST("/user/authenticateUser.json")
	public void authenticateUser(@Body Request request, AuthenticateUserCallback authenticateUserCallback);

	// Create New User
	@POST("/user/createNewUser.json")
	public void createNewUser(@Body Request request, CreateNewUserCallback callback);

	/**
	 * Uses the same generic Request body as authenticateUser but a separate endpoint and its own
	 * callback type, so the two responses can map to different types.
	 */
	@POST("/user/getLoginToken.json")
	public void getLoginToken(@Body Request request, GetLoginTokenCallback getLoginTokenCallback);

	/**
	 * Retrofit sends network failures and non-2xx HTTP responses to the callback's failure branch,
	 * so a password the server rejects with an error status shows up there, not in success.
	 */
	@POST("/user/changePassword.json")
	public void changePassword(@Body Request request, ChangePasswordCallback changePasswordCallback);

	/**
	 * The signature carries no token or header parameter, so anything the server needs to identify
	 * the user must travel inside the Request body.
	 */
	@POST("/user/recoverPassword.json")
	public void recoverPassword(@Body Request request, RecoverPasswordCallback recoverPasswordCallback);

	@POST("/account/getUserAccountDetails.json")
	public void getUserDetails(@Body Request importAccountRequest, UserAccountDetailsCallback userAccountDetailsCallback);

	/**
	 * The generic type of VerifyIndentityCallback tells Retrofit which class to convert the JSON
	 * reply into, so changing that type changes how the response is parsed.
	 */
	@POST("/account/verifyIdentity.json")
	public void verifyIdentity(@Body Request verifyIdentityRequest, VerifyIndentityCallback verifyIndentityCallback);

	/**
	 * Posts the details of the energy account to add; the result comes back through
	 * AddEnergyAccountCallback.
	 */
	@POST("/account/addEnergyAccount.json")
	public void addEnergyAccount(@Body Request addEnergyAccountRequest, AddEnergyAccountCallback addEnergyAccountCallback);

	/**
	 * Returns bill details converted to the type that GetBillCallback declares.
	 */
	@POST("/account/getBill.json")
	public void getBill(@Body Request billDetailsRequest, GetBillCallback getBillCallback);

	/**
	 * Posts to getBillPdf.json but reports through the same GetBillCallback as getBill, so its
	 * reply is converted to the same type as getBill's.
	 */
	@POST("/account/getBillPdf.json")
	public void getBillPdf(@Body Request billDetailsRequest, GetBillCallback getBillCallback);

	/**
	 * Posts to getBill.pdf instead of a .json path, and how the PDF body reaches the caller
	 * depends on the type GetBillPDFCallback declares.
	 */
	@POST("/account/getBill.pdf")
	public void getPDF(@Body Request billDetailsRequest, GetBillPDFCallback getBillPDFCallback);

	// Get Bill History
	@POST("/account/getBillHistory.json")
	public void getBillHistory(@Body Request request, BillHistoryCallback callback);

	// Recover User ID
	@POST("/user/recoverUserId.json")
	public void recoverUserId(@Body Request request, RecoverUserIdCallback callback);

	// Register Account
	@POST("/user/registerAccount.json")
	public void registerAccount(@Body Request request, RegisterAccountCallback callback);

	/**
	 * Takes a typed RemoveContactRequest rather than the generic Request used by the user and
	 * account endpoints above.
	 */
	@POST("/notifications/removeContact.json")
	public void removeContact(@Body RemoveContactRequest removeContactRequest, RemoveContactCallback removeContactCallback);

	// Get Payment Info
	@POST("/payments/getPaymentInfo.json")
	public void getPaymentInfo(@Body Request request, GetPaymentInfoCallback callback);

	// Get Payment History
	@POST("/payments/getPaymentHistory.json")
	public void getPaymentHistory(@Body Request request, PaymentHistoryCallback callback);

	// Update Ebill Information
	@POST("/account/updateEbillInformation.json")
	public void updateEbillInformation(@Body Request request, UpdateEbillCallback callback);

	// Ebill Enroll
	@POST("/account/ebillEnroll.json")
	public void ebillEnroll(@Body Request request, EbillEnrollCallback callback);

	// Ebill UnEnroll
	@POST("/account/ebillUnenroll.json")
	public void eBillUnenroll(@Body Request request, EbillUnenrollCallback callback);

	// Get Outage Status
	@POST("/outage/getOutageStatus.json")
	public void getOutageStatus(@Body Request getOutageStatusRequest, GetOutageStatusCallback getOutageStatusCallback);

	// Outage Submit
	@POST("/outage/submitOutageReport.json")
	public void submitOutageReport(@Body Request submitOutageReportRequest, SubmitOutageReportCallback submitOutageReportCallback);

	// Outage Photo Upload
	@Multipart
	@POST("/outage/uploadOutageImage.json")
	public void uploadPhotos(
			@Part("photo1") TypedFile photo1,
			@Part("photo2") TypedFile photo2,
			@Part("json") TypedFile requestJson,
			UploadOutagePhotosCallback callback);

	@Multipart
	@POST("/outage/uploadOutageImage.json")
	public void uploadPhotos(
			@Part("photo1") TypedFile photo1,
			@Part("json") TypedFile requestJson,
			UploadOutagePhotosCallback callback);

	/**
	 * Submits a payment; network errors and non-2xx responses both go to the callback's failure
	 * branch.
	 */
	@POST("/payments/makePayment.json")
	public void makePayment(@Body Request request, MakePaymentCallback callback);

	// Get Messages
	@POST("/notifications/getMessages.json")
	public void getMessages(
			@Body GetMessagesRequest getMessagesRequest,
			GetMessagesCallback callback);

	// Delete Message
	@DELETE("/notifications/archiveMessage.json")
	public void deleteMessage(
			@Query("id") String messageIds,
			DeleteMessageCallback callback);

	// Get Enrollments
	@POST("/notifications/getEnrollments.json")
	public void getEnrollments(
				@Body Request regRequest,
				GetEnrollmentsCallback enrollmentsCallback);


	// Lookup Account
	@POST("/notifications/lookUpAccount.json")
	public void lookupAccount(
				@Body LookupAccountRequest lookupAccountRequest,
				Callback<Account> lookupAccountCallback);


	// addAndEnrollContact
	@POST("/notifications/addAndEnrollContact.json")
	public void addAndEnrollContact(
				@Body AddAndEnrollContactRequest addAndEnrollContactsRequest,
				Callback<Response> addContactCallback);

	// addContact
	@POST("/notifications/addContact.json")
	public void addContact(
				@Body AddContactRequest addContactRequest,
				Callback<Contact> addContactCallback);

	// addContactWithoutLookup
	@POST("/notifications/addContactWithoutLookup.json")
	public void addContactWithoutLookup(
				@Body AddContactWithoutLookupRequest addContactWithoutLookupRequest,
				Callback<Contact> addContactCallback);

	// Get Contacts
	@POST("/notifications/getContacts.json")
	public void getContacts(
				@Body GetContactRequest getContactsRequest,
				Callback<GetContactsResponse> getContactsCallback);

	// Update Contacts
	@POST("/notifications/updateContact.json")
	public void updateContact(
				@Body UpdateContactRequest updateContactRequest,
				AddContactCallback updateContactCallback);

	// Un-Enroll Contact
	@POST("/notifications/removeEnrollments.json")
	public void unEnrollContact(
				@Body UnenrollContactRequest unenrollContactRequest,
				Callback<Response> unenrollContactCallback);

	/*
	 * Update Enrollment
	 */
	@POST("/notifications/updateEnrollment.json")
	public void updateEnrollment(
				@Body UpdateEnrollmentRequest updateEnrollmentRequest,
				UpdateEnrollmentCallback updateEnrollmentCallback);

	/*
	 * OnLoad
	 */
	@POST("/notifications/onLoad.json")
	public void onLoad(
				@Body OnLoadRequest onLoadRequest,
				Callback<OnLoadResponse> onLoadCallback);

	/*
	 * Checkin
	 */
	@POST("/notifications/checkIn.json")
	public void checkIn(
				@Body CheckInRequest checkInRequest,
				Callback<Response> checkInCallback);

	/**
	 * An interface method without the public modifier is still public. This one shares its request
	 * and callback types with addEnrollments and differs only in the endpoint path.
	 */
	@POST("/notifications/addEnrollmentsWithNotifiId.json")
	void addEnrollmentsWithNotifiId(@Body AddEnrollmentsRequest addEnrlRequest,
			AddEnrollmentsCallback addEnrlCallback);

	/**
	 * Counterpart of removeEnrollments on its own path, but it reports through
	 * RemoveEnrollmentsCallback instead of a raw Callback<Response>.
	 */
	@POST("/notifications/removeEnrollmentsWithNotifiId.json")
	void removeEnrollmentsWithNotifiId(@Body RemoveEnrollmentsRequest removeEnrlRequest,
			RemoveEnrollmentsCallback removeEnrlCallback);

	/**
	 * Takes the same AddEnrollmentsRequest as addEnrollmentsWithNotifiId but posts to the plain
	 * addEnrollments path.
	 */
	@POST("/notifications/addEnrollments.json")
	public void addEnrollments(
			@Body AddEnrollmentsRequest addEnrlRequest,
			AddEnrollmentsCallback addEnrlCallback);

	/**
	 * Shares its path with unEnrollContact and differs only in body type. Retrofit 1 passes a
	 * Callback<Response> the raw response without conversion, so the caller reads the status and
	 * body itself.
	 */
	@POST("/notifications/removeEnrollments.json")
	public void removeEnrollments(
			@Body RemoveEnrollmentsRequest removeEnrlRequest,
			Callback<Response> removeEnrlCallback);

	/**
	 * Posts the meter reading in a generic Request body, and AddMeterReadCallback receives the
	 * outcome.
	 */
	@POST("/account/addMeterReading.json")
	public void addMeterReading(
			@Body Request request,
			AddMeterReadCallback callback);

	/**
	 * Fetches budget billing information; the reply is converted to the type
	 * BudgetBillingInfoCallback declares.
	 */
	@POST("/account/budgetBillingInfo.json")
	public void budgetBillingInfo(
			@Body Request request,
			BudgetBillingInfoCallback callback);

	/**
	 * Enrolls in budget billing through a separate endpoint from budgetBillingInfo, with its own
	 * callback type.
	 */
	@POST("/account/budgetBillingEnroll.json")
	public void budgetBillingEnroll(
			@Body Request request,
			BudgetBillingEnrollmentCallback callback);

}
