/*
 * Retrofit 1 service interface for the backend's outage, account, user and notification endpoints.
 * Every method returns void and delivers its result asynchronously through the callback argument,
 * so callers handle both success and failure there. StitchManager passes this interface as an
 * optional service to the StitchServiceManager it builds, together with the feature URL from the
 * remote configuration. Most calls POST a generic Request as the JSON body.
 */
package com.caltavik.smeco.model;

import com.caltavik.smeco.dto.callback.AddEnrollmentCallback;
import com.caltavik.smeco.dto.callback.AuthenticateUserCallback;
import com.caltavik.smeco.dto.callback.BillHistoryCallback;
import com.caltavik.smeco.dto.callback.LookupAccountCallback;
import com.caltavik.smeco.dto.callback.RecoverPasswordCallback;
import com.caltavik.smeco.dto.callback.RegisterAccountCallback;
import com.caltavik.smeco.dto.callback.RemoveEnergyAccountCallback;
import com.caltavik.smeco.dto.requests.LookupAccountRequest;
import com.caltavik.stitchclientandroid.callbacks.GetBillPDFCallback;
import com.caltavik.stitchclientandroid.callbacks.GetOutageStatusCallback;
import com.caltavik.stitchclientandroid.dto.request.Request;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SmecoStitchClient {

    @POST("/outage/getOutageStatus.json")
    void getOutageStatus(@Body Request request, GetOutageStatusCallback callback);

    @POST("/account/getBillHistory.json")
    void getBillHistory(@Body Request request, BillHistoryCallback callback);

    @POST("/account/removeEnergyAccount.json")
    void removeAccount(@Body Request request, RemoveEnergyAccountCallback callback);

    /**
     * The only GET call: both ids travel as query parameters, as in
     * /account/getBill.pdf?accountId=...&uniqueId=..., and the response is a PDF rather than JSON.
     */
    @GET("/account/getBill.pdf")
    void getBillPDF(@Query("accountId") String accountId, @Query("uniqueId") String uniqueId, GetBillPDFCallback callback);

    /**
     * Takes its own LookupAccountRequest body instead of the generic Request.
     */
    @POST("/account/lookupAccount.json")
    void lookUpAccount(@Body LookupAccountRequest lookupAccountRequest, LookupAccountCallback callback);

    @POST("/user/authenticateUser.json")
    void authenticateUser(@Body Request request, AuthenticateUserCallback callback);

    @POST("/user/recoverPassword.json")
    void recoverPassword(@Body Request request, RecoverPasswordCallback callback);

    @POST("/user/registerAccount.json")
    void registerAccount(@Body Request request, RegisterAccountCallback callback);

    @POST("/notifications/addEnrollments.json")
    void addEnrollment(@Body Request request, AddEnrollmentCallback callback);
}
