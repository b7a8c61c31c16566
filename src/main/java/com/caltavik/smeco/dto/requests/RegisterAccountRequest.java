package com.caltavik.smeco.dto.requests;

/**
 * A new user's sign-up: the library request's user id and password, plus name and e-mail.
 */
public class RegisterAccountRequest extends com.caltavik.stitchclientandroid.dto.request.RegisterAccountRequest {
    private String firstName;
    private String lastName;
    private String email;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
