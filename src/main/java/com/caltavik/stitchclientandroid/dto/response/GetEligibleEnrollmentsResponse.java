package com.caltavik.stitchclientandroid.dto.response;

import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;

import java.util.ArrayList;

/**
 * Wrapper class for Retrofit response.
 */

@SuppressWarnings("serial")
public class GetEligibleEnrollmentsResponse extends ArrayList<Enrollment> {
}
