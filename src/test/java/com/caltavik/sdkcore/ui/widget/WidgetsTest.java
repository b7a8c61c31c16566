/*
 * Tests the package's custom widgets one at a time on a Material 3 themed activity, building each
 * in code with attributes from Robolectric's attribute set builder. Each test drives a widget as a
 * user would, through clicks, touches, checked changes or error text, and reads back visible state
 * or listener calls. layOut and touch supply the measure pass and motion events that the widgets
 * otherwise get only on screen.
 */
package com.caltavik.sdkcore.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltavik.sdkcore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set in setUp so that every widget made in a test inflates against this theme.
        activity.setTheme(com.google.android.material.R.style.Theme_Material3_Light);
    }

    @Test
    public void buttonSetSelectsOneButtonAndReportsOnlyChanges() {
        // initialValue 0 marks the first button as the starting choice, and the clicks then move
        // to index 1.
        ButtonSet set = new ButtonSet(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.initialValue, "0").build());
        for (String label : new String[]{"Monthly", "Weekly"}) {
            Button button = new Button(activity);
            button.setText(label);
            set.addView(button);
        }
        List<String> changes = new ArrayList<>();
        set.setOnValueChangeListener((view, index, value) -> changes.add(index + " " + value));
        layOut(set);

        set.getChildAt(1).performClick();
        // Clicking the already selected button again reports nothing, so the listener hears one
        // change: index 1 with its label, Weekly.
        set.getChildAt(1).performClick();

        assertEquals(List.of("1 Weekly"), changes);
        assertEquals("Weekly", set.getValue());
        assertEquals(false, set.getChildAt(0).isSelected());
    }

    @Test
    public void aClosedHelpBannerStaysClosed() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.banner_text, "Swipe a contact to delete it").build();
        IFactorBanner banner = new IFactorBanner(activity, attrs);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.findViewById(R.id.banner_close).performClick();

        assertEquals(View.GONE, banner.getVisibility());
        // A new banner built from the same attributes starts hidden, so the closed state lasts
        // beyond the first view instance.
        assertEquals(View.GONE, new IFactorBanner(activity, attrs).getVisibility());
    }

    @Test
    public void anEditTextWithAnErrorGetsTheRedBorderUntilItIsCleared() {
        CustomErrorEditText field = new CustomErrorEditText(activity);
        Drawable normal = field.getBackground();

        field.setError("Required");
        // The error swaps the background for border_red, which the test checks by the resource it
        // was created from.
        assertEquals(R.drawable.border_red, shadowOf(field.getBackground()).getCreatedFromResId());
        assertEquals("Required", field.getError());

        field.setError(null);
        // Clearing the error restores the exact drawable the field started with.
        assertEquals(normal, field.getBackground());
        assertNull(field.getError());
    }

    @Test
    public void aSwitchTellsEveryListener() {
        MultiListenerSwitch toggle = new MultiListenerSwitch(activity);
        List<String> heard = new ArrayList<>();
        toggle.setOnCheckedChangeListener((view, checked) -> heard.add("first " + checked));
        // The second call adds a listener instead of replacing the first, and both hear the change
        // in the order they were set.
        toggle.setOnCheckedChangeListener((view, checked) -> heard.add("second " + checked));

        toggle.setChecked(true);

        assertEquals(List.of("first true", "second true"), heard);
    }

    @Test
    public void aProgressSpinnerShowsItsText() {
        ProgressSpinner spinner = new ProgressSpinner(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.text, "Loading bills").build());
        assertEquals("Loading bills", ((TextView) spinner.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aTouchReachesEveryChildOfTheDispatcherLayout() {
        MultiViewTouchEventDispatcherRelativeLayout layout = new MultiViewTouchEventDispatcherRelativeLayout(activity);
        List<String> touched = new ArrayList<>();
        for (String name : new String[]{"map", "legend"}) {
            View child = new View(activity);
            child.setOnTouchListener((v, event) -> touched.add(name));
            layout.addView(child);
        }

        // One ACTION_DOWN at 1,1 reaches both children, not only the top one, in the order they
        // were added.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        assertEquals(List.of("map", "legend"), touched);
    }

    @Test
    public void draggingTheCircularSelectorPicksTheValueUnderTheFinger() {
        // discreteValues 12 places values 30 degrees apart, as the checks below show. All four
        // layout attributes point at one platform list item layout so that inflation succeeds.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.discreteValues, "12")
                .addAttribute(R.attr.textViewLayout, "@android:layout/simple_list_item_1")
                .addAttribute(R.attr.dragTextViewLayout, "@android:layout/simple_list_item_1")
                .addAttribute(R.attr.lineLayout, "@android:layout/simple_list_item_1")
                .addAttribute(R.attr.indicatorLayout, "@android:layout/simple_list_item_1")
                .build();
        CircularSelector selector = new CircularSelector(activity, attrs);
        List<String> picked = new ArrayList<>();
        selector.setOnValueSelectedListener((value, degrees) -> picked.add(value + " at " + degrees));
        selector.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        selector.layout(0, 0, 200, 200);
        // Value 3 maps to 3 × 360 / 12 = 90 degrees.
        selector.setValue(3);
        assertEquals(90, selector.getDegrees());

        // The view is 200 by 200. A touch straight below its center is expected to read 180
        // degrees, which is 180 / 30 = value 6.
        touch(selector, MotionEvent.ACTION_DOWN, 100, 190);
        touch(selector, MotionEvent.ACTION_MOVE, 100, 190);
        touch(selector, MotionEvent.ACTION_UP, 100, 190);

        // Down, move and up together produce a single report.
        assertEquals(List.of("6 at 180"), picked);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Gives a view an exact 400 by 100 measure and a layout pass, so clicks land on a sized view
     * with laid-out children.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
    }
}
