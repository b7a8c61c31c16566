/*
 * Credentials request extended with one bill identifier string, read and written through a plain
 * getter and setter.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class GetBillRequest extends CredentialsRequest {
    private String billIdentifier;

    public String getBillIdentifier() {
        return billIdentifier;
    }

    public void setBillIdentifier(final String billIdentifier) {
        this.billIdentifier = billIdentifier;
    }
}
