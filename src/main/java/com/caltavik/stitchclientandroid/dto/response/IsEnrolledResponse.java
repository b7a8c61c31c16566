/*
 * Holds a map from string keys to Boolean enrollment flags, which stays null until setEnrollments
 * is called.
 */
package com.caltavik.stitchclientandroid.dto.response;

import java.util.Map;

public class IsEnrolledResponse {

    private Map<String, Boolean> enrollments;

    public Map<String, Boolean> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(Map<String, Boolean> enrollments) {
        this.enrollments = enrollments;
    }
}
