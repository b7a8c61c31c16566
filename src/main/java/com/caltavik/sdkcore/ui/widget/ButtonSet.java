/*
 * Turns a LinearLayout's Button children into a single-choice group: clicking one marks it
 * selected, clears the previous one and reports the new index and text to a listener. The button
 * list is rebuilt from the children on every layout pass. The chosen index comes from the
 * initialValue attribute, is kept across saved instance state and is reapplied to the buttons at
 * the next layout.
 */
package com.caltavik.sdkcore.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caltavik.sdkcore.R;

import java.util.ArrayList;
import java.util.List;

public class ButtonSet extends LinearLayout {
    private List<Button> buttons;
    /**
     * Index into buttons, not into all children; -1 means nothing selected.
     */
    private int currentIndex;
    private OnValueChangeListener listener;

    /**
     * init is not called, so currentIndex keeps the int default 0 rather than -1.
     */
    public ButtonSet(Context context) {
        super(context);
    }

    public ButtonSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ButtonSet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ButtonSet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonSet);

        try {
            // Defaults to -1, meaning no selection, when the attribute is absent.
            currentIndex = a.getInt(R.styleable.ButtonSet_initialValue, -1);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout, so children added later are picked up and the stored selection is
        // reapplied.
        initButtons();
    }

    private void initButtons() {
        final int count = getChildCount();
        buttons = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // Non-button children are skipped, so with a TextView followed by two buttons the
            // second button has index 1.
            if (childView instanceof Button) {
                buttons.add((Button) childView);
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = buttons.indexOf(v);
                        // Clicking the already selected button does nothing and does not notify.
                        if (index != currentIndex) {
                            setSelected(index);
                            if (listener != null) {
                                listener.onValueChanged(ButtonSet.this, index, buttons.get(index).getText().toString());
                            }
                        }
                    }
                });
            }
        }

        if (currentIndex != -1 && currentIndex < buttons.size())
            setSelected(currentIndex);
    }

    public void setSelected(int index) {
        // Lets callers select before the first layout has built the list.
        if (buttons == null)
            initButtons();
        if (currentIndex != -1 && currentIndex < buttons.size()) {
            buttons.get(currentIndex).setSelected(false);
        }
        // The index must be within the button list, or get throws IndexOutOfBoundsException.
        buttons.get(index).setSelected(true);

        currentIndex = index;
    }

    public String getValue() {
        if (buttons == null)
            initButtons();
        // Returns null when nothing is selected.
        if (currentIndex != -1) {
            return buttons.get(currentIndex).getText().toString();
        }
        return null;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        //end


        ss.index = currentIndex;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        //begin boilerplate code so parent classes can restore state
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        // Only currentIndex is restored; the buttons show it at the next layout.
        super.onRestoreInstanceState(ss.getSuperState());
        //end

        currentIndex = ss.index;
    }


    static class SavedState extends BaseSavedState {
        int index;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads fields in the same order writeToParcel wrote them: parent state first, then
            // the index.
            this.index = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.index);
        }

        /**
         * Required by Parcelable to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public int getCurrentIndex() {

        return currentIndex;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChanged(View view, int newValue, String newValueString);
    }
}
