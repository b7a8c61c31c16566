/*
 * Carries a map from string keys to Enrollments objects; the no-argument constructor leaves the
 * map null until setEnrollments is called.
 */
package com.caltavik.stitchclientandroid.dto.response;

import com.caltavik.stitchclientandroid.dto.Enrollments;

import java.util.HashMap;

public class GetEnrollmentResponse {


    private HashMap<String, Enrollments> enrollments;

    public GetEnrollmentResponse() {
    }

    public HashMap<String, Enrollments> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(HashMap<String, Enrollments> enrollments) {
        this.enrollments = enrollments;
    }
}
