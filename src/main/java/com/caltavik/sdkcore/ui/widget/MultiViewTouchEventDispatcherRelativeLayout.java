/*
 * A RelativeLayout that hands every touch event to each of its children, not only to the child
 * under the finger, so overlapping children all react to one gesture. Each child receives the same
 * event object with the layout's coordinates, unadjusted for the child's position.
 */
package com.caltavik.sdkcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MultiViewTouchEventDispatcherRelativeLayout extends RelativeLayout {

    public MultiViewTouchEventDispatcherRelativeLayout(Context context) {
        super(context);
    }

    public MultiViewTouchEventDispatcherRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiViewTouchEventDispatcherRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiViewTouchEventDispatcherRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A child's return value is ignored, so no child can stop the others from receiving the
        // event.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchTouchEvent(ev);
        }

        // Reporting the event as handled keeps the rest of the gesture coming to this layout.
        return true;
    }
}
