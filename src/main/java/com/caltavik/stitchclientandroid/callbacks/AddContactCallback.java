/*
 * Parameterizes StitchCallback with Contact, so subscribers read the added contact from
 * getResponse; everything else is inherited unchanged.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class AddContactCallback extends StitchCallback<Contact> {
    public AddContactCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
