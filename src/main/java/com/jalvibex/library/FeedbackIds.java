/*
 * Gives every view of the library's screens an id once, when this class is first loaded, with
 * View.generateViewId, and gathers the string resources those screens use. The view ids are
 * runtime values, not compile-time constants. They can't be used as switch case labels or in
 * layout XML, and they can differ between runs. They only match views that FeedbackLayouts builds
 * in the same process.
 */
package com.jalvibex.library;

import android.view.View;

/**
 * Ids of the views FeedbackLayouts builds, and the strings of the library's screens.
 */
public final class FeedbackIds {
    private FeedbackIds() {
    }

    // Report screen
    public static final int contentRoot = View.generateViewId();
    /**
     * The five severity ids below each mark a whole severity column, ordered from very low to
     * blocker as FeedbackLayouts lays them out.
     */
    public static final int reportRoot = View.generateViewId();
    public static final int reportBackground = View.generateViewId();
    public static final int summaryInput = View.generateViewId();
    public static final int descriptionInput = View.generateViewId();
    public static final int emailInput = View.generateViewId();
    /**
     * Belongs to the container that holds the email field, not to the field itself.
     */
    public static final int emailContainer = View.generateViewId();
    public static final int labelsInput = View.generateViewId();
    public static final int negativeButton = View.generateViewId();
    public static final int positiveButton = View.generateViewId();
    public static final int editScreenshotButton = View.generateViewId();
    public static final int removeScreenshotButton = View.generateViewId();
    public static final int screenshotContainer = View.generateViewId();
    public static final int screenshotImage = View.generateViewId();
    public static final int versionLabel = View.generateViewId();
    public static final int severityVeryLow = View.generateViewId();
    public static final int severityMedium = View.generateViewId();
    public static final int severityHigh = View.generateViewId();
    public static final int severityCritical = View.generateViewId();
    public static final int severityBlocker = View.generateViewId();
    /**
     * Every one of the five severity columns gives its icon this id, so it is not unique in the
     * form; look it up inside one severity column.
     */
    public static final int severityIcon = View.generateViewId();
    /**
     * Shared by all five severity labels in the same way as severityIcon.
     */
    public static final int severityLabel = View.generateViewId();

    // Screenshot editor
    public static final int rootContainer = View.generateViewId();
    public static final int backgroundLayout = View.generateViewId();
    public static final int bodyLayout = View.generateViewId();
    /**
     * screenshotView and drawingView are put on views the caller passes to FeedbackLayouts, not on
     * views it creates.
     */
    public static final int screenshotView = View.generateViewId();
    public static final int drawingView = View.generateViewId();
    public static final int colorGroup = View.generateViewId();
    /**
     * The four color buttons sit in the one colorGroup, so checking one unchecks the others.
     */
    public static final int colorBlue = View.generateViewId();
    public static final int colorRed = View.generateViewId();
    public static final int colorYellow = View.generateViewId();
    public static final int colorGreen = View.generateViewId();
    public static final int clearButton = View.generateViewId();
    /**
     * saveButton and cancelButton belong to the editor's top bar, which createActionBarView
     * builds, not the editor layout.
     */
    public static final int saveButton = View.generateViewId();
    public static final int cancelButton = View.generateViewId();

    // Feedback chat
    public static final int rootLayout = View.generateViewId();
    /**
     * The back button, title and subtitle of the chat screen's top bar.
     */
    public static final int actionBarBackButton = View.generateViewId();
    public static final int actionBarTitle = View.generateViewId();
    public static final int actionBarSubtitle = View.generateViewId();
    /**
     * contentFragmentContainer and emailFragmentContainer are the two containers that createLayout
     * stacks.
     */
    public static final int contentFragmentContainer = View.generateViewId();
    public static final int emailFragmentContainer = View.generateViewId();
    /**
     * Every divider line FeedbackLayouts builds gets this id, in the conversation and in its
     * loading row alike.
     */
    public static final int bottomDelimiter = View.generateViewId();
    public static final int loadingView = View.generateViewId();
    public static final int loadingText = View.generateViewId();
    public static final int errorContainer = View.generateViewId();
    public static final int errorText = View.generateViewId();
    public static final int retryButton = View.generateViewId();
    public static final int messageList = View.generateViewId();
    public static final int messageInput = View.generateViewId();
    public static final int sendButton = View.generateViewId();
    /**
     * messageText through messageAvatar repeat in every message row, so they are found within one
     * row.
     */
    public static final int messageText = View.generateViewId();
    public static final int messageTime = View.generateViewId();
    public static final int messageBubble = View.generateViewId();
    public static final int messageAvatar = View.generateViewId();
    public static final int versionChangedText = View.generateViewId();
    public static final int emailTitle = View.generateViewId();
    public static final int emailEdit = View.generateViewId();
    public static final int continueButton = View.generateViewId();
    public static final int skipButton = View.generateViewId();

    // Strings
    public static final int saveText = R.string.jalvibex_save;
    public static final int confirmTitle = R.string.jalvibex_edit_confirm_title;
    public static final int confirmMessage = R.string.jalvibex_edit_confirm_message;
    public static final int confirmPositive = R.string.jalvibex_save;
    public static final int confirmNegative = R.string.jalvibex_discard;
    public static final int positiveButtonText = R.string.jalvibex_send;
    public static final int sdkVersionName = R.string.jalvibex_sdk_version;
    public static final int summaryRequiredError = R.string.jalvibex_summary_required;
    public static final int descriptionRequiredError = R.string.jalvibex_description_required;
    public static final int emailRequiredError = R.string.jalvibex_email_required;
    public static final int labelsRequiredError = R.string.jalvibex_labels_required;
    public static final int removeScreenshotDialogTitle = R.string.jalvibex_remove_screenshot_title;
    public static final int removeScreenshotDialogMessage = R.string.jalvibex_remove_screenshot_message;
    public static final int removeScreenshotDialogPositive = R.string.jalvibex_remove;
    /**
     * Both dialogs' negative buttons use the one cancel string.
     */
    public static final int removeScreenshotDialogNegative = R.string.jalvibex_cancel;
    public static final int removeReportDialogTitle = R.string.jalvibex_discard_report_title;
    public static final int removeReportDialogMessage = R.string.jalvibex_discard_report_message;
    public static final int removeReportDialogPositive = R.string.jalvibex_discard;
    public static final int removeReportDialogNegative = R.string.jalvibex_cancel;
    public static final int unsupportedSdkMessage = R.string.jalvibex_unsupported_sdk;
    public static final int generalErrorText = R.string.jalvibex_feedback_error;
    public static final int otherErrorText = R.string.jalvibex_unsupported_sdk;
    public static final int todayLabel = R.string.jalvibex_today;
    public static final int yesterdayLabel = R.string.jalvibex_yesterday;
}
