/*
 * A square circular selector: a ring of value labels, plus a draggable label that travels around
 * the ring while a line and a centre indicator rotate to follow it. A drag that starts inside the
 * touch circle is turned into an angle measured clockwise from the top. That angle picks the
 * bucket whose entry in values is shown on the drag label, and the listener receives the value and
 * the angle when the finger lifts. onMeasure squares the view and then places every child again,
 * because all positions come from measured sizes. values and discreteValues must stay the same
 * length, since labels and getValue index values by bucket.
 */
package com.caltavik.sdkcore.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltavik.sdkcore.R;

import java.util.ArrayList;
import java.util.List;

public class CircularSelector extends FrameLayout implements View.OnTouchListener {

    private static final int DEGREES_IN_CIRCLE = 360;

    /**
     * Called on ACTION_UP after a drag, with the entry from values for the current bucket and the
     * raw angle in the range 0 to 359.
     */
    public interface OnValueSelectedListener {
        void onValueSelected(int value, int degrees);
    }

    /**
     * Extra distance beyond the radius at which the drag label sits; it also widens the circle
     * that accepts a starting touch.
     */
    private float dragViewOffset;
    /**
     * Together with indicatorOffsetY, this is the indicator's rotation pivot, and it is subtracted
     * from the centre so that the pivot lands on the middle of the view.
     */
    private float indicatorOffsetX;
    private float indicatorOffsetY;
    /**
     * Zero means the radius defaults to half the measured width.
     */
    private float radius;
    private List<TextView> drawTextViews = new ArrayList<>();
    private int[] values;
    /**
     * Set once a move begins inside the touch circle, so later moves keep dragging even outside
     * it; cleared on ACTION_UP.
     */
    private boolean isMoving;
    /**
     * Number of buckets; each one covers 360 / discreteValues degrees, starting at the top.
     */
    private int discreteValues;
    private ViewGroup scrollableView;
    private ViewGroup disallowedInterceptTouchEventView;
    private TextView dragTextView;
    private View lineView;
    private View indicatorView;
    private int degrees;
    private OnValueSelectedListener listener;
    /**
     * Kept so that setDrawValueTextView can inflate a new set of labels whenever the count
     * changes.
     */
    private final int textViewLayout;

    /**
     * Requires indicatorView, so this must be called after construction.
     */
    public void setIndicatorOffsetX(float indicatorOffsetX) {
        this.indicatorOffsetX = indicatorOffsetX;
        indicatorView.setPivotX(indicatorOffsetX);
    }

    public void setIndicatorOffsetY(float indicatorOffsetY) {
        this.indicatorOffsetY = indicatorOffsetY;
        indicatorView.setPivotY(indicatorOffsetY);
    }

    public CircularSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSelector);
        try {
            int dragTextLayout = a.getResourceId(R.styleable.CircularSelector_dragTextViewLayout, 0);
            int lineDrawableLayout = a.getResourceId(R.styleable.CircularSelector_lineLayout, 0);
            int imageviewDrawableId = a.getResourceId(R.styleable.CircularSelector_indicatorLayout, 0);
            textViewLayout = a.getResourceId(R.styleable.CircularSelector_textViewLayout, 0);
            discreteValues = a.getInt(R.styleable.CircularSelector_discreteValues, 0);

            // These labels are only inflated here; drawValues attaches them to the layout.
            setDrawValueTextView();

            dragTextView = (TextView) LayoutInflater.from(context).inflate(dragTextLayout, this, false);
            lineView = LayoutInflater.from(context).inflate(lineDrawableLayout, this, false);
            indicatorView = LayoutInflater.from(context).inflate(imageviewDrawableId, this, false);
            addView(lineView);
            addView(indicatorView);

            // Pivot at the top-left corner, so the rotation swings around the point that
            // setDragViewPosition places at the drag location.
            lineView.setPivotX(0);
            lineView.setPivotY(0);

            // Added last so the drag label draws over the line and the indicator.
            addView(dragTextView);

            // The default values are 0 to n-1, so each label shows its own bucket index.
            values = new int[discreteValues];
            for (int i = 0 ; i < discreteValues; i++) {
                values[i] = i;
            }

        } finally {
            a.recycle();
        }

        setOnTouchListener(this);
    }

    public float getRadius() {
        // Integer division of the width: a width of 301 gives 150.
        return radius == 0 ? getMeasuredWidth() / 2 : radius;
    }

    public void setValue(int value) {
        // The entry at this index is used as the bucket number, and the expression rounds up so
        // the angle falls back into the same bucket: with 7 buckets, entry 3 gives 1086/7 = 155,
        // and getValue computes 155*7/360 = 3.
        setDragViewPosition((DEGREES_IN_CIRCLE * values[value] + discreteValues - 1) / discreteValues);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Both sides shrink to the smaller one, and each keeps its own measure mode.
        int minimum = Math.min(widthSize, heightSize);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(minimum, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(minimum, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after super.onMeasure so that this view and its children have measured sizes for
        // the placement maths.
        setDragViewPosition(degrees);
        setIndicatorPosition();
        drawValues();
    }

    private void setIndicatorPosition() {
        indicatorView.setX(getMeasuredWidth() / 2 - indicatorOffsetX);
        indicatorView.setY(getMeasuredHeight() / 2 - indicatorOffsetY);
    }

    private void setDragViewPosition(int degrees) {
        // Subtracting 90° makes 0 point up, because screen y grows downward: 0 maps to -π/2, and
        // 90 maps to 0, which points right.
        double angle = (degrees - 90.0) / 180.0 * Math.PI;
        float dragX = (float) (getMeasuredWidth() / 2 + Math.cos(angle) * (getRadius() + dragViewOffset));
        float dragY = (float) (getMeasuredHeight() / 2 + Math.sin(angle) * (getRadius() + dragViewOffset));
        // Centres the drag label on the point on the circle.
        dragTextView.setX(dragX - (dragTextView.getMeasuredWidth() / 2));
        dragTextView.setY(dragY - (dragTextView.getMeasuredHeight() / 2));
        // angle + π/2 equals the angle in radians, which is the direction the line's x axis points
        // after setRotation; backing off half the width along it centres the line's top edge on
        // the drag point.
        lineView.setX((float) (dragX - lineView.getMeasuredWidth() / 2 * Math.cos(Math.PI / 2 + angle)));
        lineView.setY((float) (dragY - lineView.getMeasuredWidth() / 2 * Math.sin(Math.PI / 2 + angle)));
        lineView.setRotation(degrees);
        indicatorView.setRotation(degrees);
        // Must be stored before the text update below, because getValue reads this field.
        this.degrees = degrees;

        dragTextView.setText(String.valueOf(getValue()));
    }

    public void setValues(int[] values) {
        // A different length changes the bucket count, so the labels are rebuilt before they are
        // drawn.
        if (values.length != discreteValues) {
            discreteValues = values.length;
            setDrawValueTextView();
        }
        this.values = values;
        drawValues();
    }

    /**
     * Removes the current labels from the layout and inflates discreteValues new ones, which stay
     * unattached until drawValues runs.
     */
    public void setDrawValueTextView() {
        for (TextView view : drawTextViews) {
            removeView(view);
        }
        drawTextViews.clear();
        for (int i = 0; i < discreteValues; i++) {
            drawTextViews.add((TextView) LayoutInflater.from(getContext()).inflate(textViewLayout, this, false));
        }
    }

    public void drawValues() {
        for (int i = 0 ; i < drawTextViews.size(); i++) {
            TextView view = drawTextViews.get(i);
            // Removing and re-adding the label moves it to the end of the child order, which is
            // why the drag label is brought to the front afterwards.
            removeView(view);
            // 360 / discreteValues is integer division: 12 buckets place labels every 30°, and 7
            // place them every 51°. Subtracting π/2 puts label 0 at the top.
            double angle = Math.toRadians(DEGREES_IN_CIRCLE / discreteValues * i) - Math.PI / 2;
            float drawValueX = (float) (getMeasuredWidth() / 2 + Math.cos(angle) * getRadius());
            float drawValueY = (float) (getMeasuredHeight() / 2 + Math.sin(angle) * getRadius());
            view.setX(drawValueX - view.getMeasuredWidth() / 2);
            view.setY(drawValueY - view.getMeasuredHeight() / 2);
            view.setText(String.valueOf(values[i]));
            addView(view);
        }
        dragTextView.bringToFront();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // Claiming DOWN keeps the MOVE and UP events of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isValidTouchArea(x, y) || isMoving) {
                    isMoving = true;

                    setDragViewPosition(getDegreesFromCoords(x, y));
                    if (scrollableView != null) {
                        // Stops the scrolling parent from taking over the gesture while the drag
                        // is in progress.
                        scrollableView.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // An UP without a drag falls through and returns false.
                if (isMoving) {
                    if (listener != null) {
                        listener.onValueSelected(getValue(), getDegrees());
                    }

                    isMoving = false;
                    return true;
                }
        }
        return false;
    }

    public int getValue() {
        // Integer bucket index: with 12 buckets, an angle of 95 gives 1140/360 = 3, so values[3].
        // Angles stay below 360, so the index stays below discreteValues.
        return values[(int) Math.floor(degrees * discreteValues / DEGREES_IN_CIRCLE)];
    }

    private boolean isValidTouchArea(float x, float y) {
        float mid = getMeasuredWidth() / 2;
        // The accepting circle reaches past the drag label's centre by the offset plus the label's
        // height; the width is used for both axes because onMeasure squares the view.
        float radius = getRadius() + dragViewOffset + dragTextView.getMeasuredHeight();
        return (float) (Math.pow(x - mid, 2) + Math.pow(y - mid, 2)) < Math.pow(radius, 2);
    }

    // Angle of the touch point, measured clockwise from the top of the circle
    private int getDegreesFromCoords(float x, float y) {
        // asin of |dy| over the distance gives the angle to the horizontal, from 0 to 90, which
        // the quadrant checks then turn into a clockwise angle from the top.
        int degrees;
        // Half the height serves as the centre on both axes, which relies on the square shape.
        float a = getMeasuredHeight() / 2;

        float b = y - a;
        float c = x - a;

        double distance = Math.sqrt(b * b + c * c);
        // A touch down and to the right at 45° gives 45 here and then 90 + 45 = 135. A point
        // straight above gives 90 and then 270 + 90 = 360.
        degrees = (int) (Math.asin(Math.abs(b) / distance) * 180 / Math.PI);

        boolean isRight = x > a;
        boolean isUp = y < a;
        if (isRight && isUp) {
            degrees = 90 - degrees;
        }
        if (isRight && !isUp) {
            degrees = 90 + degrees;
        }
        if (!isRight && !isUp) {
            degrees = 270 - degrees;
        }
        if (!isRight && isUp) {
            degrees = 270 + degrees;
        }

        // Folds 360 back to 0.
        return degrees % DEGREES_IN_CIRCLE;

    }

    /**
     * Snaps an angle to the nearest bucket start, and rounding up to the full count wraps to 0:
     * with 12 buckets, 350 gives round(11.67) = 12, which returns 0.
     */
    private int getRoundedDegrees(int degrees) {
        float value = DEGREES_IN_CIRCLE / discreteValues;
        int x = Math.round(degrees / value);
        return (int)((x == discreteValues ? 0 : x) * value);
    }

    public int getDegrees() {
        return degrees;
    }

    public ViewGroup getDisallowedInterceptTouchEventView() {
        return disallowedInterceptTouchEventView;
    }

    public int getDiscreteValues() {
        return discreteValues;
    }

    public float getDragViewOffset() {
        return dragViewOffset;
    }

    public ViewGroup getScrollableView() {
        return scrollableView;
    }

    public void setDisallowedInterceptTouchEventView(ViewGroup viewGroup) {
        disallowedInterceptTouchEventView = viewGroup;
    }

    /**
     * Takes effect at the next placement, either the next measure or the next drag move.
     */
    public void setDragViewOffset(float dragViewOffset) {
        this.dragViewOffset = dragViewOffset;
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Applied at the next measure pass; 0 restores the half-width default.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * During a drag, this parent is asked not to intercept touch events.
     */
    public void setScrollableParentView(ViewGroup scrollableView) {
        this.scrollableView = scrollableView;
    }
}
