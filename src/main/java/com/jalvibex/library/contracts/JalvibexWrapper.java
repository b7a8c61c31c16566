/*
 * Contract for a wrapper layer that reports its type and version, acts as a DataRequestProvider
 * and exposes getAttachments.
 */
package com.jalvibex.library.contracts;

import com.jalvibex.library.contracts.common.DataRequestProvider;

public interface JalvibexWrapper extends DataRequestProvider {
    String getWrapperType();
    String getWrapperVersion();

    void getAttachments();
}
