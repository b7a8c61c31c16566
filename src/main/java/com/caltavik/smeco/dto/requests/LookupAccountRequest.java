package com.caltavik.smeco.dto.requests;

import com.caltavik.stitchclientandroid.dto.request.GenericCredentialsRequest;

/**
 * Finds energy accounts by account id or phone; the token carries the account's ZIP code.
 */
public class LookupAccountRequest extends GenericCredentialsRequest {
}
