package com.jalvibex.library.data;

/**
 * Colours and placeholder texts of the library's screens; null keeps the built-in look.
 */
public class JalvibexAppearance {
    public Integer ReportBackgroundColor;
    public Integer ReportVersionColor;
    public Integer ReportTextColor;
    public Integer ReportEditTextBackgroundColor;
    public Integer ReportHintColor;
    public Integer ReportActionBarTextColor;
    public Integer ReportSeverityLabelActiveColor;
    public String ReportSummaryPlaceholder;
    public String ReportDescriptionPlaceholder;
    public String ReportLabelsPlaceholder;
    public String ReportEmailPlaceholder;

    public Integer FeedbackTitleTextColor;
    public Integer FeedbackBackgroundColor;
    public Integer FeedbackEmailBackgroundColor;
    public Integer FeedbackBottomDelimiterColor;
    public Integer FeedbackLoadingBarBackgroundColor;
    public Integer FeedbackLoadingTextColor;
    public Integer FeedbackErrorTextColor;
    public Integer FeedbackDateTextColor;
    public Integer FeedbackVersionChangedTextColor;
    public Integer FeedbackVersionChangedBackgroundColor;
    public Integer FeedbackIncomingBubbleColor;
    public Integer FeedbackIncomingTextColor;
    public Integer FeedbackOutgoingBubbleColor;
    public Integer FeedbackOutgoingTextColor;
    public Integer FeedbackInputTextColor;
    public Integer FeedbackInputTextHintColor;
    public Integer FeedbackEmailSkipTextColor;
}
