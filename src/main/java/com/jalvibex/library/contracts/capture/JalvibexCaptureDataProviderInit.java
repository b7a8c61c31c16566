/*
 * Bundles what a capture data provider needs at setup: an Integer event emitter, an Android
 * Handler, the aggregator, the capture info provider and the part manager.
 */
package com.jalvibex.library.contracts.capture;

import android.os.Handler;

import com.jalvibex.library.contracts.common.EventEmitter;

public interface JalvibexCaptureDataProviderInit {
    EventEmitter<Integer> getBroadcastNotifier();

    Handler getHandler();

    JalvibexCaptureAggregator getAggregator();
    JalvibexCaptureInfoProvider getCaptureInfoProvider();
    JalvibexCapturePartManager getPartManager();
}
