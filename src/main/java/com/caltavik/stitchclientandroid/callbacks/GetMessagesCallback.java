/*
 * Types the result as a List of Message; the response headers stay available afterwards through
 * getHeaderList.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.notifi.model.Message;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.List;

public class GetMessagesCallback extends StitchCallback<List<Message>> {
    public GetMessagesCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
