/*
 * Credentials request whose convenience constructor fills brand, user id and password through the
 * inherited setters, one after another.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class AuthenticateUserRequest extends GenericCredentialsRequest {
    public AuthenticateUserRequest() {
    }

    public AuthenticateUserRequest(final String brand, final String userId, final String password) {
        setBrand(brand);
        setUserId(userId);
        setPassword(password);
    }
}
