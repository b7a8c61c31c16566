package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;

import java.util.List;

/**
 * Enrolls one contact of a Notifi article in the programs of the given enrollments.
 */
public class AddEnrollmentsRequest {
    private Integer articleId;
    private Integer contactId;
    private List<Enrollment> enrollments;

    public void setArticleId(final Integer articleId) {
        this.articleId = articleId;
    }

    public void setContactId(final Integer contactId) {
        this.contactId = contactId;
    }

    public List<Enrollment> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(final List<Enrollment> enrollments) {
        this.enrollments = enrollments;
    }
}
