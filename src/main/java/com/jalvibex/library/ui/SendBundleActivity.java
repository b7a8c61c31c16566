/*
 * Drives the screen where a user reviews and edits an issue report before it is sent: summary,
 * description, labels, email, severity and an optional screenshot annotated with strokes. onCreate
 * reads the SendBundleInfo, report source and encryption session id from the intent, registers
 * with JalvibexInternalAdapter, builds and styles the views, then fills them from the bundle info.
 * A callback from the adapter supplies an IssueReportingRequest, whose screenshot becomes the base
 * of an annotated bitmap that is redrawn from the stroke list mPaths; that list comes back from
 * EditScreenshotActivity and survives recreation through saved state. The positive button rebuilds
 * a SendBundleInfo from the inputs and reports success, while discarding (back, negative button,
 * unsupported-SDK dialog) reports false with no data. A static counter shared by all instances
 * lets only one instance proceed at a time and backs isAlreadyShown.
 */
package com.jalvibex.library.ui;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvibex.library.ActivityUtils;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.CollectionUtils;
import com.jalvibex.library.ConfirmationDialog;
import com.jalvibex.library.DeadEndSessionIds;
import com.jalvibex.library.FeedbackIds;
import com.jalvibex.library.FeedbackLayouts;
import com.jalvibex.library.LifecycleEvents;
import com.jalvibex.library.Logger;
import com.jalvibex.library.ReportSettings;
import com.jalvibex.library.StringUtils;
import com.jalvibex.library.UnsupportedSdkListener;
import com.jalvibex.library.contracts.common.Callback;
import com.jalvibex.library.data.JalvibexAppearance;
import com.jalvibex.library.data.IssueReportingRequest;
import com.jalvibex.library.contracts.types.IssueSeverity;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.lifecycle.LifecycleEventTypes;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.ScreenshotAttrs;
import com.jalvibex.library.util.DeviceInfoProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Relies on JalvibexBaseActivity for getLayoutBuilder(), which creates the content view, the
 * action bar views and the severity colour style used here.
 */
public class SendBundleActivity extends JalvibexBaseActivity {
    private static final String sLogTag = "SendBundleActivity";
    private static final boolean sIsVerbose = false;

    /**
     * Intent extra keys written by getIntent and read back by the get...Extra helpers; each is
     * present only when the matching getIntent argument was non-null.
     */
    private static final String EXTRA_SEND_BUNDLE_INFO = "jalvibex:sendBundleInfo";
    private static final String EXTRA_REPORT_SOURCE = "jalvibex:reportSource";
    private static final String EXTRA_ENCRYPTION_SESSION_ID = "jalvibex:encryptionSessionId";
    /**
     * Matched in onActivityResult to tell the screenshot editor's result apart from other results,
     * which go to the superclass.
     */
    private static final int EDIT_SCREENSHOT_REQUEST_CODE = 252;
    /**
     * Bundle key under which mPaths is saved in onSaveInstanceState and restored in onCreate.
     */
    private static final String STATE_COLORED_PATHS = "jalvibex:coloredPaths";

    /**
     * Incremented on both onCreate paths and decremented in onDestroy, so it counts instances
     * created but not yet destroyed. onCreate lets an instance proceed only when the count was 0
     * before its own increment: a first instance sees 0 and runs, count 1; a second one started
     * meanwhile sees 1, is finished, counts 2 and drops back to 1 in its onDestroy.
     */
    private static int sCreatedActivitiesCount = 0;

    private TextView mSummaryView;
    private TextView mDescriptionView;
    private TextView mVersionView;
    private List<View> mSeverityViews;
    private TextView mEmailView;
    private TextView mLabelsView;
    private TextView mEditScreenshotView;
    private View mRemoveScreenshotView;

    private View mScreenshotContainer;
    private ImageView mScreenshotView;
    /**
     * Set only by the callback registered in onCreate; held weakly, so every reader checks both
     * the reference and its referent for null.
     */
    private WeakReference<IssueReportingRequest> mIssueReportingRequest;

    /**
     * mAnnotatedBitmap is built with Bitmap.createBitmap from the request's annotated or raw
     * screenshot and drawn on through mCanvas; mInitialBitmap points at the request's raw
     * screenshot and is the clean base that updateCanvasByPaths repaints before drawing strokes.
     * Both are recycled in clearScreenshotResources.
     */
    private Bitmap mAnnotatedBitmap;
    private Bitmap mInitialBitmap;
    private Paint mPaint;
    private Canvas mCanvas;
    private String mEncryptionSessionId;
    /**
     * Result of the last validateInputs run; starts true and gates positiveButtonClickListener and
     * the positive button's state.
     */
    private boolean areInputsValid = true;

    /**
     * Attached as the tag of each severity group view so a click or a scan can recover the
     * severity, its label and icon; updateSeverityViews keeps selected true on only the tag whose
     * severity matches.
     */
    private static final class SeverityTag {
        TextView label;
        ImageView icon;
        IssueSeverity severity;
        boolean selected;

        /**
         * Looks up the label and icon inside the given group, so each of the five groups needs its
         * own child views with these ids.
         */
        public SeverityTag(View group, IssueSeverity severity) {
            this.severity = severity;

            this.label = (TextView) group.findViewById(FeedbackIds.severityLabel);
            this.icon = (ImageView) group.findViewById(FeedbackIds.severityIcon);
        }
    }

    /**
     * Asks for confirmation before dropping the screenshot; the answer is handled by
     * mRemoveScreenshotDialogClickListener.
     */
    private final View.OnClickListener mRemoveScreenshotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfirmationDialog dialog = new ConfirmationDialog(SendBundleActivity.this);
            dialog.setListener(mRemoveScreenshotDialogClickListener);
            dialog.setTitle(getString(FeedbackIds.removeScreenshotDialogTitle));
            dialog.setMessage(getString(FeedbackIds.removeScreenshotDialogMessage));
            dialog.setPositiveButtonText(getString(FeedbackIds.removeScreenshotDialogPositive));
            dialog.setNegativeButtonText(getString(FeedbackIds.removeScreenshotDialogNegative));
            dialog.show();

            // Remembered weakly so onStop and onDestroy can dismiss it; any dialog shown later
            // replaces this reference.
            mCurrentlyShownDialog = new WeakReference<>((Dialog)dialog);
        }
    };

    /**
     * Strokes drawn on the screenshot; the list is final and refilled in place by onActivityResult
     * and onCreate, then used for redrawing, for the annotated flag in getScreenshotAttrs and for
     * saved state.
     */
    private final ArrayList<ColoredStroke> mPaths = new ArrayList<>();
	private final View.OnClickListener mEditScreenshotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current strokes, the bundle UUID and the encryption session id so the
            // editor starts from the existing annotation; its result arrives in onActivityResult
            // under EDIT_SCREENSHOT_REQUEST_CODE.
            Intent intent = EditScreenshotActivity.getIntent(SendBundleActivity.this, mPaths, mSendBundleInfo.getUUID(), mEncryptionSessionId);
            startActivityForResult(intent, EDIT_SCREENSHOT_REQUEST_CODE);
        }
    };
    /**
     * On confirmation recycles both bitmaps and hides the screenshot area, after which
     * getScreenshotAttrs returns null and the report goes without a screenshot; any exception is
     * only logged.
     */
    private final UnsupportedSdkListener mRemoveScreenshotDialogClickListener = new UnsupportedSdkListener() {
        @Override
        public void onPositiveButtonClick() {
            try {
                clearScreenshotResources();
                hideScreenshotView();
            } catch (Exception exception) {
                Logger.error(sLogTag, "onPositiveButtonClick() method failed", exception);
            }
        }

        @Override
        public void onNegativeButtonClick() { }
    };

    /**
     * Selecting a severity recolours all five groups, so exactly one stays marked as selected.
     */
    private final View.OnClickListener mLevelGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SeverityTag severityTag = (SeverityTag) v.getTag();
            updateSeverityViews(severityTag.severity);
        }
    };

    /**
     * Found either in the custom view set on the platform action bar or in an action bar layout
     * inserted by initializeViews.
     */
    protected View mNegativeButton;
    protected TextView mPositiveButton;

    private WeakReference<Dialog> mCurrentlyShownDialog;
    private SendBundleInfo mSendBundleInfo;
    /**
     * Held as a field so clearEventListeners removes the same listener instance that
     * applySettingsForSmallScreen added.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener = this::onLayoutChange;

    private final View.OnClickListener negativeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRemoveBugDialog();
        }
    };

    /**
     * Does nothing while a required field is empty; the button is also hidden and disabled then by
     * updateElementsAfterValidation.
     */
    private final View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (areInputsValid) {
                // Built before clearAndFinish, because clearResources sets mSendBundleInfo to null
                // and getSendBundleInfo copies from it.
                SendBundleInfo sendBundleInfo = getSendBundleInfo();

                // The annotated bitmap is handed back to the request only while a screenshot is
                // loaded and the weakly held request is still alive.
                if (mAnnotatedBitmap != null && mIssueReportingRequest != null) {
                    IssueReportingRequest issueReportingRequest = mIssueReportingRequest.get();
                    if (issueReportingRequest != null) {
                        issueReportingRequest.setAnnotatedScreenshot(mAnnotatedBitmap);
                    }
                }

                // True reports that the user chose to send, with the bundle just built from the
                // inputs.
                JalvibexInternalAdapter.onSendBundleActivityResult(true, sendBundleInfo);
                clearAndFinish();
            }
        }
    };

    /**
     * Replaces a field's hint only when the appearance string is non-empty; otherwise the hint
     * from the layout stays.
     */
    private void applyPlaceholdersContent() {
        JalvibexCore jalvibexInstance = JalvibexCore.get();
        JalvibexAppearance appearance = jalvibexInstance.getAppearance();

        if (!StringUtils.isNullOrEmpty(appearance.ReportSummaryPlaceholder)) {
            mSummaryView.setHint(appearance.ReportSummaryPlaceholder);
        }

        if (!StringUtils.isNullOrEmpty(appearance.ReportDescriptionPlaceholder)) {
            mDescriptionView.setHint(appearance.ReportDescriptionPlaceholder);
        }

        if (!StringUtils.isNullOrEmpty(appearance.ReportLabelsPlaceholder)) {
            mLabelsView.setHint(appearance.ReportLabelsPlaceholder);
        }

        if (!StringUtils.isNullOrEmpty(appearance.ReportEmailPlaceholder)) {
            mEmailView.setHint(appearance.ReportEmailPlaceholder);
        }
    }

    /**
     * The listener stays on the decor view until clearEventListeners removes it in onDestroy.
     */
    private void applySettingsForSmallScreen() {
        getWindow().getDecorView().addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Each appearance colour is nullable; null leaves the layout's own colour in place. Text,
     * field background and hint colours go to summary, description and email only.
     */
    private void applyStyle() {
        JalvibexCore jalvibexInstance = JalvibexCore.get();
        JalvibexAppearance appearance = jalvibexInstance.getAppearance();

        if (appearance.ReportBackgroundColor != null) {
            View topLevelLayout = findViewById(FeedbackIds.reportBackground);
            topLevelLayout.setBackgroundColor(appearance.ReportBackgroundColor);
        }

        if (appearance.ReportVersionColor != null) {
            mVersionView.setTextColor(appearance.ReportVersionColor);
        }

        if (appearance.ReportTextColor != null) {
            mSummaryView.setTextColor(appearance.ReportTextColor);
            mDescriptionView.setTextColor(appearance.ReportTextColor);
            mEmailView.setTextColor(appearance.ReportTextColor);
        }

        if (appearance.ReportEditTextBackgroundColor != null) {
            mSummaryView.setBackgroundColor(appearance.ReportEditTextBackgroundColor);
            mDescriptionView.setBackgroundColor(appearance.ReportEditTextBackgroundColor);
            mEmailView.setBackgroundColor(appearance.ReportEditTextBackgroundColor);
        }

        if (appearance.ReportHintColor != null) {
            mSummaryView.setHintTextColor(appearance.ReportHintColor);
            mDescriptionView.setHintTextColor(appearance.ReportHintColor);
            mEmailView.setHintTextColor(appearance.ReportHintColor);
        }

        if (appearance.ReportActionBarTextColor != null) {
            mPositiveButton.setTextColor(appearance.ReportActionBarTextColor);
        }
    }

    /**
     * Re-runs the whole form validation after every edit of the given field; initializeViews
     * attaches it only to required fields, so editing an optional field does not revalidate.
     */
    private void attachTextExistenceValidator(TextView view){
        final TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

            @Override
            public void afterTextChanged(final Editable s) {
                validateInputs();
            }
        };

        view.addTextChangedListener(watcher);
    }

    /**
     * Releases bitmaps and the bundle info before finishing; callers report their result to the
     * adapter first, if at all.
     */
    private void clearAndFinish() {
        clearResources();
        finish();
    }

    private void clearEventListeners() {
        View rootView = getWindow().getDecorView();
        rootView.removeOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Safe to call more than once, as clearScreenshotResources null-checks each bitmap.
     */
    private void clearResources() {
        clearScreenshotResources();

        if (mSendBundleInfo != null) {
            mSendBundleInfo = null;
        }
   }

    /**
     * Returns the first tag marked selected; when none is, it logs a warning and falls back to the
     * default severity from settings.
     */
    private IssueSeverity getCheckedSeverity() {
        for (View severityView: mSeverityViews) {
            SeverityTag severityTag = (SeverityTag) severityView.getTag();
            if (severityTag.selected) {
                return severityTag.severity;
            }
        }

        Logger.warn(sLogTag, "Didn't find selected severity in getCheckedSeverity() method.");
        return JalvibexCore.get().getSettings().getDefaultSeverity();
    }

    /**
     * The id is stored as a String by getIntent, which is Serializable, so getSerializableExtra
     * returns it unchanged; absent extra or null intent gives null.
     */
    private String getEncryptionSessionIdExtra(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_ENCRYPTION_SESSION_ID)) {
            return (String)intent.getSerializableExtra(EXTRA_ENCRYPTION_SESSION_ID);
        }

        return null;
    }

    /**
     * Null arguments are not stored, so the activity later reads null for them; for example a null
     * source leaves IssueSource null in the bundle built on send, and a null SendBundleInfo makes
     * onCreate build a fresh one.
     */
    public static Intent getIntent(
            Context context, SendBundleInfo sendBundleInfo,
            CreateIssueRequest.Source source, String encryptionSessionId) {

        Intent intent = new Intent(context, SendBundleActivity.class);

        if (sendBundleInfo != null) {
            intent.putExtra(EXTRA_SEND_BUNDLE_INFO, sendBundleInfo);
        }

        if (source != null) {
            intent.putExtra(EXTRA_REPORT_SOURCE, source);
        }

        if (encryptionSessionId != null) {
            intent.putExtra(EXTRA_ENCRYPTION_SESSION_ID, encryptionSessionId);
        }

        return intent;
    }

    private SendBundleInfo getSendBundleInfo() {
        // Starts from a copy of the incoming bundle, so fields not edited on this screen are
        // carried over, then overwrites the user-editable ones.
        SendBundleInfo sendBundleInfo = new SendBundleInfo(mSendBundleInfo);

        sendBundleInfo.Summary = ActivityUtils.getText(mSummaryView);
        sendBundleInfo.Description = ActivityUtils.getText(mDescriptionView);
        String labelsText = ActivityUtils.getTextOrDefault(mLabelsView, "");
        if (!StringUtils.isNullOrEmpty(labelsText)) {
            // Splits on commas with any surrounding whitespace: "ui , crash,login" gives [ui,
            // crash, login]. String.split drops trailing empty pieces, so "a, b," gives [a, b],
            // but a leading comma keeps an empty first label. Empty text leaves the Labels copied
            // from the incoming bundle.
            sendBundleInfo.Labels = new ArrayList<>(Arrays.asList(labelsText.split("\\s*,\\s*")));
        }

        String email = ActivityUtils.getText(mEmailView);
        // Saves a changed email in the core so updateViews pre-fills it in the next report.
        if (!StringUtils.areEqual(email, JalvibexCore.get().getEmail())) {
            JalvibexCore.get().setEmail(email);
        }
        sendBundleInfo.Email = email;

        // Severity comes from the selected tag, the screenshot from the current annotated bitmap
        // and the source from the launching intent.
        sendBundleInfo.Severity = getCheckedSeverity();
        sendBundleInfo.ScreenshotAttrs = getScreenshotAttrs();
        sendBundleInfo.IssueSource = getSourceExtra(getIntent());

        return sendBundleInfo;
    }

    private SendBundleInfo getSendBundleInfoExtra(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_SEND_BUNDLE_INFO)) {
            return (SendBundleInfo)intent.getSerializableExtra(EXTRA_SEND_BUNDLE_INFO);
        }

        return null;
    }

    private CreateIssueRequest.Source getSourceExtra(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_REPORT_SOURCE)) {
            return (CreateIssueRequest.Source)intent.getSerializableExtra(EXTRA_REPORT_SOURCE);
        }

        return null;
    }

    /**
     * Hides the screenshot area and its remove button, then sets the description's right padding
     * to 7dp while keeping the other three paddings.
     */
    private void hideScreenshotView() {
        mScreenshotContainer.setVisibility(View.GONE);
        mRemoveScreenshotView.setVisibility(View.GONE);

        int gap = ActivityUtils.dpToPx(this, 7.0f);
        mDescriptionView.setPadding(mDescriptionView.getPaddingLeft(), mDescriptionView.getPaddingTop(), gap, mDescriptionView.getPaddingBottom());
    }

    /**
     * Must run before initializeViews, which looks for the positive and negative buttons inside
     * the custom view set here; without a platform action bar nothing happens.
     */
    private void initializeActionBar(){
        JalvibexCore.get().getAppearance();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(getLayoutBuilder().createCustomActionBarView());
        }
    }

    /**
     * Registers the five fixed severity groups in order from VeryLow to Blocker, each tagged with
     * its SeverityTag and sharing one click listener.
     */
    private void initializeSeverityViews() {
        mSeverityViews = new ArrayList<View>();

        View veryLowSeverityView = findViewById(FeedbackIds.severityVeryLow);
        veryLowSeverityView.setTag(new SeverityTag(veryLowSeverityView, IssueSeverity.VeryLow));
        mSeverityViews.add(veryLowSeverityView);

        View mediumSeverityView = findViewById(FeedbackIds.severityMedium);
        mediumSeverityView.setTag(new SeverityTag(mediumSeverityView, IssueSeverity.Medium));
        mSeverityViews.add(mediumSeverityView);

        View highSeverityView = findViewById(FeedbackIds.severityHigh);
        highSeverityView.setTag(new SeverityTag(highSeverityView, IssueSeverity.High));
        mSeverityViews.add(highSeverityView);

        View criticalSeverityView = findViewById(FeedbackIds.severityCritical);
        criticalSeverityView.setTag(new SeverityTag(criticalSeverityView, IssueSeverity.Critical));
        mSeverityViews.add(criticalSeverityView);

        View blockerSeverityView = findViewById(FeedbackIds.severityBlocker);
        blockerSeverityView.setTag(new SeverityTag(blockerSeverityView, IssueSeverity.Blocker));
        mSeverityViews.add(blockerSeverityView);

        for (View severityView: mSeverityViews) {
            severityView.setOnClickListener(mLevelGroupClickListener);
        }
    }

    /**
     * Finds the inputs, attaches validators per the required settings, wires the buttons and ends
     * with validateInputs so the positive button reflects the still empty fields.
     */
    private void initializeViews() {
        ReportSettings settings = JalvibexCore.get().getSettings();

        mSummaryView = (TextView)findViewById(FeedbackIds.summaryInput);
        mDescriptionView = (TextView)findViewById(FeedbackIds.descriptionInput);
        mEmailView = (TextView)findViewById(FeedbackIds.emailInput);
        mLabelsView = (TextView)findViewById(FeedbackIds.labelsInput);

        if (settings.isSummaryRequired()) {
            attachTextExistenceValidator(this.mSummaryView);
        }

        if (settings.isDescriptionRequired()) {
            attachTextExistenceValidator(this.mDescriptionView);
        }

        if (settings.isEmailRequired()) {
            attachTextExistenceValidator(this.mEmailView);
        }

        // The labels field is hidden unless labels are enabled, and only then can it be required.
        mLabelsView.setVisibility(settings.isLabelsEnabled() ? View.VISIBLE : View.GONE);

        if (settings.isLabelsEnabled() && settings.isLabelsRequired()) {
            attachTextExistenceValidator(this.mLabelsView);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            mPositiveButton = (TextView) actionBar.getCustomView().findViewById(FeedbackIds.positiveButton);
            mPositiveButton.setText(FeedbackIds.positiveButtonText);
            mPositiveButton.setOnClickListener(positiveButtonClickListener);

            mNegativeButton = actionBar.getCustomView().findViewById(FeedbackIds.negativeButton);
            mNegativeButton.setOnClickListener(negativeButtonClickListener);
        } else {
            // Without a platform action bar the button layout is inserted as the first child of
            // the report root; if that root is not a ViewGroup the buttons stay unset.
            View root = findViewById(FeedbackIds.reportRoot);

            if (root instanceof ViewGroup) {
                ViewGroup rootGroup = (ViewGroup) root;
                View actionBarLayout = getLayoutBuilder().createActionBarView();
                rootGroup.addView(actionBarLayout, 0);

                mPositiveButton = (TextView) actionBarLayout.findViewById(FeedbackIds.positiveButton);
                mNegativeButton = actionBarLayout.findViewById(FeedbackIds.negativeButton);

                mPositiveButton.setOnClickListener(positiveButtonClickListener);
                mNegativeButton.setOnClickListener(negativeButtonClickListener);
            }
        }

        mVersionView = (TextView)findViewById(FeedbackIds.versionLabel);
        // Shows the SDK version name prefixed with "v".
        mVersionView.setText(StringUtils.format("v{0}", getString(FeedbackIds.sdkVersionName)));

        // Must precede updateViews, which reads the tags attached here.
        initializeSeverityViews();

        mEditScreenshotView = (TextView)findViewById(FeedbackIds.editScreenshotButton);
        mEditScreenshotView.setOnClickListener(mEditScreenshotClickListener);

        mRemoveScreenshotView = findViewById(FeedbackIds.removeScreenshotButton);
        mRemoveScreenshotView.setOnClickListener(mRemoveScreenshotClickListener);

        mScreenshotContainer = findViewById(FeedbackIds.screenshotContainer);
        mScreenshotView = (ImageView)findViewById(FeedbackIds.screenshotImage);

        View emailContainer = findViewById(FeedbackIds.emailContainer);
        // The email container is hidden when email is disabled, though the email field still gets
        // its text in updateViews and is still read on send.
        if (!JalvibexCore.get().getSettings().isEmailEnabled()) {
            emailContainer.setVisibility(View.GONE);
        }

        validateInputs();
    }

    // Uses a smaller text size for the edit button on screens narrower than 360dp.
    private void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Converts the decor view's pixel width to dp: 1080px at density 3.0 is 360dp and keeps
        // the size, while 1080px at 3.5 is about 309dp and switches to 13.5sp.
        float density = DeviceInfoProvider.getInstance().getDensity();

        // Skips layout passes where the view has no size yet; the smaller size is never reverted
        // by this method.
        if (right != 0 && bottom != 0 && v.getWidth() != 0) {
            float pxWidth = v.getWidth();
            float dpWidth = pxWidth / density;

            if (dpWidth < 360) {
                mEditScreenshotView.setTextSize(13.5f);
            }
        }
    }

    /**
     * Confirming reports that nothing was sent, with no data, and finishes; declining only closes
     * the dialog.
     */
    private void showRemoveBugDialog(){
        ConfirmationDialog dialog = new ConfirmationDialog(this);
        dialog.setTitle(getString(FeedbackIds.removeReportDialogTitle));
        dialog.setMessage(getString(FeedbackIds.removeReportDialogMessage));
        dialog.setPositiveButtonText(getString(FeedbackIds.removeReportDialogPositive));
        dialog.setNegativeButtonText(getString(FeedbackIds.removeReportDialogNegative));
        dialog.setListener(new UnsupportedSdkListener(){
            @Override
            public void onPositiveButtonClick() {
                JalvibexInternalAdapter.onSendBundleActivityResult(false, null);
                clearAndFinish();
            }

            @Override
            public void onNegativeButtonClick() { }
        });
        dialog.show();

        mCurrentlyShownDialog = new WeakReference<>((Dialog)dialog);
    }

    /**
     * INVISIBLE hides the button while keeping its space, so the action bar layout does not shift
     * as fields become valid or invalid.
     */
    private void updateElementsAfterValidation() {
        mPositiveButton.setEnabled(areInputsValid);
        mPositiveButton.setVisibility(areInputsValid ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The matching group gets the active colour (appearance override, else style) and a fully
     * opaque icon; every other group gets the inactive colour and icon alpha 51, which is 20% of
     * 255.
     */
    private void updateSeverityViews(IssueSeverity severity) {
        JalvibexAppearance appearance = JalvibexCore.get().getAppearance();

        int activeTextColor = this.getLayoutBuilder().getStyle().getActiveSeverityTextColor();
        int inactiveTextColor = this.getLayoutBuilder().getStyle().getInactiveSeverityTextColor();

        for (View severityView: mSeverityViews) {
            SeverityTag severityTag = (SeverityTag)severityView.getTag();
            if (severityTag.severity == severity) {
                severityTag.label.setTextColor(appearance.ReportSeverityLabelActiveColor == null ? activeTextColor : appearance.ReportSeverityLabelActiveColor);
                ActivityUtils.setImageAlpha(severityTag.icon, 255);
                severityTag.selected = true;
            } else {
                severityTag.label.setTextColor(appearance.ReportTextColor == null ? inactiveTextColor : appearance.ReportTextColor);
                ActivityUtils.setImageAlpha(severityTag.icon, 51);
                severityTag.selected = false;
            }
        }
    }

    /**
     * The email field always comes from the core; the other fields are filled only from an
     * existing bundle, so without one only the default severity is applied.
     */
    private void updateViews() {
        ReportSettings settings = JalvibexCore.get().getSettings();
        IssueSeverity defaultSeverity = settings.getDefaultSeverity();
        mEmailView.setText(JalvibexCore.get().getEmail());

        if (mSendBundleInfo == null) {
            this.updateSeverityViews(defaultSeverity);
            return;
        }

        mSummaryView.setText(mSendBundleInfo.Summary);
        mDescriptionView.setText(mSendBundleInfo.Description);

        if (mSendBundleInfo.Labels != null) {
            // Joins labels with ", ", which getSendBundleInfo splits back into the same list on
            // send.
            mLabelsView.setText(TextUtils.join(", ", mSendBundleInfo.Labels));
        }

        // A severity in the bundle wins over the default from settings.
        IssueSeverity severity = defaultSeverity;
        if (mSendBundleInfo.Severity != null) {
            severity = mSendBundleInfo.Severity;
        }

        this.updateSeverityViews(severity);
    }

    /**
     * Checks each required field for non-empty text, sets or clears its error, and ANDs the
     * results. For example, with summary and email required, summary "x" and email empty, the
     * result is false, email shows its error and the positive button is hidden. Text of only
     * spaces counts as filled.
     */
    private void validateInputs() {
        ReportSettings settings = JalvibexCore.get().getSettings();
        Boolean okTillNow = true;
        boolean isValid;

        if (settings.isSummaryRequired()) {
            isValid = mSummaryView.getText().length() > 0;

            if (!isValid) {
                mSummaryView.setError(getString(FeedbackIds.summaryRequiredError));
            } else {
                mSummaryView.setError(null);
            }

            // Plain assignment suffices because summary is the first check and okTillNow is still
            // true here.
            okTillNow = isValid;
        }

        if (settings.isDescriptionRequired()) {
            isValid = mDescriptionView.getText().length() > 0;

            okTillNow = isValid && okTillNow;

            if (!isValid) {
                mDescriptionView.setError(getString(FeedbackIds.descriptionRequiredError));
            } else {
                mDescriptionView.setError(null);
            }
        }

        if (settings.isEmailRequired()) {
            isValid = mEmailView.getText().length() > 0;

            okTillNow = isValid && okTillNow;

            if (!isValid) {
                mEmailView.setError(getString(FeedbackIds.emailRequiredError));
            } else {
                mEmailView.setError(null);
            }
        }

        if (settings.isLabelsEnabled() && settings.isLabelsRequired()) {
            isValid = mLabelsView.getText().length() > 0;

            okTillNow = isValid && okTillNow;

            if (!isValid) {
                mLabelsView.setError(getString(FeedbackIds.labelsRequiredError));
            } else {
                mLabelsView.setError(null);
            }
        }

        areInputsValid = okTillNow;
        updateElementsAfterValidation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor leaves the strokes as they were; on RESULT_OK the returned list
        // replaces mPaths and the screenshot is redrawn from the clean base.
        if (requestCode == EDIT_SCREENSHOT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<ColoredStroke> undoPaths = EditScreenshotActivity.getResult(data);
                mPaths.clear();
                mPaths.addAll(undoPaths);
                updateCanvasByPaths(mPaths);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back never closes the screen directly; it goes through the same discard confirmation as the
     * negative button.
     */
    @Override
    public void onBackPressed() {
        showRemoveBugDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An unlaunched SDK leads to marking the application as restored after a kill and
        // finishing before any view is built.
        if(!JalvibexInternalAdapter.isLaunched()){
            super.onCreate(savedInstanceState);
            // Counted here too, because onDestroy always decrements it.
            sCreatedActivitiesCount++;
            JalvibexInternalAdapter.markRestoredAfterKill(getApplication());
            finish();
            return;
        }

        // Read before the fallback bundle is built, since that bundle uses the id to fetch
        // dead-end session ids.
        mEncryptionSessionId = getEncryptionSessionIdExtra(getIntent());

        SendBundleInfo sendBundleInfoExtra = getSendBundleInfoExtra(getIntent());
        mSendBundleInfo =
                sendBundleInfoExtra == null ?
                    new SendBundleInfo(JalvibexCore.get().getDeviceInfo(), DeadEndSessionIds.get(mEncryptionSessionId))
                    : sendBundleInfoExtra;

        // Ignored once the activity is finishing. If it runs before the views exist,
        // loadScreenshot returns at the null mScreenshotView check and the later loadScreenshot
        // call in onCreate picks up the request.
        Callback<IssueReportingRequest> issueReportingRequestAvailableCallback =
                (Callback<IssueReportingRequest>) (issueReportInfo) -> {
                    if (!isFinishing()) {
                        mIssueReportingRequest = new WeakReference<>(issueReportInfo);
                        loadScreenshot();
                    }
                };

        // The adapter's answer is combined with the instance count taken before this instance
        // increments it, so a second concurrent instance is rejected.
        boolean isJalvibexInstanceOK = JalvibexInternalAdapter.onSendBundleActivityStarted(this, mSendBundleInfo, issueReportingRequestAvailableCallback);
        isJalvibexInstanceOK = isJalvibexInstanceOK && sCreatedActivitiesCount == 0;
        super.onCreate(savedInstanceState);
        sCreatedActivitiesCount++;

        // A rejected instance finishes without reporting a result to the adapter.
        if (!isJalvibexInstanceOK) {
            clearAndFinish();
            return;
        }

        FeedbackLayouts.applyTheme(this);
        // Asks the layout builder to include its own action bar area only when the platform
        // provides none.
        setContentView(getLayoutBuilder().createContentView(getActionBar() == null));

        ActivityUtils.applyInsets(findViewById(FeedbackIds.contentRoot));
        // Order matters: buttons come from the action bar view set first, styling and hints need
        // the fields found by initializeViews, and updateViews needs the severity tags.
        this.initializeActionBar();
        this.initializeViews();
        this.applyStyle();
        this.applyPlaceholdersContent();
        loadScreenshot();
        this.updateViews();

        DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();
        // The soft keyboard starts hidden in landscape or on small screens and visible otherwise.
        if (deviceInfoProvider.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                || deviceInfoProvider.isSmallScreen()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // Restores strokes after recreation; updateCanvasByPaths redraws only when mInitialBitmap
        // is already set.
        if (savedInstanceState != null) {
            mPaths.clear();
            ArrayList<ColoredStroke> undoPaths =
                    savedInstanceState.getParcelableArrayList(STATE_COLORED_PATHS);

            if (undoPaths != null) {
                mPaths.addAll(undoPaths);
            }

            updateCanvasByPaths(mPaths);
        }

        applySettingsForSmallScreen();
    }

    /**
     * Runs for rejected and early-finished instances too, which is why every onCreate path
     * increments the counter.
     */
    @Override
    protected void onDestroy() {
        clearEventListeners();
        dismissAnyShownDialog();
        super.onDestroy();
        sCreatedActivitiesCount--;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume; either button of this dialog ends the report unsent.
        if (JalvibexCore.get().isSdkUnsupported()) {
            ConfirmationDialog dialog = new ConfirmationDialog(this);
            dialog.setMessage(getString(FeedbackIds.unsupportedSdkMessage));
            dialog.setListener(mUnsupportedSdkInfoListener);
            dialog.show();

            mCurrentlyShownDialog = new WeakReference<>((Dialog)dialog);
        }

        // Posted on every resume, not only the first.
        LifecycleEvents.getInstance().post(LifecycleEventTypes.AfterReportShown);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_COLORED_PATHS, mPaths);
    }

    /**
     * Both buttons report an unsent result and finish, so the user cannot continue with an
     * unsupported SDK.
     */
    private final UnsupportedSdkListener mUnsupportedSdkInfoListener = new UnsupportedSdkListener() {
        @Override
        public void onPositiveButtonClick() {
            JalvibexInternalAdapter.onSendBundleActivityResult(false, null);
            clearAndFinish();
        }

        @Override
        public void onNegativeButtonClick() {
            JalvibexInternalAdapter.onSendBundleActivityResult(false, null);
            clearAndFinish();
        }
    };

    @Override
    protected void onStop() {
        // Dismissing here and in onDestroy keeps a dialog from outliving the visible activity.
        dismissAnyShownDialog();
        super.onStop();
    }

    private void clearScreenshotResources() {
        if (mInitialBitmap != null) {
            mInitialBitmap.recycle();
            mInitialBitmap = null;
        }

        if (mAnnotatedBitmap != null) {
            mAnnotatedBitmap.recycle();
            mAnnotatedBitmap = null;
        }
    }

    /**
     * The stroke paint is created once and kept even when the method returns early, so
     * updateCanvasByPaths always has it. A missing, recycled or zero-sized screenshot hides the
     * screenshot area and gives the description 2 minimum lines on small screens or 3 otherwise.
     */
    private void loadScreenshot() {
        if (mPaint == null) {
            mPaint = DrawingView.createStrokePaint(this);
        }

        if (this.isFinishing() || mScreenshotView == null) {
            return;
        }

        if (mIssueReportingRequest == null) {
            return;
        }

        final IssueReportingRequest issueReportingRequest = mIssueReportingRequest.get();
        if (issueReportingRequest == null) {
            return;
        }

        Bitmap screenshot = issueReportingRequest.getScreenshot();
        if (screenshot != null && !screenshot.isRecycled() && screenshot.getWidth() != 0 && screenshot.getHeight() != 0) {
            mInitialBitmap = screenshot;
        } else {
            this.hideScreenshotView();
            boolean isVerySmall = DeviceInfoProvider.getInstance().isSmallScreen();
            this.mDescriptionView.setMinLines(isVerySmall ? 2 : 3);
            return;
        }

        Bitmap annotatedScreenshot = issueReportingRequest.getAnnotatedScreenshot();
        // A previous annotation on the request takes precedence over the raw screenshot as the
        // starting image shown to the user.
        mAnnotatedBitmap = Bitmap.createBitmap(annotatedScreenshot != null ? annotatedScreenshot : screenshot);
        mCanvas = new Canvas(mAnnotatedBitmap);
        mScreenshotView.setImageBitmap(mAnnotatedBitmap);

        if (mInitialBitmap != null) {
            if (mInitialBitmap.getWidth() == 0 || mInitialBitmap.getHeight() == 0) {
                Logger.warn(sLogTag, StringUtils.format("loadScreenshot(): mInitialBitmap has size ({0};{1})", mInitialBitmap.getWidth(), mInitialBitmap.getHeight()));
            }
        }
    }

    /**
     * Null-safe; the reference is cleared after a successful dismiss, and any exception from
     * dismissing is only logged.
     */
    private void dismissAnyShownDialog() {
        if (mCurrentlyShownDialog == null) {
            return;
        }

        try {
            Dialog currentlyShownDialog = mCurrentlyShownDialog.get();
            if (currentlyShownDialog != null && currentlyShownDialog.isShowing()) {
                currentlyShownDialog.dismiss();
            }

            mCurrentlyShownDialog = null;
        } catch (Exception exc) {
            Logger.error(sLogTag, "Failed to dismiss the dialog", exc);
        }
    }

    /**
     * Null when no screenshot is loaded or it was removed; the annotated flag is true once at
     * least one stroke exists.
     */
    private ScreenshotAttrs getScreenshotAttrs() {
        if (mAnnotatedBitmap == null) {
            return null;
        }

        boolean annotated = !CollectionUtils.isEmpty(mPaths);

        return new ScreenshotAttrs(mAnnotatedBitmap, annotated);
    }

    private void updateCanvasByPaths(List<ColoredStroke> paths) {
        if (mInitialBitmap == null) {
            return;
        }

        // The snapshot lets the paint's settings be restored after the loop changes width and
        // colour.
        PaintSnapshot paintSnapshot = new PaintSnapshot(mPaint);
        // Repainting the clean base first erases earlier strokes, so the canvas always shows
        // exactly the strokes in the given list.
        mCanvas.drawBitmap(mInitialBitmap, 0, 0, mPaint);

        int defaultWidth = DrawingView.getDefaultStrokeWidth(SendBundleActivity.this);
        for (int i = 0; i < paths.size(); ++i) {
            ColoredStroke coloredPath = paths.get(i);

            if (i == 0) {
                // Width is set once, from the first stroke's scale for the bitmap width, and
                // reused for all later strokes; only the colour changes per stroke.
                mPaint.setStrokeWidth(defaultWidth * coloredPath.points.getStrokeScale(mInitialBitmap.getWidth()));
            }

            mPaint.setColor(coloredPath.color);
            ActivityUtils.drawStroke(coloredPath.points, mInitialBitmap.getWidth(), mCanvas, mPaint);
        }

        paintSnapshot.restore();
        mScreenshotView.invalidate();
    }

    /**
     * True while any instance is created and not yet destroyed, including one that is already
     * finishing.
     */
    public static boolean isAlreadyShown() {
        return sCreatedActivitiesCount > 0;
    }
}
