/*
 * Binds StitchCallback to a List of EnergyAccount objects, giving account lookup its own callback
 * class; the constructor only forwards the manager and path.
 */
package com.caltavik.smeco.dto.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.List;

public class LookupAccountCallback extends StitchCallback<List<EnergyAccount>> {


    public LookupAccountCallback(StitchServiceManager serviceManager, String servicePath) {
        super(serviceManager, servicePath);
    }
}
