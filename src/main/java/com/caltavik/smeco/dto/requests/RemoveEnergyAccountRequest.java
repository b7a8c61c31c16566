/*
 * Adds nothing to GenericCredentialsRequest; it only gives removal requests their own type.
 */
package com.caltavik.smeco.dto.requests;

import com.caltavik.stitchclientandroid.dto.request.GenericCredentialsRequest;

public class RemoveEnergyAccountRequest extends GenericCredentialsRequest {
}
