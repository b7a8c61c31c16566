package com.jalvibex.library.data;

import com.jalvibex.library.attachment.ExtendedReport;
import com.jalvibex.library.contracts.types.IssueSeverity;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.ScreenshotAttrs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a report says, as the report screen edits it and the sender sends it.
 */
public class SendBundleInfo implements Serializable {
    private String mUUID;

    public final HashMap<String, Object> DeviceInfo;
    public final boolean IsDeadEndEncrypted;
    public String Summary;
    public String Description;
    public ArrayList<String> Labels;
    public IssueSeverity Severity;
    public IssueType Type = IssueType.Bug;
    public String Email;
    public boolean IncludeVideo = true;
    public CreateIssueRequest.Source IssueSource;
    public ScreenshotAttrs ScreenshotAttrs;
    public CrashInfo CrashInfo;
    public CompositeVideoInfo VideoInfo;

    public SendBundleInfo(HashMap<String, Object> deviceInfo, boolean deadEndEncrypted) {
        DeviceInfo = deviceInfo;
        IsDeadEndEncrypted = deadEndEncrypted;
    }

    public SendBundleInfo(HashMap<String, Object> deviceInfo, String summary, String description, IssueSeverity severity,
                          ArrayList<String> labels, boolean deadEndEncrypted) {
        this(deviceInfo, deadEndEncrypted);
        Summary = summary;
        Description = description;
        Severity = severity;
        Labels = labels;
    }

    public SendBundleInfo(HashMap<String, Object> deviceInfo, ExtendedReport report) {
        this(deviceInfo, false);
        Type = report.getType();
        updateInfoFromExtendedReport(report);
    }

    public SendBundleInfo(SendBundleInfo other) {
        mUUID = other.mUUID;
        DeviceInfo = other.DeviceInfo;
        IsDeadEndEncrypted = other.IsDeadEndEncrypted;
        Summary = other.Summary;
        Description = other.Description;
        Labels = other.Labels == null ? null : new ArrayList<>(other.Labels);
        Severity = other.Severity;
        Type = other.Type;
        Email = other.Email;
        IncludeVideo = other.IncludeVideo;
        IssueSource = other.IssueSource;
        ScreenshotAttrs = other.ScreenshotAttrs;
        CrashInfo = other.CrashInfo;
        VideoInfo = other.VideoInfo;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public void updateInfoFromExtendedReport(ExtendedReport report) {
        Summary = report.getSummary();
        Description = report.getDescription();
        Labels = report.getLabels() == null ? null : new ArrayList<>(report.getLabels());
        Severity = report.getSeverity();
    }
}
