/*
 * Names the contact to remove by article id and contact id, together with its channel type and
 * contact value, in set-only fields.
 */
package com.caltavik.stitchclientandroid.dto.request;

/**
 * Removes a contact, and with it its enrollments, from a Notifi article.
 */
public class RemoveContactRequest {
    /**
     * The boxed Integer ids stay null until set, where a primitive would default to 0.
     */
    private Integer articleId;
    private Integer contactId;
    private String channelType;
    private String contact;

    public void setArticleId(final Integer articleId) {
        this.articleId = articleId;
    }

    public void setContactId(final Integer contactId) {
        this.contactId = contactId;
    }

    public void setChannelType(final String channelType) {
        this.channelType = channelType;
    }

    public void setContact(final String contact) {
        this.contact = contact;
    }
}
