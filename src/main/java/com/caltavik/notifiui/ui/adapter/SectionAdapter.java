/*
 * Converts between adapter positions and positions inside one section, and forwards change
 * notifications to the owning adapter. Positions are worked out on every call by summing the row
 * counts of the sections before this one, so they follow later additions and item count changes
 * without any stored offset.
 */
package com.caltavik.notifiui.ui.adapter;

/**
 * One section's place in a SectionedRecyclerViewAdapter. The notify methods take adapter
 * positions and pass them on to the adapter.
 */
public class SectionAdapter implements SectionPositionIdentifier {
    private final SectionedRecyclerViewAdapter adapter;
    private final Section section;

    SectionAdapter(SectionedRecyclerViewAdapter adapter, Section section) {
        this.adapter = adapter;
        this.section = section;
    }

    /**
     * Adapter position of the section's first row.
     */
    @Override
    public int getSectionPosition() {
        // Example: if section A has a header and 3 items (4 rows) and comes before B, B starts at
        // 4.
        int position = 0;
        for (Section current : adapter.getSections()) {
            // Sections are compared by identity.
            if (current == section) {
                return position;
            }
            position += current.getSectionItemsTotal();
        }
        throw new IllegalStateException("Section is not in the adapter");
    }

    /**
     * -1 when the section has no header.
     */
    @Override
    public int getHeaderPosition() {
        return section.hasHeader() ? getSectionPosition() : -1;
    }

    /**
     * Always -1: sections here have no footer.
     */
    @Override
    public int getFooterPosition() {
        return -1;
    }

    @Override
    public int getPositionInAdapter(int positionInSection) {
        // With B starting at 4 and having a header, item 0 of B is at 5. Without a header, it
        // would be at 4.
        return getSectionPosition() + (section.hasHeader() ? 1 : 0) + positionInSection;
    }

    @Override
    public int getPositionInSection(int positionInAdapter) {
        // This inverts getPositionInAdapter, so adapter position 5 maps back to 0. The header's
        // own position gives -1.
        return positionInAdapter - getSectionPosition() - (section.hasHeader() ? 1 : 0);
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        // Positions are passed on unchanged, so callers must convert with getPositionInAdapter
        // first.
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        adapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    public void notifyItemMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        adapter.notifyItemRangeChanged(positionStart, itemCount, payload);
    }
}
