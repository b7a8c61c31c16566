/*
 * Request type inheriting everything from GenericCredentialsRequest without additions.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class EnrollPaymentPlanRequest extends GenericCredentialsRequest {
}
