/*
 * Outage report payload built on CredentialsRequest: callback contact details, per-channel
 * callback flags, a location, service point identifiers and a PowerState. Every field is a
 * reference type, so an unset value stays null rather than defaulting to false or zero. Each field
 * has a matching plain getter and setter with no validation, and no field depends on another being
 * set.
 */
package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.PowerState;

public class SubmitOutageReportRequest extends CredentialsRequest {
    private String callbackNumber;
    private String creatorName;
    private String emailAddress;
    /**
     * Boolean rather than boolean, so null, true and false are three distinct states; unboxing a
     * null value into a primitive throws NullPointerException, as it does for each callback flag
     * here.
     */
    private Boolean emailCallbackFlag;
    /**
     * Latitude and longitude are independent Doubles; nothing here checks their ranges or that
     * both are set together.
     */
    private Double latitude;
    private Double longitude;
    private Boolean mobileCallbackFlag;
    private String servicePointId;
    private String serviceSeq;
    private Boolean smsCallbackFlag;
    private String smsPhoneNumber;
    /**
     * Typed with PowerState, unlike the string-typed fields around it.
     */
    private PowerState state;
    private Boolean telephoneCallbackFlag;

    public String getCallbackNumber() {
        return callbackNumber;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public Boolean getEmailCallbackFlag() {
        return emailCallbackFlag;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Boolean getMobileCallbackFlag() {
        return mobileCallbackFlag;
    }

    public String getServicePointId() {
        return servicePointId;
    }

    public String getServiceSeq() {
        return serviceSeq;
    }

    public Boolean getSmsCallbackFlag() {
        return smsCallbackFlag;
    }

    public String getSmsPhoneNumber() {
        return smsPhoneNumber;
    }

    public PowerState getState() {
        return state;
    }

    public Boolean getTelephoneCallbackFlag() {
        return telephoneCallbackFlag;
    }

    public void setCallbackNumber(final String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    public void setCreatorName(final String creatorName) {
        this.creatorName = creatorName;
    }

    public void setEmailAddress(final String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEmailCallbackFlag(final Boolean emailCallbackFlag) {
        this.emailCallbackFlag = emailCallbackFlag;
    }

    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    public void setMobileCallbackFlag(final Boolean mobileCallbackFlag) {
        this.mobileCallbackFlag = mobileCallbackFlag;
    }

    public void setServicePointId(final String servicePointId) {
        this.servicePointId = servicePointId;
    }

    public void setServiceSeq(final String serviceSeq) {
        this.serviceSeq = serviceSeq;
    }

    public void setSmsCallbackFlag(final Boolean smsCallbackFlag) {
        this.smsCallbackFlag = smsCallbackFlag;
    }

    public void setSmsPhoneNumber(final String smsPhoneNumber) {
        this.smsPhoneNumber = smsPhoneNumber;
    }

    /**
     * Replaces the stored power state; passing null clears it.
     */
    public void setState(final PowerState state) {
        this.state = state;
    }

    public void setTelephoneCallbackFlag(final Boolean telephoneCallbackFlag) {
        this.telephoneCallbackFlag = telephoneCallbackFlag;
    }
}
