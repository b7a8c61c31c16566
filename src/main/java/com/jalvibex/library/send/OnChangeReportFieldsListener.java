/*
 * Receives the fields each ReportFieldsFilter call hands back when done.
 */
package com.jalvibex.library.send;

public interface OnChangeReportFieldsListener {
    void onChanged(ReportFields changedFields);
}
