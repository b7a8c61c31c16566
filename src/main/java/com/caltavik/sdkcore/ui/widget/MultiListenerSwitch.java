/*
 * A Switch from the rey material library that accepts several check-change listeners. A private
 * collection is registered once as the real listener, and it forwards each change to every added
 * listener in the order they were added. setOnCheckedChangeListener appends to that collection
 * rather than replacing anything.
 */
package com.caltavik.sdkcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class MultiListenerSwitch extends Switch {
    private OnCheckChangeListenerCollection listenerCollector;

    /**
     * Forwards one check change to each stored listener, passing the same view and state.
     */
    private class OnCheckChangeListenerCollection implements OnCheckedChangeListener {
        private List<OnCheckedChangeListener> listeners = new ArrayList<>();

        public void addOnCheckChangeListener(Switch.OnCheckedChangeListener l) {
            listeners.add(l);
        }

        public void onCheckedChanged(Switch view, boolean checked) {
            for (OnCheckedChangeListener l : listeners) {
                l.onCheckedChanged(view, checked);
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listenerCollector.addOnCheckChangeListener(l);
    }

    private void init() {
        listenerCollector = new OnCheckChangeListenerCollection();
        // The call goes to super so that the collection itself becomes the registered listener,
        // instead of being appended to its own list.
        super.setOnCheckedChangeListener(listenerCollector);
    }

    public MultiListenerSwitch(Context context) {
        super(context);
        init();
    }

    public MultiListenerSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiListenerSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MultiListenerSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
