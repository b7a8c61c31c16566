package com.caltavik.smeco.model;

/**
 * The sign-in body: the user's energy accounts, plus the web token that later account requests
 * send as the "webToken" header and the payment token for the payment pages.
 */
public class UserResponse extends com.caltavik.stitchclientandroid.dto.response.UserResponse {
    private String token;
    private String paymentToken;

    public String getToken() {
        return token;
    }

    public String getPaymentToken() {
        return paymentToken;
    }
}
