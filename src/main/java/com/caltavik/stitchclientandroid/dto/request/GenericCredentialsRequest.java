package com.caltavik.stitchclientandroid.dto.request;

/**
 * Base of the user and account requests: brand, user id, password, and the account they are
 * about, given by account id or by phone, with its token (the account's ZIP code when adding or
 * looking up an account). Fields left null are not sent.
 */
public class GenericCredentialsRequest implements Request {
    private String brand;
    private String userId;
    private String password;
    private String accountId;
    private String phone;
    private String token;

    public GenericCredentialsRequest() {
    }

    public GenericCredentialsRequest(final String brand) {
        this.brand = brand;
    }

    public void setBrand(final String brand) {
        this.brand = brand;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setAccountId(final String accountId) {
        this.accountId = accountId;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setToken(final String token) {
        this.token = token;
    }
}
