package com.caltavik.stitchclientandroid.dto.response;

/**
 * Response body of a CommonService call whose result no caller reads.
 */
public class BudgetBillingInfoResponse {
}
