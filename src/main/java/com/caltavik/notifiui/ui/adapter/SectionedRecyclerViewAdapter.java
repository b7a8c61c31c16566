/*
 * Lays its sections end to end in insertion order and finds the section for a position by walking
 * them. Each view type encodes a section index and header-or-item, so onCreateViewHolder can pick
 * the section and layout from the type alone. Header and in-section positions come from the
 * SectionAdapter created for each section.
 */
package com.caltavik.notifiui.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows its sections one after another, in the order they were added. Each section gets two view
 * types, header and item, so every section inflates its own layouts.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPES_PER_SECTION = 2;

    /**
     * Insertion order defines both row order and section indices. Adding the same section again
     * replaces its SectionAdapter but keeps its place.
     */
    private final Map<Section, SectionAdapter> sections = new LinkedHashMap<>();

    public void addSection(Section section) {
        // No change notification is sent, so a caller adding a section to a displayed list must
        // notify the adapter itself.
        sections.put(section, new SectionAdapter(this, section));
    }

    public SectionAdapter getAdapterForSection(Section section) {
        return sections.get(section);
    }

    List<Section> getSections() {
        return new ArrayList<>(sections.keySet());
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.keySet()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        List<Section> list = getSections();
        Section section = getSectionForPosition(position);
        // Example: A has a header and 2 items, and B has a header and 1 item. Position 3 is B's
        // header, so its type is 1*2+0=2, and position 4 gives type 3.
        int kind = sections.get(section).getHeaderPosition() == position ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        return list.indexOf(section) * VIEW_TYPES_PER_SECTION + kind;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reverses the encoding: type 3 gives section 3/2=1, and 3%2=1 makes it an item.
        Section section = getSections().get(viewType / VIEW_TYPES_PER_SECTION);
        boolean header = viewType % VIEW_TYPES_PER_SECTION == VIEW_TYPE_HEADER;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(header ? section.getHeaderResourceId() : section.getItemResourceId(), parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = getSectionForPosition(position);
        SectionAdapter sectionAdapter = sections.get(section);
        // A headerless section's header position is -1, which no position equals, so all its rows
        // bind as items.
        if (sectionAdapter.getHeaderPosition() == position) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, sectionAdapter.getPositionInSection(position));
        }
    }

    private Section getSectionForPosition(int position) {
        int start = 0;
        for (Section section : sections.keySet()) {
            int end = start + section.getSectionItemsTotal();
            if (position < end) {
                return section;
            }
            start = end;
        }
        // Any position at or beyond getItemCount reaches this throw.
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
