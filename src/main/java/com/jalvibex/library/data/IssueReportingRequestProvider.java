package com.jalvibex.library.data;

public interface IssueReportingRequestProvider {
    IssueReportingRequest get();
}
