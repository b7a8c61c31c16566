/*
 * Contract for a controllable component that produces capture entries of type T. It lends entries
 * through borrowEntry and takes them back through returnEntry, and it accepts named events with
 * custom data through handleEvent. It can also be given a per-type data filter and a wrapper
 * adapter, and it can be asked for other contract implementations.
 */
package com.jalvibex.library.contracts.capture;

import android.util.ArrayMap;

import com.jalvibex.library.contracts.JalvibexWrapper;
import com.jalvibex.library.contracts.ControllableComponent;
import com.jalvibex.library.contracts.common.TransformCallbackAsync;

public interface JalvibexCaptureDataProvider<T extends JalvibexCaptureDataEntry> extends ControllableComponent {
    <C> C getContractImplementation(Class<C> type);

    <R> boolean setDataFilter(Class<R> type, TransformCallbackAsync<R> transformCallback);

    T borrowEntry();
    void returnEntry(JalvibexCaptureDataEntry entry);

    boolean handleEvent(long timestamp, String name, ArrayMap<String, Object> customData);

    void setWrapperAdapter(JalvibexWrapper wrapperAdapter);
}
