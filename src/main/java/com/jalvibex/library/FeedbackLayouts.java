/*
 * Builds the view trees of three screens in code: the report form, the screenshot editor and the
 * feedback chat. Each public builder returns a new tree on every call and tags views with
 * FeedbackIds, so a screen finds its parts with findViewById. The private helpers give one look to
 * text, buttons, fields and dividers. createActionBarView chooses which bar to build from the
 * class of the context, so that context should be the screen's activity.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvibex.library.ui.EditScreenshotActivity;
import com.jalvibex.library.ui.FeedbackActivity;

/**
 * Builds the views of the library's screens in code, with the ids of FeedbackIds.
 */
public final class FeedbackLayouts {
    /**
     * Colors are ARGB with full alpha; ACCENT fills the top bars and colors the text buttons.
     */
    private static final int ACCENT = 0xFF5F90E3;
    private static final int TEXT = 0xFF202124;
    private static final int DIM_TEXT = 0xFF80868B;
    private static final int DELIMITER = 0xFFDADCE0;
    /**
     * Read in step with the ids and labels arrays in createContentView, one color for each of the
     * five severities in the same order.
     */
    private static final int[] SEVERITY_COLORS = {0xFF8BC34A, 0xFF03A9F4, 0xFFFFC107, 0xFFFF5722, 0xFFB71C1C};

    /**
     * Used for every view, resource and dp conversion; its class also decides which top bar is
     * built.
     */
    private final Context context;
    /**
     * Colors for the severity labels; one per instance and returned by getStyle.
     */
    private final Style style = new Style();

    private FeedbackLayouts(Context context) {
        this.context = context;
    }

    /**
     * Returns a new builder on each call; nothing is shared between builders except the static
     * colors.
     */
    public static FeedbackLayouts from(Context context) {
        return new FeedbackLayouts(context);
    }

    /**
     * A light theme without action bar; the screens add their own bar. Call before
     * setContentView.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(android.R.style.Theme_Material_Light_NoActionBar);
    }

    public static Drawable createBubble(Context context, int color, boolean incoming) {
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(color);
        // Both radii are converted from dp, 12 and 2, to pixels for this context.
        float r = ActivityUtils.dpToPx(context, 12f);
        float small = ActivityUtils.dpToPx(context, 2f);
        // The corner at the speaker's side is sharp.
        bubble.setCornerRadii(incoming ? new float[]{small, small, r, r, r, r, r, r} : new float[]{r, r, small, small, r, r, r, r});
        return bubble;
    }

    public Style getStyle() {
        return style;
    }

    //region Report screen

    /**
     * The report form; withOwnActionBar leaves room at the top for the bar the screen adds.
     */
    public View createContentView(boolean withOwnActionBar) {
        FrameLayout contentRoot = new FrameLayout(context);
        contentRoot.setId(FeedbackIds.contentRoot);
        ScrollView scroll = new ScrollView(context);
        // The scroll view fills the root, and the form inside it scrolls when it is taller than
        // the screen.
        contentRoot.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout reportRoot = vertical(FeedbackIds.reportRoot);
        // ScrollView is a FrameLayout, hence FrameLayout params; the child's height must wrap its
        // content or there is nothing to scroll.
        scroll.addView(reportRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout form = vertical(FeedbackIds.reportBackground);
        int padding = dp(16);
        // Example: with its own bar the padding is 16, 8, 16 and 16 dp, so the form sits closer to
        // the bar above it.
        form.setPadding(padding, withOwnActionBar ? dp(8) : padding, padding, padding);
        form.setBackgroundColor(Color.WHITE);
        reportRoot.addView(form, matchWrap());

        form.addView(edit(FeedbackIds.summaryInput, R.string.jalvibex_summary_hint, false), matchWrap());
        // The summary is one line; the description takes several lines and starts at two.
        form.addView(edit(FeedbackIds.descriptionInput, R.string.jalvibex_description_hint, true), matchWrap());

        FrameLayout screenshotContainer = new FrameLayout(context);
        screenshotContainer.setId(FeedbackIds.screenshotContainer);
        ImageView screenshot = new ImageView(context);
        screenshot.setId(FeedbackIds.screenshotImage);
        // The max height only takes effect with adjusted bounds, so a tall screenshot is scaled
        // down to 240 dp and keeps its aspect ratio.
        screenshot.setAdjustViewBounds(true);
        screenshot.setMaxHeight(dp(240));
        screenshotContainer.addView(screenshot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        form.addView(screenshotContainer, matchWrap());

        LinearLayout screenshotActions = horizontal();
        screenshotActions.setGravity(Gravity.CENTER_HORIZONTAL);
        screenshotActions.addView(textButton(FeedbackIds.editScreenshotButton, R.string.jalvibex_edit));
        screenshotActions.addView(textButton(FeedbackIds.removeScreenshotButton, R.string.jalvibex_remove));
        form.addView(screenshotActions, matchWrap());

        form.addView(edit(FeedbackIds.labelsInput, R.string.jalvibex_labels_hint, false), matchWrap());
        // The email field gets a parent with its own id, apart from the field's id.
        LinearLayout emailContainer = vertical(FeedbackIds.emailContainer);
        EditText email = edit(FeedbackIds.emailInput, R.string.jalvibex_email_hint, false);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailContainer.addView(email, matchWrap());
        form.addView(emailContainer, matchWrap());

        LinearLayout severities = horizontal();
        int[] ids = {FeedbackIds.severityVeryLow, FeedbackIds.severityMedium, FeedbackIds.severityHigh, FeedbackIds.severityCritical, FeedbackIds.severityBlocker};
        int[] labels = {R.string.jalvibex_severity_very_low, R.string.jalvibex_severity_medium, R.string.jalvibex_severity_high,
                R.string.jalvibex_severity_critical, R.string.jalvibex_severity_blocker};
        // A width of 0 with weight 1 for each of the five columns splits the row into equal
        // fifths.
        for (int i = 0; i < ids.length; i++) {
            severities.addView(severityGroup(ids[i], labels[i], SEVERITY_COLORS[i]), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        form.addView(severities, matchWrap());

        // A text resource of 0 leaves the label empty, to be filled later through its id.
        TextView version = text(FeedbackIds.versionLabel, 0, 12, DIM_TEXT);
        version.setGravity(Gravity.END);
        form.addView(version, matchWrap());
        return contentRoot;
    }

    private View severityGroup(int id, int label, int color) {
        // The column carries the severity's own id, while its icon and label share ids with those
        // of the other columns.
        LinearLayout group = vertical(id);
        group.setGravity(Gravity.CENTER_HORIZONTAL);
        group.setPadding(0, dp(8), 0, dp(8));
        ImageView icon = new ImageView(context);
        icon.setId(FeedbackIds.severityIcon);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        // A 20 dp round dot in the severity's color; the ImageView takes its size from this
        // drawable.
        dot.setSize(dp(20), dp(20));
        icon.setImageDrawable(dot);
        group.addView(icon);
        group.addView(text(FeedbackIds.severityLabel, label, 12, DIM_TEXT));
        return group;
    }

    //endregion

    //region Bars

    /**
     * The screen's own top bar: back, title and subtitle for the chat; cancel and save for the
     * screenshot editor; discard and send for the report.
     */
    public View createActionBarView() {
        LinearLayout bar = horizontal();
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(ACCENT);
        bar.setPadding(dp(8), dp(4), dp(8), dp(4));
        bar.setMinimumHeight(dp(48));
        // instanceof tests the context itself, so any context that is neither chat nor editor
        // activity gets the report bar with discard and send.
        if (context instanceof FeedbackActivity) {
            bar.addView(barButton(FeedbackIds.actionBarBackButton, R.string.jalvibex_back));
            LinearLayout titles = vertical(View.NO_ID);
            titles.addView(text(FeedbackIds.actionBarTitle, R.string.jalvibex_feedback_title, 18, Color.WHITE), wrap());
            titles.addView(text(FeedbackIds.actionBarSubtitle, R.string.jalvibex_feedback_subtitle, 12, Color.WHITE), wrap());
            // The titles take all width the back button leaves.
            bar.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        } else if (context instanceof EditScreenshotActivity) {
            bar.addView(barButton(FeedbackIds.cancelButton, R.string.jalvibex_cancel));
            // The weighted title between the two buttons pushes save to the far end.
            bar.addView(text(View.NO_ID, R.string.jalvibex_edit_title, 18, Color.WHITE), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            bar.addView(barButton(FeedbackIds.saveButton, R.string.jalvibex_save));
        } else {
            bar.addView(barButton(FeedbackIds.negativeButton, R.string.jalvibex_discard));
            bar.addView(text(View.NO_ID, R.string.jalvibex_report_title, 18, Color.WHITE), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            bar.addView(barButton(FeedbackIds.positiveButton, R.string.jalvibex_send));
        }
        return bar;
    }

    public View createCustomActionBarView() {
        // Builds a fresh bar with the same rules as createActionBarView.
        return createActionBarView();
    }

    public View createFooterBar() {
        // Also builds a fresh top bar; nothing here places it at the bottom.
        return createActionBarView();
    }

    //endregion

    //region Screenshot editor

    public View createEditScreenshotLayout(ImageView imageView, View drawingView) {
        LinearLayout root = vertical(FeedbackIds.rootContainer);
        FrameLayout background = new FrameLayout(context);
        background.setId(FeedbackIds.backgroundLayout);
        background.setBackgroundColor(0xFF303134);
        // Zero height with weight 1 gives the dark background all height not used by the color
        // tools below.
        root.addView(background, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout body = new FrameLayout(context);
        body.setId(FeedbackIds.bodyLayout);
        // The body wraps its height and is centered in the dark area.
        background.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        imageView.setId(FeedbackIds.screenshotView);
        body.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        drawingView.setId(FeedbackIds.drawingView);
        // Added after the image, so the drawing view is drawn on top of it; it matches the body,
        // whose height comes from the image.
        body.addView(drawingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout tools = horizontal();
        tools.setGravity(Gravity.CENTER_VERTICAL);
        RadioGroup colors = new RadioGroup(context);
        colors.setId(FeedbackIds.colorGroup);
        // A RadioGroup is a vertical LinearLayout by default, so the four colors are turned into
        // one row; none starts checked.
        colors.setOrientation(LinearLayout.HORIZONTAL);
        colors.addView(colorButton(FeedbackIds.colorBlue, R.string.jalvibex_color_blue, 0xFF6394F2));
        colors.addView(colorButton(FeedbackIds.colorRed, R.string.jalvibex_color_red, 0xFFF74F57));
        colors.addView(colorButton(FeedbackIds.colorYellow, R.string.jalvibex_color_yellow, 0xFFF1CE27));
        colors.addView(colorButton(FeedbackIds.colorGreen, R.string.jalvibex_color_green, 0xFF1FC05C));
        tools.addView(colors, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        tools.addView(textButton(FeedbackIds.clearButton, R.string.jalvibex_clear));
        root.addView(tools, matchWrap());
        return root;
    }

    private View colorButton(int id, int label, int color) {
        RadioButton button = new RadioButton(context);
        button.setId(id);
        button.setText(label);
        button.setTextColor(color);
        // The tint paints the radio circle in the same color as its label.
        button.setButtonTintList(ColorStateList.valueOf(color));
        return button;
    }

    //endregion

    //region Feedback chat

    public View createLayout() {
        LinearLayout root = vertical(FeedbackIds.rootLayout);
        root.setBackgroundColor(Color.WHITE);
        FrameLayout email = new FrameLayout(context);
        email.setId(FeedbackIds.emailFragmentContainer);
        root.addView(email, matchWrap());
        FrameLayout content = new FrameLayout(context);
        content.setId(FeedbackIds.contentFragmentContainer);
        // The email container wraps its height above; the content container takes the rest of the
        // screen.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /**
     * The conversation with the box to write in.
     */
    public View createContentView() {
        LinearLayout root = vertical(View.NO_ID);
        ListView list = new ListView(context);
        list.setId(FeedbackIds.messageList);
        list.setDivider(null);
        // Normal transcript mode scrolls to a newly added message only while the last row is
        // already in view.
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // A 1 dp divider line between the list and the input row.
        root.addView(delimiter(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
        LinearLayout input = horizontal();
        input.setGravity(Gravity.CENTER_VERTICAL);
        // The message box takes the width that the send button leaves.
        input.addView(edit(FeedbackIds.messageInput, R.string.jalvibex_message_hint, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        input.addView(textButton(FeedbackIds.sendButton, R.string.jalvibex_send));
        root.addView(input, matchWrap());
        return root;
    }

    public View createMessageRow() {
        LinearLayout row = vertical(View.NO_ID);
        row.setPadding(dp(8), dp(4), dp(8), dp(4));
        // Empty at build time; it is centered above the bubble of the row.
        TextView versionChanged = text(FeedbackIds.versionChangedText, 0, 12, DIM_TEXT);
        versionChanged.setGravity(Gravity.CENTER);
        row.addView(versionChanged, matchWrap());

        FrameLayout bubble = new FrameLayout(context);
        bubble.setId(FeedbackIds.messageBubble);
        bubble.setPadding(dp(12), dp(8), dp(12), dp(8));
        // White text that needs a colored bubble background to be readable; the row itself sets
        // none.
        TextView message = text(FeedbackIds.messageText, 0, 15, Color.WHITE);
        bubble.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(context);
        avatar.setId(FeedbackIds.messageAvatar);
        // The avatar sits in the bubble's bottom end corner, on top of the message text.
        bubble.addView(avatar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        row.addView(text(FeedbackIds.messageTime, 0, 11, DIM_TEXT), wrap());
        return row;
    }

    /**
     * The first row of the conversation: loading, or an error with retry.
     */
    public View createLoadingRow() {
        // The row holds both the loading line and the error line, and both are visible as built.
        LinearLayout row = vertical(View.NO_ID);
        LinearLayout loading = horizontal();
        loading.setId(FeedbackIds.loadingView);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(24), dp(24)));
        loading.addView(text(FeedbackIds.loadingText, R.string.jalvibex_loading, 14, DIM_TEXT), wrap());
        row.addView(loading, matchWrap());

        LinearLayout error = horizontal();
        error.setId(FeedbackIds.errorContainer);
        error.setGravity(Gravity.CENTER);
        // The error text starts empty, in red.
        error.addView(text(FeedbackIds.errorText, 0, 14, 0xFFD93025), wrap());
        error.addView(textButton(FeedbackIds.retryButton, R.string.jalvibex_retry));
        row.addView(error, matchWrap());
        row.addView(delimiter(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
        return row;
    }

    public View createEmailFragmentView() {
        LinearLayout root = vertical(View.NO_ID);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        root.addView(text(FeedbackIds.emailTitle, R.string.jalvibex_email_request, 16, TEXT), matchWrap());
        EditText email = edit(FeedbackIds.emailEdit, R.string.jalvibex_email_hint, false);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email, matchWrap());
        Button continueButton = new Button(context);
        continueButton.setId(FeedbackIds.continueButton);
        continueButton.setText(R.string.jalvibex_continue);
        root.addView(continueButton, matchWrap());
        Button skip = new Button(context);
        skip.setId(FeedbackIds.skipButton);
        skip.setText(R.string.jalvibex_skip);
        root.addView(skip, matchWrap());
        return root;
    }

    //endregion

    //region Helpers

    private int dp(float value) {
        return ActivityUtils.dpToPx(context, value);
    }

    /**
     * View.NO_ID keeps a container without an id; horizontal rows never get one.
     */
    private LinearLayout vertical(int id) {
        LinearLayout layout = new LinearLayout(context);
        layout.setId(id);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private LinearLayout horizontal() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    private TextView text(int id, int textRes, float sizeSp, int color) {
        TextView view = new TextView(context);
        view.setId(id);
        // Resource id 0 is skipped because setText with it would fail to find the resource.
        if (textRes != 0) {
            view.setText(textRes);
        }
        // Sizes are in sp, so text follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        return view;
    }

    private TextView textButton(int id, int textRes) {
        TextView button = text(id, textRes, 15, ACCENT);
        // 12 dp padding on every side widens the touch area around the text; clickable lets the
        // view take clicks.
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        button.setClickable(true);
        return button;
    }

    private TextView barButton(int id, int textRes) {
        TextView button = textButton(id, textRes);
        // The accent color of a text button would not show on the accent bar, so bar buttons are
        // white.
        button.setTextColor(Color.WHITE);
        return button;
    }

    private EditText edit(int id, int hintRes, boolean multiLine) {
        EditText edit = new EditText(context);
        edit.setId(id);
        edit.setHint(hintRes);
        edit.setTextColor(TEXT);
        if (multiLine) {
            // Multi-line fields capitalize sentences and start two lines tall; single-line fields
            // stay on one line.
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            edit.setMinLines(2);
        } else {
            edit.setSingleLine(true);
        }
        return edit;
    }

    private View delimiter() {
        View line = new View(context);
        // Every divider gets this same id.
        line.setId(FeedbackIds.bottomDelimiter);
        line.setBackgroundColor(DELIMITER);
        return line;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        // A new params object on each call, since each child keeps and changes its own.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //endregion

    /**
     * Text colours of the severity labels.
     */
    public static final class Style {
        /**
         * Dark text for the active severity label, dim for the others, the same dim color the
         * labels are built with.
         */
        public int getActiveSeverityTextColor() {
            return TEXT;
        }

        public int getInactiveSeverityTextColor() {
            return DIM_TEXT;
        }
    }
}
