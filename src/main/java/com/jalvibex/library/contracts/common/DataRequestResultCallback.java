/*
 * Receives the string response that DataRequestProvider.requestData passes back.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface DataRequestResultCallback {
    void onResult(String response);
}
