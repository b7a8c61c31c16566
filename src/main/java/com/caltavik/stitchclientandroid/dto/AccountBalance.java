/*
 * Holds one account's billing snapshot (statement and due dates, charge, past-due and balance
 * amounts, payment limits, fee text, last payment and payment method) and lets it pass between
 * Android components as a Parcelable. CREATOR rebuilds an instance through the protected Parcel
 * constructor, which reads the fields in exactly the order writeToParcel writes them. The getters
 * and setters only store and return fields, with no checks or derived values. Any field that is
 * added or moved must change in both places at the same position, or every later field is read
 * from the wrong slot.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class AccountBalance implements Parcelable {
    /**
     * Android looks up this static field by name to unparcel the class. createFromParcel hands the
     * parcel to the protected constructor, and newArray only allocates an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<AccountBalance> CREATOR = new Parcelable.Creator<AccountBalance>() {
        @Override
        public AccountBalance createFromParcel(Parcel source) {
            return new AccountBalance(source);
        }

        @Override
        public AccountBalance[] newArray(int size) {
            return new AccountBalance[size];
        }
    };

    // date the last bill was generated
    private LocalDate lastStatementDate;
    // current charges posted to the account
    private BigDecimal currentChargesAmount;
    // date that utility company needs payment by
    private LocalDate dueDate;
    /**
     * Paired with pastDueDate below, which holds the date by which this amount is due.
     */
    private BigDecimal pastAmountDue;
    // date that the past amount is due by
    private LocalDate pastDueDate;
    /**
     * Stored exactly as given. Nothing here relates it to currentChargesAmount or pastAmountDue,
     * so callers must compute any sum themselves.
     */
    private BigDecimal balance;
    // last payment made on the account
    private Payment lastPayment;
    // whether a payment plan has been set up
    private String isOnAutomaticPaymentPlan;
    // string representation of the fee for making a payment
    private String transactionFee;
    // maximum amount the user can pay
    private BigDecimal paymentAmountMax;
    // minimum amount the user can pay
    private BigDecimal paymentAmountMin;
    /**
     * Plain text carried through the parcel with writeString and readString, so a null value comes
     * back as null.
     */
    private String exceptionDescription;
    // where the funds are coming from
    private PaymentMethod paymentMethod;

    /**
     * Reads each field in writeToParcel's order: readValue for objects, whose stored type tag lets
     * a null come back as null, and readString for the three strings. The casts assume the parcel
     * came from writeToParcel, so a parcel written in a different order yields mismatched fields
     * or could throw ClassCastException.
     */
    protected AccountBalance(Parcel in) {
        // LocalDate and BigDecimal are Serializable, so writeValue stores them in serialized form
        // and readValue deserializes them, using the given class loader.
        this.lastStatementDate = (LocalDate) in.readValue(LocalDate.class.getClassLoader());
        this.currentChargesAmount = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.dueDate = (LocalDate) in.readValue(LocalDate.class.getClassLoader());
        this.pastAmountDue = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.pastDueDate = (LocalDate) in.readValue(LocalDate.class.getClassLoader());
        this.balance = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.lastPayment = (Payment) in.readValue(Payment.class.getClassLoader());
        this.isOnAutomaticPaymentPlan = in.readString();
        this.transactionFee = in.readString();
        this.paymentAmountMax = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.paymentAmountMin = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        this.exceptionDescription = in.readString();
        this.paymentMethod = (PaymentMethod) in.readValue(PaymentMethod.class.getClassLoader());
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balanceAmount) {
        this.balance = balanceAmount;
    }

    public BigDecimal getCurrentChargesAmount() {
        return currentChargesAmount;
    }

    public void setCurrentChargesAmount(BigDecimal currentChargesAmount) {
        this.currentChargesAmount = currentChargesAmount;
    }

    public LocalDate getDueDate() {
        return dueDate;
    }

    public void setDueDate(LocalDate amountDueDate) {
        this.dueDate = amountDueDate;
    }

    public String getExceptionDescription() {
        return exceptionDescription;
    }

    public void setExceptionDescription(String exceptionDescription) {
        this.exceptionDescription = exceptionDescription;
    }

    public String getIsOnAutomaticPaymentPlan() {
        return isOnAutomaticPaymentPlan;
    }

    public void setIsOnAutomaticPaymentPlan(String isOnAutomaticPaymentPlan) {
        this.isOnAutomaticPaymentPlan = isOnAutomaticPaymentPlan;
    }

    public Payment getLastPayment() {
        return lastPayment;
    }

    public void setLastPayment(Payment lastPayment) {
        this.lastPayment = lastPayment;
    }

    public LocalDate getLastStatementDate() {
        return lastStatementDate;
    }

    public void setLastStatementDate(LocalDate lastStatementDate) {
        this.lastStatementDate = lastStatementDate;
    }

    public BigDecimal getPastAmountDue() {
        return pastAmountDue;
    }

    public void setPastAmountDue(BigDecimal pastAmountDue) {
        this.pastAmountDue = pastAmountDue;
    }

    public LocalDate getPastDueDate() {
        return pastDueDate;
    }

    public void setPastDueDate(LocalDate pastDueDate) {
        this.pastDueDate = pastDueDate;
    }

    public BigDecimal getPaymentAmountMax() {
        return paymentAmountMax;
    }

    public void setPaymentAmountMax(BigDecimal paymentAmountMax) {
        this.paymentAmountMax = paymentAmountMax;
    }

    public BigDecimal getPaymentAmountMin() {
        return paymentAmountMin;
    }

    public void setPaymentAmountMin(BigDecimal paymentAmountMin) {
        this.paymentAmountMin = paymentAmountMin;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(String transactionFee) {
        this.transactionFee = transactionFee;
    }

    /**
     * Returns 0, which declares no special contents such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same thirteen fields in the constructor's read order and ignores flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.lastStatementDate);
        dest.writeValue(this.currentChargesAmount);
        dest.writeValue(this.dueDate);
        dest.writeValue(this.pastAmountDue);
        dest.writeValue(this.pastDueDate);
        dest.writeValue(this.balance);
        dest.writeValue(this.lastPayment);
        // These three String fields use writeString to match the constructor's readString calls.
        // Switching one of them to writeValue alone would add a type tag that the reader does not
        // expect, which shifts every later field.
        dest.writeString(this.isOnAutomaticPaymentPlan);
        dest.writeString(this.transactionFee);
        dest.writeValue(this.paymentAmountMax);
        dest.writeValue(this.paymentAmountMin);
        dest.writeString(this.exceptionDescription);
        dest.writeValue(this.paymentMethod);
    }
}
