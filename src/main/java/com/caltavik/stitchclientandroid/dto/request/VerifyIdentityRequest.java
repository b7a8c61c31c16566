/*
 * Identity-check request combining a Credentials object, handed to CredentialsRequest, with a list
 * of MappedString security answers. The list reference is kept as passed and exposed as-is by the
 * getter.
 */
package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.Credentials;
import com.caltavik.stitchclientandroid.dto.MappedString;

import java.util.List;

public class VerifyIdentityRequest extends CredentialsRequest {

    private List<MappedString> securityAnswers;

    public VerifyIdentityRequest() {

    }

    /**
     * Passes the credentials up to the superclass constructor before storing the answers; the
     * no-argument constructor leaves both for the setters.
     */
    public VerifyIdentityRequest(final Credentials credentials, final List<MappedString> securityAnswers) {
        super(credentials);
        this.securityAnswers = securityAnswers;
    }

    public List<MappedString> getSecurityAnswers() {
        return securityAnswers;
    }

    public void setSecurityAnswers(final List<MappedString> securityAnswers) {
        this.securityAnswers = securityAnswers;
    }
}
