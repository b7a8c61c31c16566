/*
 * Builds the request objects sent to the backend. Each is filled with the logged-in user id, the
 * selected energy account's customer account number, or values the caller supplies. Most builders
 * read UserManager's current state, so a user must be logged in first. Where the account number is
 * read, an energy account must also be selected. The builders only assemble fields and send
 * nothing.
 */
package com.caltavik.smeco.utils;

import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.dto.requests.AddEnrollmentRequest;
import com.caltavik.smeco.dto.requests.LookupAccountRequest;
import com.caltavik.smeco.dto.requests.RemoveEnergyAccountRequest;
import com.caltavik.smeco.dto.requests.SubmitOutageReportRequest;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.caltavik.stitchclientandroid.dto.request.AddEnergyAccountRequest;
import com.caltavik.stitchclientandroid.dto.request.BillHistoryRequest;
import com.caltavik.stitchclientandroid.dto.request.GetEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.GetOutageStatusRequest;
import com.caltavik.stitchclientandroid.dto.request.PaymentHistoryRequest;
import com.caltavik.stitchclientandroid.dto.request.RecoverPasswordRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.UserAccountDetailsRequest;

import java.util.ArrayList;
import java.util.List;

public class RequestFactory {

    /**
     * Bundles the selected account's customer number with the logged-in user id, using the same
     * UserManager lookups as the builders below.
     */
    private static Credentials getGenericCredentials() {
        Credentials out = new Credentials();
        out.setAccountId(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        out.setUserId(UserManager.getInstance().getLoggedInUserId());
        return out;
    }

    /**
     * Needs only the account number, which requires a selected energy account.
     */
    public static BillHistoryRequest getBillHistoryRequest() {
        BillHistoryRequest out = new BillHistoryRequest();
        out.setAccountId(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        return out;
    }

    public static PaymentHistoryRequest getPaymentHistoryRequest() {
        PaymentHistoryRequest out = new PaymentHistoryRequest();
        out.setAccountId(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        out.setUserId(UserManager.getInstance().getLoggedInUserId());
        // The brand field carries the app's organization id.
        out.setBrand(SmecoApp.getOrgId());
        return out;
    }

    /**
     * Only the account id goes into the credentials; the service point id names which point's
     * outage status to fetch.
     */
    public static GetOutageStatusRequest getOutageStatusRequest(String servicePointId) {
        GetOutageStatusRequest out = new GetOutageStatusRequest();
        Credentials inCredential = new Credentials();
        inCredential.setAccountId(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        out.setCredentials(inCredential);
        out.setId(servicePointId);
        return out;
    }

    /**
     * The identifier type decides which field receives accountInfo: PHONE fills the phone and
     * ACCOUNT_ID fills the account id. The user id and device token are set either way.
     */
    public static AddEnergyAccountRequest getAddEnergyAccountRequest(String devicetoken, AccountInfoIdentifier accountInfoIdentifier, String accountInfo){
        AddEnergyAccountRequest out = new AddEnergyAccountRequest();
        out.setUserId(UserManager.getInstance().getLoggedInUserId());
        if (accountInfoIdentifier.equals(AccountInfoIdentifier.PHONE)) {
            out.setPhone(accountInfo);
        } else if (accountInfoIdentifier.equals(AccountInfoIdentifier.ACCOUNT_ID)){
            out.setAccountId(accountInfo);
        }
        out.setToken(devicetoken);
        return out;
    }

    public static UserAccountDetailsRequest getUserAccountDetailsRequest(){
        UserAccountDetailsRequest out = new UserAccountDetailsRequest();
        out.setUserId(UserManager.getInstance().getLoggedInUserId());
        return out;
    }

    public static RemoveEnergyAccountRequest getRemoveEnergyAccountRequest(String accountId ){
        RemoveEnergyAccountRequest out = new RemoveEnergyAccountRequest();
        out.setUserId(UserManager.getInstance().getLoggedInUserId());
        out.setAccountId(accountId);
        return out;
    }

    /**
     * Uses the same phone-or-account switch as getAddEnergyAccountRequest but sets no user id. A
     * null type leaves both identifier fields unset.
     */
    public static LookupAccountRequest getLookUpAccountRequest(AccountInfoIdentifier identifierType, String identifier, String token){
        LookupAccountRequest out = new LookupAccountRequest();
        if (identifierType == AccountInfoIdentifier.ACCOUNT_ID) {
            out.setAccountId(identifier);
        } else if (identifierType == AccountInfoIdentifier.PHONE) {
            out.setPhone(identifier);
        }
        out.setToken(token);
        return out;
    }

    /**
     * Outage reports carry only the account id in the credentials, plus the callback number, state
     * and service point as given.
     */
    public static SubmitOutageReportRequest getSubmitOutageReportRequest(String preferredContactNumber, String state,
                                                                  String servicePointId) {
        SubmitOutageReportRequest out = new SubmitOutageReportRequest();
        Credentials inCredential = new Credentials();
        inCredential.setAccountId(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        out.setCredentials(inCredential);
        out.setCallbackNumber(preferredContactNumber);
        out.setState(state);
        out.setServicePointId(servicePointId);
        return out;
    }

    /**
     * The email goes into the credentials' user id field; no account id is set.
     */
    public static RecoverPasswordRequest getRecoverPasswordRequest(String email){
        RecoverPasswordRequest out = new RecoverPasswordRequest();
        Credentials credentials = new Credentials();
        credentials.setUserId(email);
        out.setCredentials(credentials);
        return out;
    }

    /**
     * The single account id is wrapped in a new one-element list. The channel is fixed to "GCM",
     * with deviceInfo as the contact.
     */
    public static GetEnrollmentsRequest getEnrollmentsRequest(String accountId, String deviceInfo) {
        GetEnrollmentsRequest out = new GetEnrollmentsRequest();
        List<String> accountIds = new ArrayList<>();
        accountIds.add(accountId);
        out.setAccountIds(accountIds);
        out.setChannelType("GCM");
        out.setContact(deviceInfo);
        return out;
    }

    /**
     * Uses the same fixed "GCM" channel and device contact as getEnrollmentsRequest, for one
     * account and one program code.
     */
    public static AddEnrollmentRequest getAddEnrollmentRequest(String accountId, String programCode,
                                                               String deviseInfo){
        AddEnrollmentRequest out = new AddEnrollmentRequest();
        out.setAccountId(accountId);
        out.setProgramCode(programCode);
        out.setChannelType("GCM");
        out.setContact(deviseInfo);
        return out;
    }

    /**
     * Turns the enrollment id into text in a one-element list; for example, 42 becomes ["42"]. A
     * null id becomes the string "null".
     */
    public static RemoveEnrollmentsRequest getRemoveEnrollmentRequest(Integer articleId, Integer enrollmentId) {
        RemoveEnrollmentsRequest out = new RemoveEnrollmentsRequest();
        out.setArticleId(articleId);
        out.setEnrollmentId(new ArrayList<String>());
        out.getEnrollmentIds().add(String.valueOf(enrollmentId));
        return out;
    }

    /**
     * Tells the account builders whether the given identifier is a phone number or an account id.
     */
    public enum AccountInfoIdentifier {
        PHONE, ACCOUNT_ID
    }
}
