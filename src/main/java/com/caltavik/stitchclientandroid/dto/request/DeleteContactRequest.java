package com.caltavik.stitchclientandroid.dto.request;

/**
 * Same fields as AddContactRequest; only the type differs.
 */
public class DeleteContactRequest extends AddContactRequest {

}
