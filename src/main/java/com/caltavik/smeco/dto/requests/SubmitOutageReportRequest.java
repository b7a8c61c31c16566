/*
 * Carries the fields of an outage report on top of the credentials in CredentialsRequest, as a
 * plain bean with a no-argument constructor and one getter and one setter per field. Every field
 * is a String or a boxed type, so a field that is never set stays null rather than taking a
 * default such as false or 0.0.
 */
package com.caltavik.smeco.dto.requests;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

public class SubmitOutageReportRequest extends CredentialsRequest {

  private String callbackNumber;
  private String creatorName;
  private String emailAddress;
  /**
   * Boolean rather than boolean, so each callback flag has three states: true, false, or null when
   * the caller never set it.
   */
  private Boolean emailCallbackFlag;
  /**
   * Double, like longitude, so a report made without a location keeps both coordinates null
   * instead of 0.0, which is itself a valid point.
   */
  private Double latitude;
  private Double longitude;
  private Boolean mobileCallbackFlag;
  private String servicePointId;
  private String serviceSeq;
  private Boolean smsCallbackFlag;
  private String smsPhoneNumber;
  private String state;
  private Boolean telephoneCallbackFlag;

  /**
   * Leaves every field null; callers fill the report through the setters.
   */
  public SubmitOutageReportRequest() {
  }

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

  public String getState() {
    return state;
  }

  public Boolean getTelephoneCallbackFlag() {
    return telephoneCallbackFlag;
  }

  /**
   * The setters store the given value as is, with no check, so null, empty or malformed strings
   * pass through unchanged.
   */
  public void setCallbackNumber(String callbackNumber) {
    this.callbackNumber = callbackNumber;
  }

  public void setCreatorName(String creatorName) {
    this.creatorName = creatorName;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public void setEmailCallbackFlag(Boolean emailCallbackFlag) {
    this.emailCallbackFlag = emailCallbackFlag;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  public void setMobileCallbackFlag(Boolean mobileCallbackFlag) {
    this.mobileCallbackFlag = mobileCallbackFlag;
  }

  public void setServicePointId(String servicePointId) {
    this.servicePointId = servicePointId;
  }

  public void setServiceSeq(String serviceSeq) {
    this.serviceSeq = serviceSeq;
  }

  public void setSmsCallbackFlag(Boolean smsCallbackFlag) {
    this.smsCallbackFlag = smsCallbackFlag;
  }

  public void setSmsPhoneNumber(String smsPhoneNumber) {
    this.smsPhoneNumber = smsPhoneNumber;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setTelephoneCallbackFlag(Boolean telephoneCallbackFlag) {
    this.telephoneCallbackFlag = telephoneCallbackFlag;
  }
}
