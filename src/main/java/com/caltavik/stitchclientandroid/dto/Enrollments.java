/*
 * A list of Enrollment entries with one lookup that returns the first entry whose program code
 * matches the given code, ignoring case, or null if none matches.
 */
package com.caltavik.stitchclientandroid.dto;

import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;

import java.util.ArrayList;

public class Enrollments extends ArrayList<Enrollment> {
    public Enrollment getEnrollmentByProgramCode(String programCode) {
        for (Enrollment enrollment : this) {
            if (enrollment.getProgramCode().equalsIgnoreCase(programCode)) {
                return enrollment;
            }
        }
        return null;
    }
}
