/*
 * Holds a contact update in set-only fields: the article and contact ids, channel type, nickname
 * and do-not-disturb settings.
 */
package com.caltavik.stitchclientandroid.dto.request;

/**
 * Changes a contact's nickname and do-not-disturb preferences.
 */
public class UpdateContactRequest {
    private Integer articleId;
    /**
     * The contact id is a String here while articleId is an Integer, so callers pass the contact
     * id as text.
     */
    private String contactId;
    private String channelType;
    private String nickname;
    private String dndStart;
    private String dndEnd;
    /**
     * A primitive, so an update that never sets it carries false.
     */
    private boolean ignoreDndForOutSubscriptions;

    public void setArticleId(final Integer articleId) {
        this.articleId = articleId;
    }

    public void setContactId(final String contactId) {
        this.contactId = contactId;
    }

    public void setChannelType(final String channelType) {
        this.channelType = channelType;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setDndStart(final String dndStart) {
        this.dndStart = dndStart;
    }

    public void setDndEnd(final String dndEnd) {
        this.dndEnd = dndEnd;
    }

    public void setIgnoreDndForOutSubscriptions(final boolean ignoreDndForOutSubscriptions) {
        this.ignoreDndForOutSubscriptions = ignoreDndForOutSubscriptions;
    }
}
