/*
 * Types the result as a List of BillHistory; errors arrive through the same bus post with hasError
 * set.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.BillHistory;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.List;

public class BillHistoryCallback extends StitchCallback<List<BillHistory>> {
    public BillHistoryCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
