package com.caltavik.stitchclientandroid.dto.response;

import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;

import java.util.HashMap;

/**
 * Wrapper class for Retrofit response mapped to JSON Map.
 */
@SuppressWarnings("serial")
public class GetEnrollmentsResponse extends HashMap<String, Enrollment> {}
