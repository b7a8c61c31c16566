/*
 * Named map from string keys to string values, with HashMap behaviour unchanged.
 */
package com.caltavik.stitchclientandroid.dto.notifi.collections;

import java.util.HashMap;

public class EnrollmentVariables extends HashMap<String, String> {

}
