/*
 * Collects a new contact's article id, channel type, nickname, contact value and do-not-disturb
 * settings in set-only fields; each setter stores its argument as given.
 */
package com.caltavik.stitchclientandroid.dto.request;

/**
 * Adds a contact straight to a Notifi article. The do-not-disturb times are optional.
 */
public class AddContactWithoutLookupRequest {
    private String articleId;
    private String channelType;
    private String nickname;
    private String contact;
    /**
     * dndStart and dndEnd stay null unless set; they are plain text, checked neither against each
     * other nor against any time format.
     */
    private String dndStart;
    private String dndEnd;
    /**
     * A primitive, so it is false when never set rather than absent.
     */
    private boolean ignoreDndForOutSubscriptions;

    public void setArticleId(final String articleId) {
        this.articleId = articleId;
    }

    public void setChannelType(final String channelType) {
        this.channelType = channelType;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setContact(final String contact) {
        this.contact = contact;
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
