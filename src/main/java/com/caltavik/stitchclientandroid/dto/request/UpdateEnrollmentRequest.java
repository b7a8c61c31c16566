/*
 * Holds an enrollment update in set-only fields: its id, ref id, program code and new variables.
 * Each setter only stores its argument, so the variables object is the caller's own instance, not
 * a copy.
 */
package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.notifi.collections.EnrollmentVariables;

/**
 * Replaces the variables of an existing enrollment.
 */
public class UpdateEnrollmentRequest {
    private String id;
    private String refId;
    private String programCode;
    private EnrollmentVariables variables;

    public void setId(final String id) {
        this.id = id;
    }

    public void setRefId(final String refId) {
        this.refId = refId;
    }

    public void setProgramCode(final String programCode) {
        this.programCode = programCode;
    }

    public void setVariables(final EnrollmentVariables variables) {
        this.variables = variables;
    }
}
