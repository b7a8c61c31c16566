package com.caltavik.stitchclientandroid.dto.request;

import java.util.List;

/**
 * Ends the enrollments with the given ids.
 */
public class RemoveEnrollmentsRequest {
    private Integer articleId;
    private List<String> enrollmentIds;

    public void setArticleId(final Integer articleId) {
        this.articleId = articleId;
    }

    public List<String> getEnrollmentIds() {
        return enrollmentIds;
    }

    /**
     * Sets the list getEnrollmentIds returns, which callers then fill.
     */
    public void setEnrollmentId(final List<String> enrollmentIds) {
        this.enrollmentIds = enrollmentIds;
    }
}
