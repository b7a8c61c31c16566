/*
 * Uses StitchCallback raw, without a type argument, so getResponse yields a plain Object.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class AddEnergyAccountCallback extends StitchCallback {
   public AddEnergyAccountCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
