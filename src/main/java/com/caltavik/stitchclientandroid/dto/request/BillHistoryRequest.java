/*
 * Credentials request with an empty constructor and one passing a brand to the superclass.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class BillHistoryRequest extends GenericCredentialsRequest {
    public BillHistoryRequest() {
    }

    public BillHistoryRequest(final String brand) {
        super(brand);
    }
}
