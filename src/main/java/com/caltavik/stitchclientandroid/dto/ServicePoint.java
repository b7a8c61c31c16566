/*
 * Describes a service location by id, status and Address, with flags for electric service, gas
 * service and outage-reporting eligibility, and makes it Parcelable. The three flags are nullable
 * Booleans that writeToParcel encodes as one byte each, using 2 for null, and that the Parcel
 * constructor decodes in the same order. The two-argument constructor sets only id and address,
 * leaving status and the flags null.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicePoint implements Parcelable {
    public static final Parcelable.Creator<ServicePoint> CREATOR = new Parcelable.Creator<ServicePoint>() {
        public ServicePoint createFromParcel(Parcel source) {
            return new ServicePoint(source);
        }

        public ServicePoint[] newArray(int size) {
            return new ServicePoint[size];
        }
    };
    private String id;
    private String status;
    private Address address;
    private Boolean hasElectricService;
    private Boolean hasGasService;
    private Boolean outageReportingEligible;
    /**
     * Leaves every field null, including the three flags.
     */
    public ServicePoint(){

    }
    public ServicePoint(String id, Address address){
        this.id = id;
        this.address = address;
    }

    /**
     * Returns a primitive by unboxing the field, so the flag must have been set (by its setter, or
     * from a Parcel holding 0 or 1) before this is called.
     */
    public boolean hasElectricService() {
        return hasElectricService;
    }

    /**
     * Carries the same unboxing precondition as hasElectricService.
     */
    public boolean hasGasService() {
        return hasGasService;
    }

    protected ServicePoint(Parcel in) {
        this.id = in.readString();
        this.status = in.readString();
        // readValue uses Address's class loader to rebuild the nested object that writeValue
        // wrote.
        this.address = (Address) in.readValue(Address.class.getClassLoader());
        byte hasElectricServiceTmp = in.readByte();
        // Byte 2 decodes to null, 0 to false and anything else to true; e.g. 1 gives true.
        this.hasElectricService = hasElectricServiceTmp == 2 ? null : hasElectricServiceTmp != 0;
        byte hasGasServiceTmp = in.readByte();
        this.hasGasService = hasGasServiceTmp == 2 ? null : hasGasServiceTmp != 0;
        byte outageReportingEligibleTmp = in.readByte();
        this.outageReportingEligible = outageReportingEligibleTmp == 2 ? null : outageReportingEligibleTmp != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.status);
        dest.writeValue(this.address);
        // The three flag bytes follow the address in this order, matching the constructor's reads.
        if (this.hasElectricService == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.hasElectricService ? 1 : 0));
        }
        if (this.hasGasService == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.hasGasService ? 1 : 0));
        }
        if (this.outageReportingEligible == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.outageReportingEligible ? 1 : 0));
        }
    }

    public Address getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Unlike the two service checks, this returns the Boolean itself, so it can be null.
     */
    public Boolean isOutageReportingEligible() {
        return outageReportingEligible;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setHasElectricService(Boolean hasElectricService) {
        this.hasElectricService = hasElectricService;
    }

    public void setHasGasService(Boolean hasGasService) {
        this.hasGasService = hasGasService;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOutageReportingEligible(Boolean outageReportingEligible) {
        this.outageReportingEligible = outageReportingEligible;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
