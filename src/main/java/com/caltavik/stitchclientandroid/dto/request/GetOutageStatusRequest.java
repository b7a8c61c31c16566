/*
 * Credentials request adding an id string; the field is package-visible, so same-package code can
 * reach it without the accessors.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class GetOutageStatusRequest extends CredentialsRequest {
    String id;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
