package com.caltavik.notifiui.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.ui.adapter.utils.EmptyViewHolder;

/**
 * A run of rows in a SectionedRecyclerViewAdapter: an optional header followed by the content
 * items. Item positions given to a section count from its first item.
 */
public abstract class Section {
    private final int headerResourceId;
    private final int itemResourceId;

    public Section(SectionParameters parameters) {
        headerResourceId = parameters.headerResourceId;
        itemResourceId = parameters.itemResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public boolean hasHeader() {
        return headerResourceId != 0;
    }

    public int getHeaderResourceId() {
        return headerResourceId;
    }

    public int getItemResourceId() {
        return itemResourceId;
    }

    /**
     * Rows the section takes in the adapter, its header included.
     */
    public int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }
}
