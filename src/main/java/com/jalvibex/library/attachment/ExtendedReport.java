package com.jalvibex.library.attachment;

import android.graphics.Bitmap;

import com.jalvibex.library.contracts.types.IssueSeverity;
import com.jalvibex.library.data.IssueReportingRequest;
import com.jalvibex.library.data.IssueReportingRequestProvider;
import com.jalvibex.library.data.IssueType;

import java.util.ArrayList;

/**
 * A report handed to the app by createReport, to change before upload(report). Until the app sets
 * its own screenshot, the screenshot is the one the library captured.
 */
public class ExtendedReport {
    private final IssueType type;
    private final IssueReportingRequestProvider provider;
    private IssueSeverity severity;
    private String summary = "";
    private String description = "";
    private final ArrayList<String> labels = new ArrayList<>();
    private Bitmap screenshot;
    private boolean screenshotChanged;

    public ExtendedReport(IssueType type, IssueSeverity severity, IssueReportingRequestProvider provider) {
        this.type = type;
        this.severity = severity;
        this.provider = provider;
    }

    public IssueType getType() {
        return type;
    }

    public IssueSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(IssueSeverity severity) {
        this.severity = severity;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public Bitmap getScreenshot() {
        if (screenshot != null) {
            return screenshot;
        }
        IssueReportingRequest request = provider.get();
        return request == null ? null : request.getScreenshot();
    }

    public void setScreenshot(Bitmap screenshot) {
        this.screenshot = screenshot;
        this.screenshotChanged = true;
    }

    public boolean isScreenshotChanged() {
        return screenshotChanged;
    }
}
