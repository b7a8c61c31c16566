/*
 * Shows a stored screenshot under a DrawingView on which the user draws colored strokes, then
 * returns those strokes to the caller. Callers build the launch intent with getIntent and read the
 * outcome with getResult, which finds a result only after Save. mHasChanges controls whether the
 * Save button is visible and whether Back asks for confirmation. onCreate wires up the views in a
 * fixed order because each step relies on fields that an earlier step sets.
 */
package com.jalvibex.library.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvibex.library.ActivityUtils;
import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.ConfirmationDialog;
import com.jalvibex.library.FeedbackIds;
import com.jalvibex.library.FeedbackLayouts;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.Logger;
import com.jalvibex.library.StringUtils;
import com.jalvibex.library.UnsupportedSdkListener;
import com.jalvibex.library.data.JalvibexAppearance;

import java.util.ArrayList;

public class EditScreenshotActivity extends JalvibexBaseActivity
{
    private static final String sLogTag = EditScreenshotActivity.class.getSimpleName();

    /**
     * Extra key of the result intent; only the Save path writes it.
     */
    private static final String ACTIVITY_RESULT = "jalvibex:result";
    private static final String EXTRA_COLORED_PATHS = "jalvibex:coloredPaths";
    private static final String EXTRA_ENCRYPTION_SESSION_ID = "jalvibex:encryptionSessionId";
    private static final String EXTRA_SENDBUNDLE_UUID = "jalvibex:sendBundleUUID";

    /**
     * Bundle keys that carry the change flag and the current strokes across recreation.
     */
    private static final String STATE_HAS_CHANGES = "jalvibex:hasChanges";
    private static final String STATE_INTERNAL_COLORED_PATHS = "jalvibex:coloredPathsInternal";

    private AspectRatioImageView mImageView;
    private DrawingView mDrawingView;
    private TextView mSaveButton;
    private View mCancelButton;
    private View mClearView;

    private boolean mHasChanges = false;
    /**
     * True only when the launch intent held a non-empty stroke list; the clear button reads it.
     */
    private boolean mStartedWithPaths;

    private RadioGroup mLabelColorsGroup;
    /**
     * Values are the ARGB ints given to setStrokeColor, keyed by radio button view id.
     */
    private SparseIntArray mLabelControlIdToColorIdMap;

    /**
     * Needs mSaveButton, so it must run after initializeViews; each color is applied only when the
     * appearance sets it.
     */
    private void applyStyle()
    {
        JalvibexAppearance style = JalvibexCore.get().getAppearance();

        Integer textColor = style.ReportActionBarTextColor;
        if (textColor != null)
        {
            mSaveButton.setTextColor(textColor);
        }

        if (style.ReportBackgroundColor != null) {
            findViewById(FeedbackIds.backgroundLayout).setBackgroundColor(style.ReportBackgroundColor);
        }
    }

    /**
     * Null arguments are not written, so the activity sees hasExtra as false for them rather than
     * a null extra.
     */
    public static Intent getIntent(Context context, ArrayList<ColoredStroke> strokes, String sendBundleUuid, String encryptionSessionId)
    {
        Intent intent = new Intent(context, EditScreenshotActivity.class);

        if (strokes != null)
        {
            intent.putExtra(EXTRA_COLORED_PATHS, strokes);
        }

        if (sendBundleUuid != null)
        {
            intent.putExtra(EXTRA_SENDBUNDLE_UUID, sendBundleUuid);
        }

        if (encryptionSessionId != null)
        {
            intent.putExtra(EXTRA_ENCRYPTION_SESSION_ID, encryptionSessionId);
        }

        return intent;
    }

    /**
     * Returns null for a null intent or one without the result extra, which is the case for every
     * exit except Save.
     */
    public static ArrayList<ColoredStroke> getResult(Intent data)
    {
        if (data != null && data.hasExtra(ACTIVITY_RESULT))
        {
            return data.getParcelableArrayListExtra(ACTIVITY_RESULT);
        }

        return null;
    }

    /**
     * Finishes without calling setResult, so getResult yields null for this exit.
     */
    private void handleCancelButtonClick()
    {
        finish();
    }

    private void handleSaveButtonClick()
    {
        Intent data = new Intent();
        data.putExtra(ACTIVITY_RESULT, mDrawingView.getStrokes());
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Installs the custom action bar view that initializeViews then searches for the save and
     * cancel buttons, so it must run first.
     */
    private void initializeActionBar()
    {
        JalvibexCore.get().getAppearance();
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setCustomView(getLayoutBuilder().createActionBarView());
        }
    }

    /**
     * Saved state wins over the launch intent, so strokes drawn before recreation are not replaced
     * by the original ones; the list is copied before it is handed to the view.
     */
    private void initializeDrawingViewPaths(Bundle savedInstanceState)
    {
        ArrayList<ColoredStroke> strokes = null;
        if (savedInstanceState != null)
        {
            strokes = savedInstanceState.getParcelableArrayList(STATE_INTERNAL_COLORED_PATHS);
        }

        if (strokes == null)
        {
            Intent starter = getIntent();
            if (starter != null)
            {
                strokes = getIntent().getParcelableArrayListExtra(EXTRA_COLORED_PATHS);
            }
        }

        if (strokes != null)
        {
            mDrawingView.setStrokes(new ArrayList<ColoredStroke>(strokes));
        }
    }

    /**
     * Blue is the default. The listener is attached before the default button is checked, so
     * checking it also goes through the listener, and the explicit setStrokeColor sets the same
     * blue again.
     */
    private void initializeLabelColors()
    {
        int defaultId = FeedbackIds.colorBlue;

        mLabelControlIdToColorIdMap = new SparseIntArray();
        mLabelControlIdToColorIdMap.put(defaultId, 0xFF6394F2);
        mLabelControlIdToColorIdMap.put(FeedbackIds.colorRed, 0xFFF74F57);
        mLabelControlIdToColorIdMap.put(FeedbackIds.colorYellow, 0xFFF1CE27);
        mLabelControlIdToColorIdMap.put(FeedbackIds.colorGreen, 0xFF1FC05C);

        mLabelColorsGroup = findViewById(FeedbackIds.colorGroup);
        mLabelColorsGroup.setOnCheckedChangeListener(mLabelColorCheckedChangeListener);

        RadioButton defaultButton = mLabelColorsGroup.findViewById(defaultId);
        defaultButton.setChecked(true);
        mDrawingView.setStrokeColor(mLabelControlIdToColorIdMap.get(defaultId));
    }

    /**
     * mStartedWithPaths always comes from the launch intent, not from saved state, so it survives
     * recreation unchanged; mHasChanges is restored from the bundle when present.
     */
    private void initializeState(Intent intent, Bundle savedInstanceState)
    {
        if (intent != null && intent.hasExtra(EXTRA_COLORED_PATHS))
        {
            ArrayList<ColoredStroke> paths = intent.getParcelableArrayListExtra(EXTRA_COLORED_PATHS);
            mStartedWithPaths = paths != null && paths.isEmpty() == false;
        }
        else
        {
            mStartedWithPaths = false;
        }

        if (savedInstanceState != null)
        {
            mHasChanges = savedInstanceState.getBoolean(STATE_HAS_CHANGES, false);
        }
    }

    private void initializeViews(Bundle savedInstanceState)
    {
        mImageView = findViewById(FeedbackIds.screenshotView);

        Bitmap screenshot = null;
        Intent starter = getIntent();
        // The screenshot is loaded only when a non-empty bundle uuid was passed; the encryption
        // session id can be null.
        if (starter != null && starter.hasExtra(EXTRA_SENDBUNDLE_UUID))
        {
            String sendBundleUuid = starter.getStringExtra(EXTRA_SENDBUNDLE_UUID);
            if (StringUtils.isNullOrEmpty(sendBundleUuid) == false)
            {
                String encryptionSessionId = starter.getStringExtra(EXTRA_ENCRYPTION_SESSION_ID);
                screenshot = JalvibexCore.get().getStorage().getScreenshot(sendBundleUuid, encryptionSessionId);
            }
        }

        // Zero sizes are rejected before the aspect ratio is computed, which divides width by
        // height; e.g. 1080 by 1920 gives 0.5625.
        if (screenshot == null || screenshot.getWidth() == 0 || screenshot.getHeight() == 0)
        {
            Logger.warn(sLogTag, "Failed to get screenshot in EditScreenshotActivity");
        }
        else
        {
            mImageView.setImageBitmap(screenshot);
            mImageView.setAspectRatio((float) screenshot.getWidth() / screenshot.getHeight());
        }

        mClearView = findViewById(FeedbackIds.clearButton);
        mClearView.setOnClickListener(mClearButtonClickListener);

        // Without an action bar the same buttons come from a footer bar inserted as the first
        // child of the root container; if that container is missing, neither button is set.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            mSaveButton = actionBarView.findViewById(FeedbackIds.saveButton);
            mSaveButton.setVisibility(View.INVISIBLE);
            mSaveButton.setText(FeedbackIds.saveText);
            mSaveButton.setOnClickListener(mSaveButtonClickListener);
            mCancelButton = actionBarView.findViewById(FeedbackIds.cancelButton);
            mCancelButton.setOnClickListener(mCancelButtonClickListener);
        } else {
            View footerView = getLayoutBuilder().createFooterBar();
            ViewGroup containerView = findViewById(FeedbackIds.rootContainer);
            if (containerView != null) {
                containerView.addView(footerView, 0);
                mSaveButton = footerView.findViewById(FeedbackIds.saveButton);
                mSaveButton.setVisibility(View.INVISIBLE);
                mSaveButton.setText(FeedbackIds.saveText);
                mSaveButton.setOnClickListener(mSaveButtonClickListener);
                mCancelButton = footerView.findViewById(FeedbackIds.cancelButton);
                mCancelButton.setOnClickListener(mCancelButtonClickListener);
            }
        }

        // The drawing view is looked up last, and the strokes are loaded only after it has been
        // assigned.
        mDrawingView = findViewById(FeedbackIds.drawingView);
        mDrawingView.setListener(mDrawingViewListener);

        ViewGroup bodyLayout = findViewById(FeedbackIds.bodyLayout);
        mDrawingView.setTouchParent(bodyLayout);

        initializeDrawingViewPaths(savedInstanceState);
    }

    /**
     * Visible only while mHasChanges is true; INVISIBLE rather than GONE keeps the button's space
     * in the layout.
     */
    private void updateSaveButtonVisibility()
    {
        mSaveButton.setVisibility(mHasChanges == true ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the library is not launched, the activity marks the application with
        // markRestoredAfterKill and finishes before building any UI, since every later step reads
        // JalvibexCore state.
        if (!JalvibexInternalAdapter.isLaunched())
        {
            JalvibexInternalAdapter.markRestoredAfterKill(getApplication());
            finish();
            return;
        }

        FeedbackLayouts.applyTheme(this);

        AspectRatioImageView imageView = new AspectRatioImageView(this);
        DrawingView drawingView = new DrawingView(this);

        setContentView(
            getLayoutBuilder()
                .createEditScreenshotLayout(imageView, drawingView));

        ActivityUtils.applyInsets(findViewById(FeedbackIds.rootContainer));

        // State must be read before the views are built so the save button's first visibility
        // reflects a restored mHasChanges.
        initializeState(getIntent(), savedInstanceState);
        initializeActionBar();
        initializeViews(savedInstanceState);
        initializeLabelColors();
        applyStyle();

        updateSaveButtonVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Copies the stroke list into a new ArrayList before storing it in the bundle.
        outState.putParcelableArrayList(STATE_INTERNAL_COLORED_PATHS, new ArrayList<ColoredStroke>(mDrawingView.getStrokes()));
        outState.putBoolean(STATE_HAS_CHANGES, mHasChanges);
    }

    @Override
    public void onBackPressed()
    {
        // With unsaved changes a dialog offers save (positive) or discard (negative); without them
        // Back behaves normally and no result is set.
        if (mHasChanges)
        {
            ConfirmationDialog dialog =
                new ConfirmationDialog(this);
            dialog.setTitle(getString(FeedbackIds.confirmTitle));
            dialog.setMessage(getString(FeedbackIds.confirmMessage));
            dialog.setPositiveButtonText(getString(FeedbackIds.confirmPositive));
            dialog.setNegativeButtonText(getString(FeedbackIds.confirmNegative));
            dialog.setListener(new UnsupportedSdkListener() {
                @Override
                public void onPositiveButtonClick()
                {
                    handleSaveButtonClick();
                }

                @Override
                public void onNegativeButtonClick()
                {
                    handleCancelButtonClick();
                }
            });
            dialog.show();
        }
        else
        {
            super.onBackPressed();
        }
    }

    private final RadioGroup.OnCheckedChangeListener mLabelColorCheckedChangeListener =
        new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // SparseIntArray returns 0 for an id it does not hold, for example -1 when the
                // group is cleared, which gives a fully transparent stroke color.
                int colorId = mLabelControlIdToColorIdMap.get(checkedId);
                mDrawingView.setStrokeColor(colorId);
            }
        };

    private final View.OnClickListener mClearButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            mDrawingView.clear();

            // Clearing counts as a change only when the screen opened with strokes: with strokes,
            // clearing removes them and Save appears; without them, the view is back to its empty
            // start and Save is hidden.
            mHasChanges = mStartedWithPaths;
            updateSaveButtonVisibility();
        }
    };

    private final View.OnClickListener mSaveButtonClickListener = (view) -> handleSaveButtonClick();

    private final View.OnClickListener mCancelButtonClickListener = (view) -> handleCancelButtonClick();

    /**
     * Any stroke drawn marks the screen changed and shows Save.
     */
    private final DrawingView.StrokeListener mDrawingViewListener = () -> {
        mHasChanges = true;
        updateSaveButtonVisibility();
    };
}
