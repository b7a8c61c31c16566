/*
 * Gathers everything shown for one energy account (its summary, payment, bill and service-point
 * lists, four strings, six optional flags, six amounts, six dates and a PaymentInfoResponse) and
 * parcels it so it can pass between Android components. The no-argument constructor plus the
 * setters build an instance in code, and CREATOR rebuilds one through the Parcel constructor.
 * writeToParcel and that constructor share one fixed field order and two encodings: a presence
 * byte before each list, and a three-state byte for each Boolean so that null survives. Accessors
 * store and return references without checks or copies.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.stitchclientandroid.dto.response.PaymentInfoResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class EnergyAccount implements Parcelable {
    /**
     * Android finds this field by its exact name. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<EnergyAccount> CREATOR = new Parcelable.Creator<EnergyAccount>() {
        @Override
        public EnergyAccount createFromParcel(Parcel source) {
            return new EnergyAccount(source);
        }

        @Override
        public EnergyAccount[] newArray(int size) {
            return new EnergyAccount[size];
        }
    };

    // basic information about the energy account
    EnergyAccountSummary accountSummary;

    // all payments made on the account
    List<Payment> paymentHistory;

    // complete list of bills for that account
    List<BillHistory> billHistory;

    // complete list of service points for that account
    private List<ServicePoint> servicePoints;

    /**
     * The four strings from here down are parcelled with writeString in declaration order,
     * phoneNumber first, and readString returns null wherever null was written.
     */
    private String phoneNumber;

    private String email;

    private String canSubmitMeterReadMessage;

    private String currentBillUrl;

    /**
     * The flags are boxed Booleans so that each can be unset. Their isX getters may therefore
     * return null, and unboxing that into a primitive boolean throws NullPointerException.
     */
    private Boolean paperlessBilling;

    private Boolean smartDeviceEnabled;

    private Boolean budgetBilling;

    private Boolean paperlessBillingEligible;

    private Boolean budgetBillingEligible;

    private Boolean canSubmitMeterRead;

    /**
     * The six amounts go through writeValue in declaration order. No method here computes
     * totalAmountDue from amountDue and pastDueAmount, so it holds whatever value was set.
     */
    private BigDecimal amountDue;

    private BigDecimal lastPaymentAmount;

    private BigDecimal pastDueAmount;

    private BigDecimal totalAmountDue;

    private BigDecimal serviceChargesToDate;

    private BigDecimal discountAmount;

    /**
     * The six dates, like the amounts, go through writeValue in declaration order, with
     * lastBillDate written just before paymentInfo.
     */
    private LocalDate amountDueDate;

    private LocalDate pastDueDate;

    private LocalDate lastPaymentDate;

    private LocalDate discountDueDate;

    private LocalDate nextBillDate;

    private LocalDate lastBillDate;

    /**
     * Parcelled last through writeValue and read back with PaymentInfoResponse's class loader.
     */
    private PaymentInfoResponse paymentInfo;

    /**
     * Leaves every field null, including the three lists, so each getter returns null until the
     * matching setter runs.
     */
    public EnergyAccount() {
        super();
    }

    /**
     * Mirrors writeToParcel step for step. The parcel carries no field names, so reading a single
     * byte or field out of turn misaligns every value after it.
     */
    protected EnergyAccount(Parcel in) {
        this.accountSummary = (EnergyAccountSummary) in.readValue(EnergyAccountSummary.class.getClassLoader());
        // A leading 0x01 means a list follows. Any other byte means the field was null and nothing
        // more was written for it. An empty list is written with 0x01 and comes back as an empty
        // ArrayList, not as null.
        if (in.readByte() == 0x01) {
            // The list is created before readList because readList fills an existing list. As a
            // result, the restored list is always an ArrayList, whatever list type was parcelled.
            this.paymentHistory = new ArrayList<Payment>();
            in.readList(this.paymentHistory, Payment.class.getClassLoader());
        } else {
            this.paymentHistory = null;
        }
        if (in.readByte() == 0x01) {
            this.billHistory = new ArrayList<BillHistory>();
            in.readList(this.billHistory, BillHistory.class.getClassLoader());
        } else {
            this.billHistory = null;
        }
        if (in.readByte() == 0x01) {
            this.servicePoints = new ArrayList<ServicePoint>();
            in.readList(this.servicePoints, ServicePoint.class.getClassLoader());
        } else {
            this.servicePoints = null;
        }
        // Read in the order they were written: phoneNumber, email, canSubmitMeterReadMessage, then
        // currentBillUrl.
        this.phoneNumber = in.readString();
        this.email = in.readString();
        this.canSubmitMeterReadMessage = in.readString();
        this.currentBillUrl = in.readString();
        // Each Boolean arrives as one byte: 0x02 becomes null, 0x00 becomes false and any other
        // value becomes true. For example, a flag set to Boolean.FALSE is written as 0x00 and read
        // back as false, while an unset flag is written as 2 and read back as null.
        byte paperlessBillingVal = in.readByte();
        this.paperlessBilling = paperlessBillingVal == 0x02 ? null : paperlessBillingVal != 0x00;
        byte smartDeviceEnabledVal = in.readByte();
        this.smartDeviceEnabled = smartDeviceEnabledVal == 0x02 ? null : smartDeviceEnabledVal != 0x00;
        byte budgetBillingVal = in.readByte();
        this.budgetBilling = budgetBillingVal == 0x02 ? null : budgetBillingVal != 0x00;
        byte paperlessBillingEligibleVal = in.readByte();
        this.paperlessBillingEligible = paperlessBillingEligibleVal == 0x02 ? null : paperlessBillingEligibleVal != 0x00;
        byte budgetBillingEligibleVal = in.readByte();
        this.budgetBillingEligible = budgetBillingEligibleVal == 0x02 ? null : budgetBillingEligibleVal != 0x00;
        byte canSubmitMeterReadVal = in.readByte();
        this.canSubmitMeterRead = canSubmitMeterReadVal == 0x02 ? null : canSubmitMeterReadVal != 0x00;
        // The amounts and then the dates are read with readValue, which restores null from its
        // type tag. Non-null values come back through Java deserialization, because BigDecimal and
        // LocalDate are Serializable.
        this.amountDue = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.lastPaymentAmount = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.pastDueAmount = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.totalAmountDue = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.serviceChargesToDate = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.discountAmount = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.amountDueDate = (LocalDate) in.readValue(LocalDate.class.getClassLoader());
        this.pastDueDate = (LocalDate) in.readValue(LocalDate.class.getClassLoader());
        this.lastPaymentDate = (LocalDate) in.readValue(LocalDate.class.getClassLoader());
        this.discountDueDate = (LocalDate) in.readValue(LocalDate.class.getClassLoader());
        this.nextBillDate = (LocalDate) in.readValue(LocalDate.class.getClassLoader());
        this.lastBillDate = (LocalDate) in.readValue(LocalDate.class.getClassLoader());
        this.paymentInfo = (PaymentInfoResponse) in.readValue(PaymentInfoResponse.class.getClassLoader());
    }

    public EnergyAccountSummary getAccountSummary() {
        return accountSummary;
    }

    public void setAccountSummary(EnergyAccountSummary accountSummary) {
        this.accountSummary = accountSummary;
    }

    public BigDecimal getAmountDue() {
        return amountDue;
    }

    public void setAmountDue(BigDecimal amountDue) {
        this.amountDue = amountDue;
    }

    public LocalDate getAmountDueDate() {
        return amountDueDate;
    }

    public void setAmountDueDate(LocalDate amountDueDate) {
        this.amountDueDate = amountDueDate;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this account's
     * contents. The same holds for getPaymentHistory and getServicePoints.
     */
    public List<BillHistory> getBillHistory() {
        return billHistory;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here.
     */
    public void setBillHistory(List<BillHistory> billHistory) {
        this.billHistory = billHistory;
    }

    public Boolean isBudgetBilling() {
        return budgetBilling;
    }

    public void setBudgetBilling(Boolean budgetBilling) {
        this.budgetBilling = budgetBilling;
    }

    public Boolean isBudgetBillingEligible() {
        return budgetBillingEligible;
    }

    public void setBudgetBillingEligible(Boolean budgetBillingEligible) {
        this.budgetBillingEligible = budgetBillingEligible;
    }

    public Boolean isCanSubmitMeterRead() {
        return canSubmitMeterRead;
    }

    public void setCanSubmitMeterRead(Boolean canSubmitMeterRead) {
        this.canSubmitMeterRead = canSubmitMeterRead;
    }

    public String getCanSubmitMeterReadMessage() {
        return canSubmitMeterReadMessage;
    }

    public void setCanSubmitMeterReadMessage(String canSubmitMeterReadMessage) {
        this.canSubmitMeterReadMessage = canSubmitMeterReadMessage;
    }

    public String getCurrentBillUrl() {
        return currentBillUrl;
    }

    public void setCurrentBillUrl(String currentBillUrl) {
        this.currentBillUrl = currentBillUrl;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public LocalDate getDiscountDueDate() {
        return discountDueDate;
    }

    public void setDiscountDueDate(LocalDate discountDueDate) {
        this.discountDueDate = discountDueDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public LocalDate getLastBillDate() {
        return lastBillDate;
    }

    public void setLastBillDate(LocalDate lastBillDate) {
        this.lastBillDate = lastBillDate;
    }

    public BigDecimal getLastPaymentAmount() {
        return lastPaymentAmount;
    }

    public void setLastPaymentAmount(BigDecimal lastPaymentAmount) {
        this.lastPaymentAmount = lastPaymentAmount;
    }

    public LocalDate getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setLastPaymentDate(LocalDate lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }

    public LocalDate getNextBillDate() {
        return nextBillDate;
    }

    public void setNextBillDate(LocalDate nextBillDate) {
        this.nextBillDate = nextBillDate;
    }

    public Boolean isPaperlessBilling() {
        return paperlessBilling;
    }

    public void setPaperlessBilling(Boolean paperlessBilling) {
        this.paperlessBilling = paperlessBilling;
    }

    public Boolean isPaperlessBillingEligible() {
        return paperlessBillingEligible;
    }

    public void setPaperlessBillingEligible(Boolean paperlessBillingEligible) {
        this.paperlessBillingEligible = paperlessBillingEligible;
    }

    public BigDecimal getPastDueAmount() {
        return pastDueAmount;
    }

    public void setPastDueAmount(BigDecimal pastDueAmount) {
        this.pastDueAmount = pastDueAmount;
    }

    public LocalDate getPastDueDate() {
        return pastDueDate;
    }

    public void setPastDueDate(LocalDate pastDueDate) {
        this.pastDueDate = pastDueDate;
    }

    public List<Payment> getPaymentHistory() {
        return paymentHistory;
    }

    public void setPaymentHistory(List<Payment> paymentHistory) {
        this.paymentHistory = paymentHistory;
    }

    public PaymentInfoResponse getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(PaymentInfoResponse paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public BigDecimal getServiceChargesToDate() {
        return serviceChargesToDate;
    }

    public void setServiceChargesToDate(BigDecimal serviceChargesToDate) {
        this.serviceChargesToDate = serviceChargesToDate;
    }

    public List<ServicePoint> getServicePoints() {
        return servicePoints;
    }

    public void setServicePoints(List<ServicePoint> servicePoints) {
        this.servicePoints = servicePoints;
    }

    public Boolean isSmartDeviceEnabled() {
        return smartDeviceEnabled;
    }

    public void setSmartDeviceEnabled(Boolean smartDeviceEnabled) {
        this.smartDeviceEnabled = smartDeviceEnabled;
    }

    public BigDecimal getTotalAmountDue() {
        return totalAmountDue;
    }

    public void setTotalAmountDue(BigDecimal totalAmountDue) {
        this.totalAmountDue = totalAmountDue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them. flags is never
     * consulted, so the output is the same in every context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag and, for a non-null summary, writes it as a Parcelable
        // through its own writeToParcel. The constructor reads it back with readValue.
        dest.writeValue(this.accountSummary);
        // The null check comes before writeList so the reader can tell a null list from an empty
        // one by the leading byte alone.
        if (this.paymentHistory == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList writes the size and then each element through writeValue, so every
            // Payment, BillHistory or ServicePoint element must be a type that writeValue accepts.
            dest.writeList(this.paymentHistory);
        }
        if (this.billHistory == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.billHistory);
        }
        if (this.servicePoints == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.servicePoints);
        }
        dest.writeString(this.phoneNumber);
        dest.writeString(this.email);
        dest.writeString(this.canSubmitMeterReadMessage);
        dest.writeString(this.currentBillUrl);
        // Null is written as 2, and true or false as 0x01 or 0x00, matching the constructor's
        // three-way decode. Without the null check, the ternary would unbox a null Boolean and
        // throw NullPointerException.
        if (this.paperlessBilling == null) dest.writeByte((byte) 2);
        else dest.writeByte((byte) (this.paperlessBilling ? 0x01 : 0x00));
        if (this.smartDeviceEnabled == null) dest.writeByte((byte) 2);
        else dest.writeByte((byte) (this.smartDeviceEnabled ? 0x01 : 0x00));
        if (this.budgetBilling == null) dest.writeByte((byte) 2);
        else dest.writeByte((byte) (this.budgetBilling ? 0x01 : 0x00));
        if (this.paperlessBillingEligible == null) dest.writeByte((byte) 2);
        else dest.writeByte((byte) (this.paperlessBillingEligible ? 0x01 : 0x00));
        if (this.budgetBillingEligible == null) dest.writeByte((byte) 2);
        else dest.writeByte((byte) (this.budgetBillingEligible ? 0x01 : 0x00));
        if (this.canSubmitMeterRead == null) dest.writeByte((byte) 2);
        else dest.writeByte((byte) (this.canSubmitMeterRead ? 0x01 : 0x00));
        // The amounts come before the dates, and both blocks keep declaration order. Reordering
        // either block on only one side breaks the round trip.
        dest.writeValue(this.amountDue);
        dest.writeValue(this.lastPaymentAmount);
        dest.writeValue(this.pastDueAmount);
        dest.writeValue(this.totalAmountDue);
        dest.writeValue(this.serviceChargesToDate);
        dest.writeValue(this.discountAmount);
        dest.writeValue(this.amountDueDate);
        dest.writeValue(this.pastDueDate);
        dest.writeValue(this.lastPaymentDate);
        dest.writeValue(this.discountDueDate);
        dest.writeValue(this.nextBillDate);
        dest.writeValue(this.lastBillDate);
        // paymentInfo is written last, so any field added after it must also be read after
        // paymentInfo in the constructor.
        dest.writeValue(this.paymentInfo);
    }
}
