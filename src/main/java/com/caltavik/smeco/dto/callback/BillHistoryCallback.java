/*
 * Binds StitchCallback to an ArrayList of BillHistory entries, giving a bill history request its
 * own callback class whose result is that list.
 */
package com.caltavik.smeco.dto.callback;

import com.caltavik.smeco.model.BillHistory;
import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.ArrayList;

public class BillHistoryCallback extends StitchCallback<ArrayList<BillHistory>> {

    public BillHistoryCallback(StitchServiceManager serviceManager, String servicePath) {
        super(serviceManager, servicePath);
    }
}
