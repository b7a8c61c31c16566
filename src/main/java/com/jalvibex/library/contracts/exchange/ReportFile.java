/*
 * Serializable report file described by a type string, a file name and an attribute map.
 */
package com.jalvibex.library.contracts.exchange;

import java.io.Serializable;
import java.util.Map;

public interface ReportFile extends Serializable {
    String getType();
    String getFileName();
    Map<String, Object> getAttributes();
}
