/*
 * Credentials request whose two-argument constructor sets brand and user id through inherited
 * setters, without setting a password.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class UserAccountDetailsRequest extends GenericCredentialsRequest {
    public UserAccountDetailsRequest() {
    }

    public UserAccountDetailsRequest(final String brand, final String userId) {
        setBrand(brand);
        setUserId(userId);
    }
}
