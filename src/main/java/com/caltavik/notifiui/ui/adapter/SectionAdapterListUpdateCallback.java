/*
 * Connects list diffing to a SectionAdapter by turning each insert, remove, move and change report
 * into the matching adapter notification.
 */
package com.caltavik.notifiui.ui.adapter;

import androidx.recyclerview.widget.ListUpdateCallback;

/**
 * Implementation of {@link ListUpdateCallback} which just forwards the {@code notifyXyz()} events
 * to the given {@code sectionAdapter}.
 */
public class SectionAdapterListUpdateCallback implements ListUpdateCallback {
    /**
     * Positions reach this adapter unchanged, so the source of the callbacks must already report
     * them in adapter coordinates rather than section coordinates.
     */
    private final SectionAdapter sectionAdapter;

    public SectionAdapterListUpdateCallback(SectionAdapter sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
    }


    @Override
    public void onInserted(int position, int count) {
        sectionAdapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        sectionAdapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        sectionAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        // The payload is passed through as given, so a partial-bind payload from the diff reaches
        // the adapter's bind call.
        sectionAdapter.notifyItemRangeChanged(position, count, payload);
    }
}
