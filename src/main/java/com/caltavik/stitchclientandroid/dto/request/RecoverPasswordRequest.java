package com.caltavik.stitchclientandroid.dto.request;

/**
 * The credentials' user id names the user whose password is to be recovered.
 */
public class RecoverPasswordRequest extends CredentialsRequest {
}
