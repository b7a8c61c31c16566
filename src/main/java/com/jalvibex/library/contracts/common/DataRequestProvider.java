/*
 * Contract for requesting data with a user string and delivering the response to a result
 * callback.
 */
package com.jalvibex.library.contracts.common;

public interface DataRequestProvider {
    void requestData(String userData, DataRequestResultCallback callback);
}
