package com.jalvibex.library.send;

/**
 * Set by the app to fill in or change a report's fields; each call must end with the listener.
 */
public interface ReportFieldsFilter {
    void addFieldsBeforeReportCreated(ReportFields fields, OnChangeReportFieldsListener listener);

    void changeFieldsAfterReportCreated(ReportFields fields, OnChangeReportFieldsListener listener);
}
