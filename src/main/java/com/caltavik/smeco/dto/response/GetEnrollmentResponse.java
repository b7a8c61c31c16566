/*
 * Wraps a HashMap from String keys to Enrollments, null until set; the getter returns that same
 * map instance, not a copy.
 */
package com.caltavik.smeco.dto.response;

import com.caltavik.stitchclientandroid.dto.Enrollments;

import java.util.HashMap;

public class GetEnrollmentResponse {

  private HashMap<String, Enrollments> enrollments;

  public HashMap<String, Enrollments> getEnrollments() {
    return enrollments;
  }

  public void setEnrollments(HashMap<String, Enrollments> enrollments) {
    this.enrollments = enrollments;
  }
}
