/*
 * Option names as plain string constants, matching the String names taken by
 * OptionsContainer.getOption and hasOption. Keys form "::"-separated paths under four families:
 * Detect, Config, Capture and Reporting.
 */
package com.jalvibex.library.contracts.options;

public interface Options {
    static final String DetectCrash = "Detect::Crash";
    static final String DetectCrashNdk = "Detect::CrashNdk";
    static final String DetectEarlyCrash = "Detect::EarlyCrash";
    static final String DetectHang = "Detect::Hang";
    static final String DetectExit = "Detect::Exit";

    /**
     * Config keys have two segments, unlike the deeper Capture and Reporting keys.
     */
    static final String Duration = "Config::Duration";
    static final String ServiceMode = "Config::ServiceMode";
    static final String WifiOnlyUpload = "Config::WifiOnlyUpload";

    /**
     * Capture keys nest: a component key such as Capture::Component::Video is extended by one more
     * segment for its sub-settings, like ::Mode or ::FrameRate.
     */
    static final String CaptureVideo =  "Capture::Component::Video";
    static final String CaptureVideoMode =  "Capture::Component::Video::Mode";
    static final String CaptureVideoFrameRate = "Capture::Component::Video::FrameRate";
    static final String CaptureVideoQuality = "Capture::Component::Video::Quality";
    static final String CaptureVideoScale = "Capture::Component::Video::Scale";
    static final String CaptureNetwork = "Capture::Component::Network";
    static final String CaptureNetworkBodyWithoutType = "Capture::Component::Network::BodyWithoutType";
    static final String CaptureNetworkBodySizeLimit = "Capture::Component::Network::BodySizeLimit";
    static final String CaptureLogs = "Capture::Component::Logs";
    static final String CaptureLogsLevel = "Capture::Component::Logs::Level";
    static final String CaptureViewHierarchy = "Capture::Component::ViewHierarchy";
    static final String CaptureScreenshot = "Capture::Component::Screenshot";
    static final String CaptureBreadcrumbs = "Capture::Component::Breadcrumbs";

    /**
     * Reporting keys use three parts: Reporting, then a group (Defaults, Triggers or UI), then the
     * setting.
     */
    static final String ReportingDefaultCrashPriority = "Reporting::Defaults::CrashPriority";
    static final String ReportingDefaultBugPriority = "Reporting::Defaults::BugPriority";
    static final String ReportingTriggerByShake = "Reporting::Triggers::Shake";
    static final String ReportingTriggerByScreenshot = "Reporting::Triggers::Screenshot";
    /**
     * The constant name ends in Notification while the stored key ends in NotificationBar, so
     * lookups must use the constant rather than a name typed from memory.
     */
    static final String ReportingTriggerByNotification = "Reporting::Triggers::NotificationBar";
    static final String ReportingUIDescriptionRequired = "Reporting::UI::DescriptionRequired";
    static final String ReportingUISummaryRequired = "Reporting::UI::SummaryRequired";
    static final String ReportingUIEmailRequired = "Reporting::UI::EmailRequired";
    static final String ReportingUIPrioritySelectorEnabled = "Reporting::UI::PrioritySelectorEnabled";
    static final String ReportingUILabelsEnabled = "Reporting::UI::LabelsEnabled";
    static final String ReportingUILabelsRequired = "Reporting::UI::LabelsRequired";
}
