/*
 * Request type that inherits all its fields and behaviour from GenericCredentialsRequest
 * unchanged.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class AddEnergyAccountRequest extends GenericCredentialsRequest {
}
